/*
 * Tests OverlayService through the windows it adds. It covers the bubble or swipe-bar trigger, the
 * control panel with its toggles and sliders, the screen-timeout and per-stream volume sub-views,
 * the music and app shortcut buttons, and teardown. Each test seeds preferences or shadowed system
 * managers, starts the service and opens the panel by tapping a trigger. It then acts on panel
 * views found with window and checks device settings, started intents or saved values. idle lets
 * delayed closes and long presses run before panelOpen is checked. The last test also drives the
 * swipe-gesture listener directly with synthetic events.
 */
package com.alsalor.ioscontrolcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alsalor.ioscontrolcenter.custom.CusOntouchListener;
import com.alsalor.ioscontrolcenter.model.AppInfo;
import com.alsalor.ioscontrolcenter.services.OverlayService;
import com.alsalor.ioscontrolcenter.utils.BundleKeys;
import com.gun0912.tedpermission.TedPermissionActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCameraCharacteristics;

public class OverlayServiceTest extends AppTest {
    /**
     * Shared by the slider, silent-mode and media-key tests, which read stream volumes, ringer
     * mode and dispatched key events from it.
     */
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    /** Opens the panel with a tap on the swipe bar, the default trigger. */
    private void openPanel() {
        // Taps the swipe bar's window root rather than the inner view. It fails at once if the
        // panel did not appear, so later steps never act on a closed panel.
        tap((View) window(R.id.swipeView).getParent(), 5, 5);
        assertTrue(panelOpen());
    }

    private static View bubble() {
        // The bubble window is the parent of the touch image, so gravity, position and visibility
        // are read from that root.
        return (View) window(R.id.imgTouchView).getParent();
    }

    private static void click(int id) {
        window(id).performClick();
    }

    private static int level(int id) {
        // Icons show their band through the background drawable's level, which is what the band
        // tests compare.
        return ((ImageView) window(id)).getBackground().getLevel();
    }

    @Test
    public void startShowsTheSavedTriggerSizeColourAndNotification() {
        // Style 0 makes the bubble the trigger.
        PREFS.putInt(app, KEYS.getQuickViewStylekey(), 0);
        PREFS.putInt(app, KEYS.getDefaultEasyTouchSizeKey(), 40);
        PREFS.putInt(app, KEYS.getDefaultEasyTouchColorKey(), Color.RED);
        PREFS.putInt(app, KEYS.getSwipeViewPosition(), OverlayService.Position.LEFT.getI());
        startService();
        // Two windows exist, the bubble and the hidden swipe bar; the panel is added only when
        // opened.
        assertEquals(2, windowCount());
        assertEquals(View.VISIBLE, bubble().getVisibility());
        assertEquals(View.GONE, ((View) window(R.id.swipeView).getParent()).getVisibility());
        CircleImageView touch = window(R.id.imgTouchView);
        // The size is saved in dp and applied in pixels: at density 1 the width is 40 px, at
        // density 2 it is 80 px.
        assertEquals(Math.round(40 * app.getResources().getDisplayMetrics().density), touch.getLayoutParams().width);
        assertEquals(Color.RED, touch.getCircleBackgroundColor());
        WindowManager.LayoutParams bar = (WindowManager.LayoutParams) ((View) window(R.id.swipeView).getParent()).getLayoutParams();
        // The left position places the hidden bar at TOP|START.
        assertEquals(Gravity.TOP | Gravity.START, bar.gravity);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals(app.getString(R.string.ios_control_center_is_running),
                shadowOf(shadowOf(notifications).getNotification(0)).getContentText());
    }

