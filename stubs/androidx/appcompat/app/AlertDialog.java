/*
 * Stand-in for the AndroidX AppCompat library's AlertDialog: only its Builder, which is the
 * framework AlertDialog.Builder.
 */
package androidx.appcompat.app;

import android.content.Context;

public class AlertDialog {

    private AlertDialog() {
    }

    public static class Builder extends android.app.AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
