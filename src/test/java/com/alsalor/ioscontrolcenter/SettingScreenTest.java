/*
 * Tests the settings screen by driving one control per test and checking both the stored
 * preference and the trigger views found through window. The @Before method starts the service
 * first and only then launches the screen, so each test sees the triggers it checks. The dp,
 * trigger and window helpers turn expected sizes into pixels and reach the trigger views.
 */
package com.alsalor.ioscontrolcenter;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.alsalor.ioscontrolcenter.view.activities.SettingActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import org.junit.Before;
import org.junit.Test;

public class SettingScreenTest extends AppTest {
    private SettingActivity setting;

    @Before
    public void open() {
        startService();
        setting = launch(SettingActivity.class, null);
    }

    /**
     * Converts dp to pixels with rounding, so at density 1.5, 60 dp gives 90 px and 130 dp gives
     * 195 px.
     */
    private int dp(int dp) {
        return Math.round(dp * app.getResources().getDisplayMetrics().density);
    }

    /**
     * The parent of the view, not the view itself, carries the window's visibility and layout
     * params, so the style and position tests check it.
     */
    private static View trigger(int child) {
        return (View) window(child).getParent();
    }

    @Test
    public void sizeBarResizesTheBubbleAndTheSwipeBar() {
        ((SeekBar) setting.findViewById(R.id.sbSize)).setProgress(80);
        // The progress is stored unchanged. The widths below tie a progress of 80 to a 60 dp
        // bubble and a 130 dp swipe bar.
        assertEquals(80, PREFS.getInt(app, KEYS.getDefaultEasyTouchSizeKey(), 0));
        assertEquals(dp(60), window(R.id.imgTouchView).getLayoutParams().width);
        assertEquals(dp(130), window(R.id.swipeView).getLayoutParams().width);
    }

    @Test
    public void colourBarsRecolourTheTriggersAndComeBackWhereTheyWere() {
        SeekBar colour = (SeekBar) ((ViewGroup) setting.findViewById(R.id.sbColor)).getChildAt(0);
        // A tap is used instead of setProgress because the bar's listener only reacts to moves
        // made by the user. Tapping at 30% of the width picks a hue between the ends.
        tap(colour, colour.getWidth() * 0.3f, colour.getHeight() / 2f);
        int saved = PREFS.getInt(app, KEYS.getDefaultEasyTouchColorKey(), 0);
        assertEquals(colour.getProgress(), PREFS.getInt(app, KEYS.getColorBarPositionKey(), -1));
        // The alpha bar is not touched, so 127 is the position the screen gave it before the tap.
        // The listener reads both bars' current positions.
        assertEquals(127, PREFS.getInt(app, KEYS.getAlphaBarPositionKey(), -1));
        // The unsigned shift leaves only the alpha byte, so an alpha of 255 reads as 255 rather
        // than -1.
        assertEquals(127, saved >>> 24);
        assertEquals(saved, ((CircleImageView) window(R.id.imgTouchView)).getCircleBackgroundColor());
        assertEquals(saved, ((ColorDrawable) window(R.id.swipeView).getBackground()).getColor());

        // A second screen built from the saved preferences must put both bars back where the tap
        // left them.
        ViewGroup again = launch(SettingActivity.class, null).findViewById(R.id.sbColor);
        assertEquals(colour.getProgress(), ((SeekBar) again.getChildAt(0)).getProgress());
        assertEquals(127, ((SeekBar) again.getChildAt(1)).getProgress());
    }

    @Test
    public void styleShowsOneTriggerAndPositionsOnlyForLineSwipe() {
        setting.findViewById(R.id.rbStyleEasyTouch).performClick();
        assertEquals(0, PREFS.getInt(app, KEYS.getQuickViewStylekey(), -1));
        assertEquals(View.VISIBLE, trigger(R.id.imgTouchView).getVisibility());
        assertEquals(View.GONE, trigger(R.id.swipeView).getVisibility());
        assertEquals(View.GONE, setting.findViewById(R.id.vPosition).getVisibility());
        setting.findViewById(R.id.rbStyleLineSwipe).performClick();
        assertEquals(1, PREFS.getInt(app, KEYS.getQuickViewStylekey(), -1));
        assertEquals(View.GONE, trigger(R.id.imgTouchView).getVisibility());
        assertEquals(View.VISIBLE, trigger(R.id.swipeView).getVisibility());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.vPosition).getVisibility());
    }

    @Test
    public void positionMovesTheSwipeBarToThatEdge() {
        // Each row holds the radio button, the gravity the swipe bar's window must get, and the
        // number stored for that edge.
        int[][] choices = {{R.id.rbLeft, Gravity.TOP | Gravity.START, 1}, {R.id.rbRight, Gravity.END | Gravity.TOP, 3},
                {R.id.rbBottom, Gravity.BOTTOM | Gravity.START, 4}};
        for (int[] choice : choices) {
            setting.findViewById(choice[0]).performClick();
            WindowManager.LayoutParams bar = (WindowManager.LayoutParams) trigger(R.id.swipeView).getLayoutParams();
            assertEquals(choice[1], bar.gravity);
            assertEquals(choice[2], PREFS.getInt(app, KEYS.getSwipeViewPosition(), -1));
        }
    }
}
