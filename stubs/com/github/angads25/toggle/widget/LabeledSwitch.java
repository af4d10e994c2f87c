/*
 * Stand-in for the toggle library's LabeledSwitch: a rounded bar, green with "ON" or grey with
 * "OFF", that flips on each tap and tells its listener.
 */
package com.github.angads25.toggle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.angads25.toggle.model.ToggleableView;

public class LabeledSwitch extends ToggleableView {

    private static final int COLOR_ON = 0xFF2E7D32;
    private static final int COLOR_OFF = 0xFF757575;
    private static final int DEFAULT_WIDTH_DP = 64;
    private static final int DEFAULT_HEIGHT_DP = 32;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();

    public LabeledSwitch(Context context) {
        super(context);
        init();
    }

    /**
     * attrs reaches only View here, so this stub's state, colors and labels come from the code
     * alone; the library's LabeledSwitch also reads its own XML attributes, such as the initial on
     * state and the colors.
     */
    public LabeledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setClickable(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public boolean performClick() {
        setOn(!on);
        super.performClick();
        if (onToggledListener != null) {
            onToggledListener.onSwitched(this, on);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(DEFAULT_WIDTH_DP * density), widthMeasureSpec),
                resolveSize(Math.round(DEFAULT_HEIGHT_DP * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 2f;
        bar.set(0, 0, getWidth(), getHeight());
        barPaint.setColor(on ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(bar, radius, radius, barPaint);
        textPaint.setTextSize(getHeight() * 0.4f);
        float baseline = getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
        canvas.drawText(on ? "ON" : "OFF", getWidth() / 2f, baseline, textPaint);
    }
}
