/*
 * Stand-in for the AndroidX AppCompat library's AppCompatActivity: a plain framework Activity whose
 * support action bar is the framework action bar.
 */
package androidx.appcompat.app;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
