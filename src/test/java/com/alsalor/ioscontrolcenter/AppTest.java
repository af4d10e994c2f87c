/*
 * Base for Robolectric tests. Subclasses start activities with launch or the overlay service with
 * startService. They then find views across every attached window, send them touches, and check
 * preferences and started intents. Main-looper tasks run only when idle advances the clock.
 * startService keeps its controller so that the After method can run pending work and then destroy
 * the service.
 */
package com.alsalor.ioscontrolcenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.alsalor.ioscontrolcenter.services.OverlayService;
import com.alsalor.ioscontrolcenter.utils.PreferenceKeys;
import com.alsalor.ioscontrolcenter.utils.PreferenceUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** What the tests share: the app, its preferences, the service's windows and touches. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Kotlin objects are reached from Java through their INSTANCE field.
     */
    protected static final PreferenceKeys KEYS = PreferenceKeys.INSTANCE;
    protected static final PreferenceUtils PREFS = PreferenceUtils.INSTANCE;
    protected final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<OverlayService> service;

    /** Ends the service, which would otherwise stay subscribed to the EventBus. */
    @After
    public void destroyService() {
        if (service == null) return;
        // Runs main-looper tasks due within the next second before the service is destroyed.
        idle(1000);
        service.destroy();
        service = null;
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected OverlayService startService() {
        // create followed by startCommand with flags 0 and startId 1 runs onCreate and then
        // onStartCommand, in the order the system would.
        service = Robolectric.buildService(OverlayService.class).create().startCommand(0, 1);
        return service.get();
    }

    protected static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task due in that span. For
        // example, idle(1000) runs work posted with a delay of up to one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The view with this id in any window, the service's included. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T window(int id) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // Roots are searched in the order WindowManagerGlobal lists them, and the first match is
        // returned. An id present in two windows therefore yields only one view, and an id present
        // in none yields null.
        for (String name : windows.getViewRootNames()) {
            View view = windows.getRootView(name).findViewById(id);
            if (view != null) return (T) view;
        }
        return null;
    }

    protected static int windowCount() {
        // Counts every attached root window, activities' included.
        return WindowManagerGlobal.getInstance().getViewRootNames().length;
    }

    /** Whether the panel's full-screen window is attached. */
    protected static boolean panelOpen() {
        return window(R.id.vBackground) != null;
    }

    protected static void touch(View view, int action, float x, float y) {
        // A freshly obtained event has no offset, so rawX and rawY equal x and y. This matters for
        // listeners that read raw coordinates. The event goes straight to the view, with down time
        // and event time both 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    protected static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // Down and up at the same point give zero movement, so a slop-based listener sees a tap,
        // not a swipe.
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    protected Intent nextActivity() {
        // Returns and consumes the next recorded started intent, or null when there is none.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Installs an app with a launcher entry. */
    protected void install(String packageName, String label) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel is the label that loadLabel returns for this app.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Gives getApplicationIcon a drawable to return for this package.
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN/LAUNCHER filter is what makes DeviceUtils.getListApplicationInfo include the
        // package.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }
}
