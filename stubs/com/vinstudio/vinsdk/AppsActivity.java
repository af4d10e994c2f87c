/*
 * Stand-in for the app maker's SDK's AppsActivity, its "other apps" screen: a plain activity saying
 * that the list has no content here.
 */
package com.vinstudio.vinsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class AppsActivity extends Activity {

    private static final String EXTRA_PACKAGE_NAME = "package_name";

    public static Intent getIntent(Context context, String packageName) {
        Intent intent = new Intent(context, AppsActivity.class);
        intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        TextView text = new TextView(this);
        text.setPadding(padding, padding, padding, padding);
        text.setText("The other-apps list is a stand-in with no content here.\nPackage: "
                + getIntent().getStringExtra(EXTRA_PACKAGE_NAME));
        setContentView(text);
    }
}
