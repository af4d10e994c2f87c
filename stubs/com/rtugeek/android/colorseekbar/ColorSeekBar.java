/*
 * Stand-in for the color seek bar library's ColorSeekBar: a colour bar (0 to 100 along the hues)
 * above an alpha bar (0 to 255), made of two framework SeekBars. The listener hears only moves
 * made by the user.
 */
package com.rtugeek.android.colorseekbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorSeekBar extends LinearLayout {

    private final SeekBar colorBar;
    private final SeekBar alphaBar;
    private OnColorChangeListener onColorChangeListener;

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        colorBar = new SeekBar(context);
        colorBar.setMax(100);
        alphaBar = new SeekBar(context);
        alphaBar.setMax(255);
        alphaBar.setProgress(255);
        addView(colorBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(alphaBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        SeekBar.OnSeekBarChangeListener barListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && onColorChangeListener != null) {
                    int colorBarPos = colorBar.getProgress();
                    int alphaBarPos = alphaBar.getProgress();
                    float hue = colorBarPos / 100f * 360;
                    int color = Color.HSVToColor(alphaBarPos, new float[] {hue, 1f, 1f});
                    onColorChangeListener.onColorChangeListener(colorBarPos, alphaBarPos, color);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        colorBar.setOnSeekBarChangeListener(barListener);
        alphaBar.setOnSeekBarChangeListener(barListener);
    }

    /** Moves the colour bar from code, without telling the listener. */
    public void setColorBarPosition(int position) {
        colorBar.setProgress(position);
    }

    /** Moves the alpha bar from code, without telling the listener. */
    public void setAlphaBarPosition(int position) {
        alphaBar.setProgress(position);
    }

    public void setOnColorChangeListener(OnColorChangeListener onColorChangeListener) {
        this.onColorChangeListener = onColorChangeListener;
    }

    public interface OnColorChangeListener {

        void onColorChangeListener(int colorBarPos, int alphaBarPos, int color);
    }
}