    @Test
    public void bubbleTapOpensPanelWithDeviceStateAndBackdropClosesOrReturns() {
        PREFS.putInt(app, KEYS.getQuickViewStylekey(), 0);
        PREFS.putBoolean(app, KEYS.getVibrateKey(), true);
        // Brightness 200 and music volume 7 are set before start, so the panel's initial slider
        // values can be checked.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        startService();
        tap(bubble(), 5, 5);
        assertTrue(panelOpen());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals(200, ((SeekBar) window(R.id.sbBrightness)).getProgress());
        // The volume slider runs at ten steps per volume unit, so volume 7 shows as 70.
        assertEquals(70, ((SeekBar) window(R.id.sbVolume)).getProgress());

        // With the screen-timeout view open, a backdrop tap returns to the main settings view and
        // keeps the panel open.
        click(R.id.vScreenTimeout);
        tap(window(R.id.vBackground), 1, 1);
        idle(1000);
        assertTrue(panelOpen());
        assertEquals(View.VISIBLE, window(R.id.vSetting).getVisibility());
        assertEquals(View.GONE, window(R.id.vTimeTimeout).getVisibility());

        // A second backdrop tap, with no sub-view open, closes the panel.
        tap(window(R.id.vBackground), 1, 1);
        idle(1000);
        assertFalse(panelOpen());
    }

    @Test
    public void panelDoesNotVibrateWhenVibrationIsOff() {
        startService();
        openPanel();
        // Vibration is off unless saved, so opening the panel does not vibrate.
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void draggedBubbleSnapsToTheNearestEdgeAndIsSaved() {
        PREFS.putInt(app, KEYS.getQuickViewStylekey(), 0);
        startService();
        View bubble = bubble();
        // First drag: the bubble is grabbed at 5,5 and dropped at 250,200.
        touch(bubble, MotionEvent.ACTION_DOWN, 5, 5);
        touch(bubble, MotionEvent.ACTION_MOVE, 250, 200);
        idle(100);
        touch(bubble, MotionEvent.ACTION_UP, 250, 200);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) bubble.getLayoutParams();
        // Dropped nearer the right edge, the bubble snaps to END with x 0. The expected y of 195
        // is 5 less than the drop point, matching the 5 px grab offset.
        assertEquals(Gravity.END | Gravity.TOP, params.gravity);
        assertEquals(0, params.x);
        assertEquals(195, params.y);
        // The saved X is the left coordinate, screen width minus bubble width, even though
        // params.x counts 0 from the right.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels - bubble.getWidth(),
                PREFS.getInt(app, KEYS.getTouchViewPosXKey(), -1));
        assertEquals(195, PREFS.getInt(app, KEYS.getTouchViewPosYKey(), -1));
        // A drag does not count as a tap, so the panel stays closed.
        assertFalse(panelOpen());

