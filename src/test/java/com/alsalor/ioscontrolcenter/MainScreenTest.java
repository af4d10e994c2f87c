/*
 * Tests the main settings screen under Robolectric. It covers the on/off switch starting, binding,
 * stopping and unbinding the overlay service, and asking for the overlay grant first. It also
 * covers the launch-time camera and storage request, the vibrate and notification switches acting
 * on a running panel, rows opening their screens, the background and language dialogs, the rating
 * and autostart prompts, and the share and policy links. Most tests launch a fresh activity and
 * tap a view by id. They then check saved preferences, the next started activity or service, or
 * the shadowed system managers.
 */
package com.alsalor.ioscontrolcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.alsalor.ioscontrolcenter.services.OverlayService;
import com.alsalor.ioscontrolcenter.view.activities.CustomControlActivity;
import com.alsalor.ioscontrolcenter.view.activities.MainActivity;
import com.alsalor.ioscontrolcenter.view.activities.MusicControlActivity;
import com.alsalor.ioscontrolcenter.view.activities.SettingActivity;
import com.vinstudio.vinsdk.AppsActivity;

import java.security.Permission;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

public class MainScreenTest extends AppTest {
    /**
     * The app's store page, expected as the data of both rate intents and at the end of the share
     * text.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.chstudio.controlcenter";

    private MainActivity main() {
        return launch(MainActivity.class, null);
    }

    /**
     * Taps the row and checks the class of the next started activity. Each call consumes one
     * recorded intent, so several calls can follow one another on the same activity.
     */
    private void assertOpens(MainActivity main, int row, Class<?> screen) {
        main.findViewById(row).performClick();
        assertEquals(screen.getName(), nextActivity().getComponent().getClassName());
    }

