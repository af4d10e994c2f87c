/*
 * Stand-in for the TedPermission library's request screen: an activity with no UI of its own that
 * asks the system for runtime permissions, tells the listener the outcome and finishes.
 */
package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

public class TedPermissionActivity extends Activity {

    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 1;

    /** Held here because a listener cannot travel in an Intent; cleared once it has been told. */
    private static PermissionListener pendingListener;

    public static void start(Context context, PermissionListener listener, String... permissions) {
        pendingListener = listener;
        Intent intent = new Intent(context, TedPermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> refused = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                refused.add(permissions[i]);
            }
        }
        report(refused);
    }

    private void report(ArrayList<String> refused) {
        PermissionListener listener = pendingListener;
        pendingListener = null;
        if (listener != null) {
            if (refused.isEmpty()) {
                listener.onPermissionGranted();
            } else {
                listener.onPermissionDenied(refused);
            }
        }
        finish();
    }
}