        idle(100);
        int[] at = new int[2];
        bubble.getLocationOnScreen(at);
        // Second drag: the bubble is grabbed at its new on-screen spot plus 5 and dropped at
        // 125,25, nearer the left edge. Gravity turns to START and x to 120, again 5 less than the
        // drop point, while y ends at 0.
        touch(bubble, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5);
        touch(bubble, MotionEvent.ACTION_MOVE, 125, 25);
        idle(100);
        touch(bubble, MotionEvent.ACTION_UP, 125, 25);
        assertEquals(Gravity.START | Gravity.TOP, params.gravity);
        assertEquals(120, params.x);
        assertEquals(0, params.y);
        assertEquals(120, PREFS.getInt(app, KEYS.getTouchViewPosXKey(), -1));
    }

    @Test
    public void togglesSwitchTheDeviceSettings() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Captures the current states so each click can be checked as an inversion, whatever the
        // shadow defaults are.
        boolean wifiOn = wifi.isWifiEnabled();
        boolean syncOn = ContentResolver.getMasterSyncAutomatically();
        boolean bluetoothOn = BluetoothAdapter.getDefaultAdapter().isEnabled();
        // Grants notification-policy access; without it the silent toggle opens a settings screen
        // instead, as the grants test shows.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        startService();
        openPanel();
        click(R.id.imgWifi);
        assertEquals(!wifiOn, wifi.isWifiEnabled());
        click(R.id.imgSync);
        assertEquals(!syncOn, ContentResolver.getMasterSyncAutomatically());
        click(R.id.imgBluetooth);
        assertEquals(!bluetoothOn, BluetoothAdapter.getDefaultAdapter().isEnabled());
        click(R.id.imgLockRotate);
        // Lock-rotate writes accelerometer rotation as 1.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        // Silent mode switches the ringer to silent, and a second tap switches it back to normal.
        click(R.id.imgSilentMode);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        click(R.id.imgSilentMode);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertTrue(panelOpen());
        // Airplane mode is not flipped directly; the button opens its settings screen, and the
        // panel closes after the delay.
        click(R.id.imgAirPlaneMode);
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, nextActivity().getAction());
        idle(1000);
        assertFalse(panelOpen());
    }

    @Test
    public void flashlightAndCameraAskForTheCameraPermissionFirst() {
        // Registers camera "0" with a flash unit so the torch can be switched.
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", flash);
        startService();
        openPanel();
        click(R.id.imgFlashLight);
        // Without the camera grant, the first flashlight tap opens TedPermissionActivity instead
        // of lighting the torch.
        Intent ask = nextActivity();
        assertEquals(TedPermissionActivity.class.getName(), ask.getComponent().getClassName());
        // The permission activity is built by hand from the captured intent, since started
        // activities are only recorded and not run.
        TedPermissionActivity asking = Robolectric.buildActivity(TedPermissionActivity.class, ask).setup().get();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(asking).getLastRequestedPermission().requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Delivering a granted result turns the torch on without another tap; the next tap turns
        // it off.
        asking.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        click(R.id.imgFlashLight);
        assertFalse(shadowOf(cameras).getTorchMode("0"));

        click(R.id.imgCamera);
        // With the grant held, the camera button opens image capture at once and the panel closes.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextActivity().getAction());
        idle(1000);
        assertFalse(panelOpen());
    }

    @Test
    public void deniedCameraPermissionOpensNoCamera() {
        startService();
        openPanel();
        click(R.id.imgCamera);
        TedPermissionActivity asking = Robolectric.buildActivity(TedPermissionActivity.class, nextActivity()).setup().get();
        // Clears recorded intents so that any camera intent sent after the denial would show up in
        // the next check.
        shadowOf(app).clearNextStartedActivities();
        asking.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(null, nextActivity());
    }

    @Test
    public void slidersSetBrightnessAndVolumesAndLongPressOpensStreamSliders() {
        startService();
        openPanel();
        ((SeekBar) window(R.id.sbBrightness)).setProgress(60);
        // Brightness progress is written to the system setting unchanged.
        assertEquals(60, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        assertTrue(panelOpen());
        ((SeekBar) window(R.id.sbVolume)).setProgress(57);
        // Progress 57 sets music volume 5: the progress is divided by ten and rounded down.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Holding the volume slider for 1600 ms opens the per-stream sliders in place of the main
        // settings view.
        touch(window(R.id.sbVolume), MotionEvent.ACTION_DOWN, 5, 5);
        idle(1600);
        assertEquals(View.VISIBLE, window(R.id.vVolumeControl).getVisibility());
        assertEquals(View.GONE, window(R.id.vSetting).getVisibility());
        ((SeekBar) window(R.id.sbVolumeRingtone)).setProgress(30);
        // Ring 30 gives 3 and system 40 gives 4 by the same division. Level 1 at volume 4 matches
        // the 2 to 7 band of the main volume icon below.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));
        ((SeekBar) window(R.id.sbVolumeSystem)).setProgress(40);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
        assertEquals(1, level(R.id.imgVolumeSystem));
    }

    @Test
    public void iconLevelsChangeAtTheBandEdges() {
        startService();
        openPanel();
        // Each pair holds a brightness value and its expected icon level, taken on both sides of
        // each edge: 0 below 10, 1 from 10 to 69, 2 from 70 to 129, 3 from 130, 4 at 249 and 5
        // from 250.
        int[][] brightness = {{9, 0}, {10, 1}, {69, 1}, {70, 2}, {129, 2}, {130, 3}, {249, 4}, {250, 5}};
        for (int[] step : brightness) {
            ((SeekBar) window(R.id.sbBrightness)).setProgress(step[0]);
            assertEquals("brightness " + step[0], step[1], level(R.id.imgBrightness));
        }
        // Volume pairs are in volume units and are scaled by ten for the slider: level 0 at 1, 1
        // from 2 to 7, 2 from 8 to 12, 3 from 13.
        int[][] volume = {{1, 0}, {2, 1}, {7, 1}, {8, 2}, {12, 2}, {13, 3}};
        for (int[] step : volume) {
            ((SeekBar) window(R.id.sbVolume)).setProgress(step[0] * 10);
            assertEquals("volume " + step[0], step[1], level(R.id.imgVolume));
        }
    }

    @Test
    public void missingGrantsOpenTheirScreenAndCloseThePanel() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        startService();
        openPanel();
        // The write-settings op is set to errored after the panel is open, so the next brightness
        // change cannot be written.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        ((SeekBar) window(R.id.sbBrightness)).setProgress(30);
        // That change opens the write-settings grant screen, and the panel closes after the delay.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, nextActivity().getAction());
        idle(1000);
        assertFalse(panelOpen());

        openPanel();
        // Without policy access, the silent toggle opens the access screen and leaves the ringer
        // normal.
        shadowOf(notifications).setNotificationPolicyAccessGranted(false);
        click(R.id.imgSilentMode);
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, nextActivity().getAction());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        idle(1000);
        assertFalse(panelOpen());

        openPanel();
        // With do-not-disturb set to none and still no policy access, a volume change also opens
        // the access screen.
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
        ((SeekBar) window(R.id.sbVolume)).setProgress(90);
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, nextActivity().getAction());
        idle(1000);
        assertFalse(panelOpen());
    }

    @Test
    public void screenTimeoutChoiceIsWrittenAndReturnsToThePanel() {
        startService();
        openPanel();
        click(R.id.vScreenTimeout);
        assertEquals(View.VISIBLE, window(R.id.vTimeTimeout).getVisibility());
        assertEquals(View.GONE, window(R.id.vSetting).getVisibility());
        click(R.id.tvOneMinute);
        // One minute is written as 60000 ms, and the panel returns to the main settings view.
        assertEquals(60000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
        assertEquals(View.VISIBLE, window(R.id.vSetting).getVisibility());
        assertEquals(View.GONE, window(R.id.vTimeTimeout).getVisibility());
    }

    @Test
    public void musicButtonsControlTheChosenPlayerOrAskForOne() throws Exception {
        startService();
        openPanel();
        // With no player saved, the play button opens the chooser with action 1, the same action
        // the music screen uses.
        click(R.id.imgMusicPlay);
        Intent choose = nextActivity();
        assertEquals(1, choose.getIntExtra(BundleKeys.INSTANCE.getActionChooseAppKey(), 0));
        idle(1000);

        // Once a player is installed and saved, the panel shows its label.
        install("com.example.player", "Player");
        PREFS.putString(app, KEYS.getDefaultMusicPlayerKey(), "com.example.player");
        openPanel();
        assertEquals("Player", ((TextView) window(R.id.tvMusicPlayerLabel)).getText().toString());
        // Play pressed twice sends play then pause, followed by next and previous.
        click(R.id.imgMusicPlay);
        click(R.id.imgMusicPlay);
        click(R.id.imgMusicNext);
        click(R.id.imgMusicPrev);
        // Each click dispatches a down and an up event, so four clicks give eight events. Index
        // i/2 picks the key, and even indexes are ACTION_DOWN.
        int[] keys = {KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE,
                KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS};
        java.util.List<KeyEvent> sent = shadowOf(audio).getDispatchedMediaKeyEvents();
        assertEquals(8, sent.size());
        for (int i = 0; i < 8; i++) {
            assertEquals(keys[i / 2], sent.get(i).getKeyCode());
            assertEquals(i % 2 == 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, sent.get(i).getAction());
        }
        // Tapping the label launches the saved player app.
        click(R.id.tvMusicPlayerLabel);
        assertEquals("com.example.player", nextActivity().getComponent().getPackageName());
        idle(1000);
        openPanel();
        click(R.id.imgMusicSetting);
        assertEquals(1, nextActivity().getIntExtra(BundleKeys.INSTANCE.getActionChooseAppKey(), 0));

        idle(1000);
        // A saved player that is no longer installed must not stop the panel from opening;
        // openPanel asserts that it opens.
        PREFS.putString(app, KEYS.getDefaultMusicPlayerKey(), "com.example.gone");
        openPanel();
    }

    @Test
    public void appSlotsOpenTheSavedAppOrChooseOneForAnEmptySlot() throws Exception {
        install("com.example.mail", "Mail");
        // Saves two slots: one installed app and one whose package is not installed.
        PREFS.saveListApp(app, Arrays.asList(new AppInfo("Mail", "com.example.mail"), new AppInfo("Gone", "com.example.gone")));
        startService();
        openPanel();
        assertEquals(View.VISIBLE, window(R.id.imgApp4).getVisibility());
        // The first slot is imgApp3, and it opens the installed app.
        click(R.id.imgApp3);
        assertEquals("com.example.mail", nextActivity().getComponent().getPackageName());
        idle(1000);
        openPanel();
        // The second slot's app is not installed, so the tap opens the chooser with shortcut
        // action 2 at position 1 to refill it.
        click(R.id.imgApp4);
        Intent choose = nextActivity();
        assertEquals(2, choose.getIntExtra(BundleKeys.INSTANCE.getActionChooseAppKey(), 0));
        assertEquals(1, choose.getIntExtra(BundleKeys.INSTANCE.getPositionKey(), -1));
    }

    @Test
    public void removedTaskSchedulesARestartAndDestroyRemovesWindowsAndNotification() {
        OverlayService service = startService();
        openPanel();
        // Removing the task schedules an alarm whose pending intent restarts OverlayService.
        service.onTaskRemoved(null);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(OverlayService.class.getName(), restart.getComponent().getClassName());
        // Destroying the service removes every overlay window and cancels the notification.
        destroyService();
        assertEquals(0, windowCount());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void eachGestureReportsExactlyOneCallback() {
        final StringBuilder calls = new StringBuilder();
        // Records each callback so the test can check that each gesture reports exactly one, in
        // order.
        CusOntouchListener listener = new CusOntouchListener(app) {
            @Override public void onSwipeLeft() { calls.append("left "); }
            @Override public void onSwipeRight() { calls.append("right "); }
            @Override public void onSwipeTop() { calls.append("top "); }
            @Override public void onSwipeBottom() { calls.append("bottom "); }
            @Override public void onTouchDown(MotionEvent event) { calls.append("touch "); }
        };
        // Each row is down x, down y, up x, up y, with a move at the midpoint. The first row moves
        // 2 px across and 1 px down and counts as a touch. The other four move 100 px right, left,
        // up and down, with 20 px of cross movement.
        float[][] gestures = {{50, 50, 52, 51}, {50, 50, 150, 70}, {150, 50, 50, 70}, {50, 150, 70, 50}, {50, 50, 70, 150}};
        for (float[] g : gestures) {
            listener.onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, g[0], g[1], 0));
            listener.onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, (g[0] + g[2]) / 2, (g[1] + g[3]) / 2, 0));
            listener.onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, g[2], g[3], 0));
        }
        // Only the first gesture reports touch; the four swipes report their direction alone.
        assertEquals("touch right left top bottom ", calls.toString());

        startService();
        // On the real swipe bar, an upward drag of 100 px opens the panel and adds it as a third
        // window.
        View bar = (View) window(R.id.swipeView).getParent();
        touch(bar, MotionEvent.ACTION_DOWN, 10, 100);
        touch(bar, MotionEvent.ACTION_MOVE, 10, 60);
        touch(bar, MotionEvent.ACTION_MOVE, 10, 20);
        touch(bar, MotionEvent.ACTION_UP, 10, 0);
        assertEquals(3, windowCount());
        assertNotNull(window(R.id.vSetting));
    }
}