    /** Taps the row of the dialog's list that shows this text. */
    private static void choose(String text) {
        // Every row is cast to TextView, and every row whose text matches is clicked. If nothing
        // matches, nothing is clicked and no error is raised, so only the assertions that follow
        // catch a wrong label.
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.rvItems);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals(text)) items.getChildAt(i).performClick();
        }
    }

    @Test
    public void switchOnStartsAndBindsTheServiceAndOffStopsIt() {
        MainActivity main = main();
        main.findViewById(R.id.swOnOff).performClick();
        idle(100);
        // The first tap turns the switch on: the flag is saved as true, OverlayService is started
        // and one connection is bound.
        assertTrue(PREFS.getBoolean(app, "PREF_WIDGET_ON_OFF", false));
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        // Reports OverlayService as running to the activity manager before the second tap, so the
        // off tap finds a service to stop.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, OverlayService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
        main.findViewById(R.id.swOnOff).performClick();
        // The second tap saves false, stops the service and unbinds the one connection.
        assertFalse(PREFS.getBoolean(app, "PREF_WIDGET_ON_OFF", true));
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void withoutOverlayPermissionTheSwitchAsksForItThenStarts() {
        // Sets the system-alert-window app-op to ignored, so the app lacks the
        // draw-over-other-apps grant.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                "android:system_alert_window", Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        MainActivity main = main();
        main.findViewById(R.id.swOnOff).performClick();
        // Without the grant, the tap opens the overlay-permission settings for a result and does
        // not start the service yet.
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertNull(shadowOf(app).getNextStartedService());
        // Even a cancelled result leads to the service being started, so the start does not depend
        // on the result code.
        shadowOf(main).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void savedOnStartsTheServiceAtLaunch() {
        // A saved on flag makes launch show the switch on and start the service with no tap.
        PREFS.putBoolean(app, "PREF_WIDGET_ON_OFF", true);
        MainActivity main = main();
        assertTrue(((com.github.angads25.toggle.widget.LabeledSwitch) main.findViewById(R.id.swOnOff)).isOn());
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void launchAsksForCameraAndStorageOnlyWhenNotHeld() {
        // A first launch requests camera then storage, in that order; once both are granted,
        // another launch requests nothing.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(main()).getLastRequestedPermission().requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertNull(shadowOf(main()).getLastRequestedPermission());
    }

    @Test
    public void vibrateSwitchIsSavedAndThePanelVibrates() {
        main().findViewById(R.id.swVibrate).performClick();
        assertTrue(PREFS.getBoolean(app, KEYS.getVibrateKey(), false));
        startService();
        // With vibration switched on, opening the panel gives a single 300 ms vibration.
        tap((View) window(R.id.swipeView).getParent(), 5, 5);
        assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void notificationSwitchCancelsAndShowsTheServiceNotification() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        startService();
        // A running service posts one notification. Switching it off saves false and cancels it,
        // and switching it on again posts it anew.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        View notify = main().findViewById(R.id.swShowNotify);
        notify.performClick();
        assertFalse(PREFS.getBoolean(app, KEYS.getShowNotificationKey(), true));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        notify.performClick();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void rowsOpenTheirScreens() {
        MainActivity main = main();
        // Style, size, colour and position all open the same SettingActivity.
        int[] settings = {R.id.rowStyle, R.id.rowSize, R.id.rowColor, R.id.rowPosition};
        for (int row : settings) {
            assertOpens(main, row, SettingActivity.class);
        }
        assertOpens(main, R.id.rowControlMusic, MusicControlActivity.class);
        assertOpens(main, R.id.rowCustomControl, CustomControlActivity.class);
        assertOpens(main, R.id.rowOtherApps, AppsActivity.class);
    }

    @Test
    public void backgroundChoiceIsSavedAndChangesTheBackdrop() {
        // Starts the service and opens the panel first, because vBackground belongs to the panel
        // window where the colour is checked.
        startService();
        tap((View) window(R.id.swipeView).getParent(), 5, 5);
        MainActivity main = main();
        main.findViewById(R.id.rowBackground).performClick();
        choose("Transparent");
        // Transparent is the first entry, so position 0 is saved, the backdrop becomes fully
        // transparent and the dialog closes.
        assertEquals(0, PREFS.getInt(app, KEYS.getBackgroundPositionKey(), -1));
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) window(R.id.vBackground).getBackground()).getColor());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        main.findViewById(R.id.rowBackground).performClick();
        choose("Blur behind");
        // Blur behind sets the backdrop to the black5_transperent colour instead of transparent.
        assertEquals(app.getColor(R.color.black5_transperent),
                ((ColorDrawable) window(R.id.vBackground).getBackground()).getColor());
    }

    @Test
    public void chosenLanguageIsSavedAndShownAfterTheRestart() {
        MainActivity main = main();
        main.findViewById(R.id.rowLanguages).performClick();
        // Picking a language is expected to end the process with System.exit. This manager turns
        // that exit into a SecurityException so the test JVM keeps running. It allows every other
        // permission check, including the later reset to null.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission permission) {
            }

            @Override public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            choose("Español");
        } catch (SecurityException exit) {
            assertEquals("exit", exit.getMessage());
        } finally {
            // Removing the manager in finally keeps it from reaching later tests, even when an
            // assertion fails.
            System.setSecurityManager(null);
        }
        // Spanish is saved as code es at list position 1.
        assertEquals("es", PREFS.getString(app, KEYS.getLanguageCodekey(), ""));
        assertEquals(1, PREFS.getInt(app, KEYS.getLanguageCodePositionKey(), 0));
        Intent restart = shadowOf(main).getNextStartedActivity();
        // The device locale is set to English before relaunching with the restart intent, so the
        // Spanish label Estilo shows that the saved language wins over the device locale.
        RuntimeEnvironment.setQualifiers("en");
        MainActivity again = launch(MainActivity.class, restart);
        assertEquals("Estilo", ((TextView) ((TableRow) again.findViewById(R.id.rowStyle)).getChildAt(0)).getText());
    }

    @Test
    public void ratingDialogComesFromTheSecondLaunchUntilRated() {
        // Both permissions are granted so no permission request runs during these launches.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The first launch shows no alert; the second launch shows the rate dialog.
        main();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        main();
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.rate_app), shadowOf(rating).getTitle());
        rating.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        ShadowAlertDialog.reset();
        // After the dialog is declined, the next launch shows no rating dialog.
        main();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The rate row opens the store page directly.
        main().findViewById(R.id.rowRate).performClick();
        assertEquals(STORE, nextActivity().getDataString());
        // Accepting the rating dialog opens the store page again and saves the rated flag; after
        // that, a launch shows no rating dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(STORE, nextActivity().getDataString());
        assertTrue(PREFS.getBoolean(app, KEYS.getRatedKey(), false));
        ShadowAlertDialog.reset();
        main();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void shareSendsTheStoreLinkAndPolicyClosesTheDrawer() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = main();
        main.findViewById(R.id.imgShare).performClick();
        Intent chooser = nextActivity();
        // Share goes through the system chooser, which wraps a text intent whose text is the
        // good_app string, a space and the store link.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.good_app) + " " + STORE,
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        View policy = main.findViewById(R.id.vPolicy);
        // The policy view sits inside the drawer; the drawer is forced visible first so that its
        // hiding on the policy tap can be observed.
        View drawer = (View) policy.getParent();
        drawer.setVisibility(View.VISIBLE);
        policy.performClick();
        assertEquals(View.GONE, drawer.getVisibility());
        assertEquals("http://vendor.example/app/protected/privacy.html", nextActivity().getDataString());
    }

    @Test
    public void xiaomiAndVivoAreAskedOnceToAllowAutostart() {
        // The rated flag is set so the rating dialog does not take the latest-dialog slot ahead of
        // the autostart prompt.
        PREFS.putBoolean(app, KEYS.getRatedKey(), true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Each pair holds a manufacturer name and the package of the security app the autostart
        // prompt is expected to open.
        String[][] makers = {{"Xiaomi", "com.miui.securitycenter"}, {"vivo", "com.iqoo.secure"}};
        for (String[] maker : makers) {
            ShadowBuild.setManufacturer(maker[0]);
            // The flag is cleared for each manufacturer so the prompt appears again on that
            // launch.
            PREFS.putBoolean(app, KEYS.getEnabledRunBackgroundKey(), false);
            main();
            // Accepting the prompt opens that manufacturer's package and saves the flag as set.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(100);
            assertEquals(maker[1], nextActivity().getComponent().getPackageName());
            assertTrue(PREFS.getBoolean(app, KEYS.getEnabledRunBackgroundKey(), false));
        }
        ShadowAlertDialog.reset();
        // With the flag saved, a further launch shows no prompt.
        main();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
