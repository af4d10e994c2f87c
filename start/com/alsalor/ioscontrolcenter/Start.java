/*
 * Builds MainActivity from the launch intent a launcher would use, then prints the title and walks
 * the view tree for its rows and switches. Clicking the on/off switch records a service start. The
 * main looper is idled so that posted work runs, and the recorded intent is taken back from the
 * application's shadow. The window root names are noted before OverlayService is created and
 * started with that intent, so only the windows the service adds are printed. For each, the output
 * gives the id of its first child and whether the root is visible.
 */
package com.alsalor.ioscontrolcenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import com.alsalor.ioscontrolcenter.services.OverlayService;
import com.alsalor.ioscontrolcenter.view.activities.MainActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: runs the app in Robolectric as a device would (mvn -q -Pstart test).
 * It opens the launcher screen, turns the on/off switch on, builds the service from the intent
 * that the app started and prints the main screen and the service's windows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // This is null if the package has no launcher activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Runs the activity through create, start, resume and becoming visible, so its views are
        // laid out.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        System.out.println("Main screen: " + ((TextView) main.findViewById(R.id.tvTitle)).getText());
        printRows(main.findViewById(R.id.drawerLayout));

        main.findViewById(R.id.swOnOff).performClick();
        // Without this, work the click posted to the main thread would not have run, and no
        // started service might be recorded yet.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the oldest recorded service intent and removes it from the shadow's list.
        Intent started = shadowOf(app).getNextStartedService();
        System.out.println("Switched on; the app started: " + started);
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        List<String> before = Arrays.asList(windows.getViewRootNames());
        // The flags are 0 and the start id is 1, as for a first start.
        Robolectric.buildService(OverlayService.class, started).create().startCommand(0, 1);
        for (String name : windows.getViewRootNames()) {
            if (before.contains(name)) continue;
            View root = windows.getRootView(name);
            // Each new root must be a ViewGroup whose first child has an id. getResourceEntryName
            // throws for a child without one.
            View child = ((ViewGroup) root).getChildAt(0);
            System.out.println("Window: " + app.getResources().getResourceEntryName(child.getId())
                    + (root.getVisibility() == View.VISIBLE ? " (shown)" : " (hidden)"));
        }
    }

    /**
     * Walks depth first in child order. A TableRow or Switch is printed and not descended into,
     * and a TableRow's first child must be a TextView.
     */
    private static void printRows(View view) {
        if (view instanceof TableRow) {
            System.out.println("  row: " + ((TextView) ((TableRow) view).getChildAt(0)).getText());
        } else if (view instanceof Switch) {
            System.out.println("  switch: " + ((Switch) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printRows(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
