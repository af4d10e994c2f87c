/*
 * Tests the app-picking screens against seven fake installed apps. It covers the chooser saving a
 * music player or filling a shortcut slot, the music screen showing the chosen player, and the
 * shortcut screen moving apps between its included and more lists. Each test reads results back in
 * two ways: through PREFS, as the saved player package or the saved app list, and through the
 * names shown in list rows. The helpers launch the chooser, tap a row by its shown name and read
 * row names in child order.
 */
package com.alsalor.ioscontrolcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsalor.ioscontrolcenter.model.AppInfo;
import com.alsalor.ioscontrolcenter.utils.BundleKeys;
import com.alsalor.ioscontrolcenter.view.activities.ChooseAppActivity;
import com.alsalor.ioscontrolcenter.view.activities.CustomControlActivity;
import com.alsalor.ioscontrolcenter.view.activities.MusicControlActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class AppsTest extends AppTest {
    @Before
    public void installApps() throws Exception {
        // Installs seven apps before each test, each under com.example plus its lower-cased name,
        // so the chooser and shortcut lists have known labels to find and sort.
        for (String name : new String[] {"Alarm", "Books", "Clock", "Drive", "Email", "Files", "Games"}) {
            install("com.example." + name.toLowerCase(), name);
        }
        // Gives the app's own package an icon as well; the shortcut test expects a "Control
        // Centre" row alongside the seven installed apps.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), new ColorDrawable());
    }

    /**
     * Returns the names in the saved shortcut list in saved order, so tests check what is stored
     * and not only what is on screen.
     */
    private static List<String> savedNames(android.content.Context context) {
        List<String> names = new ArrayList<>();
        for (AppInfo app : PREFS.getListApp(context)) names.add(app.getName());
        return names;
    }

    /**
     * Reads the text of the nameId view in every child row, in child order. The id differs per
     * screen: the chooser uses cbMusicPlayer and the shortcut screen uses tvAppName.
     */
    private static List<String> rowNames(ViewGroup list, int nameId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(nameId)).getText().toString());
        }
        return names;
    }

    /** Opens the chooser as the app does and taps the app with this name. */
    private ChooseAppActivity choose(Intent intent, String name) {
        ChooseAppActivity chooser = launch(ChooseAppActivity.class, intent);
        ViewGroup rows = chooser.findViewById(R.id.rvApps);
        // A name with no matching row gives indexOf -1, so getChildAt returns null and the click
        // throws, stopping the test instead of tapping a wrong row.
        rows.getChildAt(rowNames(rows, R.id.cbMusicPlayer).indexOf(name)).performClick();
        return chooser;
    }

    /**
     * Builds the chooser intent for one shortcut slot with action 2; the music screen sends action
     * 1 instead, as the music test checks.
     */
    private static Intent slot(int position) {
        return new Intent().putExtra(BundleKeys.INSTANCE.getActionChooseAppKey(), 2)
                .putExtra(BundleKeys.INSTANCE.getPositionKey(), position);
    }

    @Test
    public void musicScreenShowsThePlayerChosenInTheChooser() {
        MusicControlActivity music = launch(MusicControlActivity.class, null);
        TextView player = music.findViewById(R.id.tvMusicPlayer);
        assertEquals(app.getString(R.string.no_music_player), player.getText().toString());
        // Tapping the player row starts the chooser for a result, with action 1.
        music.findViewById(R.id.vChooseMusicPlayer).performClick();
        Intent intent = shadowOf(music).getNextStartedActivityForResult().intent;
        assertEquals(1, intent.getIntExtra(BundleKeys.INSTANCE.getActionChooseAppKey(), 0));

        ChooseAppActivity chooser = choose(intent, "Clock");
        assertEquals("com.example.clock", PREFS.getString(app, KEYS.getDefaultMusicPlayerKey(), ""));
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertTrue(chooser.isFinishing());
        // A cancelled result leaves the label unchanged even though the package is already saved;
        // only the RESULT_OK delivered next makes it show the chosen app's label.
        shadowOf(music).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.no_music_player), player.getText().toString());
        shadowOf(music).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("Clock", player.getText().toString());

        // A saved package that is not installed makes a freshly launched music screen fall back to
        // the no-player text.
        PREFS.putString(app, KEYS.getDefaultMusicPlayerKey(), "com.example.gone");
        music = launch(MusicControlActivity.class, null);
        assertEquals(app.getString(R.string.no_music_player),
                ((TextView) music.findViewById(R.id.tvMusicPlayer)).getText().toString());
    }

    @Test
    public void chooserReplacesTheSlotsAppOrAppendsPastTheEnd() {
        // Trace: the saved list starts empty, so slot 3 lies past its end and Books is appended.
        // Slot 1 is again past the end of the one-item list, so Drive is appended. Slot 0 exists,
        // so Alarm replaces Books in place.
        choose(slot(3), "Books");
        assertEquals(Arrays.asList("Books"), savedNames(app));
        assertTrue(choose(slot(1), "Drive").isFinishing());
        assertEquals(Arrays.asList("Books", "Drive"), savedNames(app));
        choose(slot(0), "Alarm");
        assertEquals(Arrays.asList("Alarm", "Drive"), savedNames(app));
    }

    @Test
    public void shortcutScreenAddsAtMostSixAndRemovesInSavedOrder() {
        PREFS.saveListApp(app, Arrays.asList(new AppInfo("Clock", "com.example.clock")));
        // Runs AsyncTask work inline on the calling thread, so the screen's loading has finished
        // once launch and idle return.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CustomControlActivity custom = launch(CustomControlActivity.class, null);
        idle(100);
        assertEquals(View.GONE, custom.findViewById(R.id.loadingView).getVisibility());
        ViewGroup included = custom.findViewById(R.id.rvAppsInclude);
        ViewGroup more = custom.findViewById(R.id.rvAppsMore);
        assertEquals(Arrays.asList("Clock"), rowNames(included, R.id.tvAppName));
        // The more list holds every installed app not already included, in alphabetical order.
        assertEquals(Arrays.asList("Alarm", "Books", "Control Centre", "Drive", "Email", "Files", "Games"),
                rowNames(more, R.id.tvAppName));

        // Taps the first more row six times. Five taps fill the included list to six entries
        // together with Clock, so the sixth tap, on Files, adds nothing and Files and Games stay
        // in more.
        for (int i = 0; i < 6; i++) {
            more.getChildAt(0).findViewById(R.id.btnAction).performClick();
        }
        List<String> six = Arrays.asList("Clock", "Alarm", "Books", "Control Centre", "Drive", "Email");
        assertEquals(six, rowNames(included, R.id.tvAppName));
        assertEquals(six, savedNames(app));
        assertEquals(Arrays.asList("Files", "Games"), rowNames(more, R.id.tvAppName));

        // Removing Alarm, the second included row, drops it from the saved list and returns it to
        // more in its sorted place ahead of Files.
        included.getChildAt(1).findViewById(R.id.btnAction).performClick();
        assertEquals(Arrays.asList("Clock", "Books", "Control Centre", "Drive", "Email"), savedNames(app));
        assertEquals(Arrays.asList("Alarm", "Files", "Games"), rowNames(more, R.id.tvAppName));

        // An app that is saved but not installed still appears in the included list under its
        // saved name.
        PREFS.saveListApp(app, Arrays.asList(new AppInfo("Gone", "com.example.gone")));
        custom = launch(CustomControlActivity.class, null);
        idle(100);
        assertEquals(Arrays.asList("Gone"), rowNames((ViewGroup) custom.findViewById(R.id.rvAppsInclude), R.id.tvAppName));
    }
}
