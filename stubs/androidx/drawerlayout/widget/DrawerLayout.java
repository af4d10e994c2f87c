/*
 * Stand-in for the AndroidX DrawerLayout library's DrawerLayout: a FrameLayout holding the main
 * content and, listed after it so that it is drawn over it, a drawer whose layout_gravity is start.
 * The drawer is shown by a swipe away from the start edge and hidden by closeDrawer.
 */
package androidx.drawerlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    /** Width of the strip along the start edge where a swipe may begin, in dp. */
    private static final int EDGE_DP = 20;

    /** Distance from the start edge where the current swipe began, or -1 when none is tracked. */
    private float swipeStart = -1;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void closeDrawer(int gravity) {
        setDrawerVisibility(gravity, GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return edgeSwipe(ev) || super.onInterceptTouchEvent(ev);
    }

    /**
     * Also sees the swipe when no child took the touch: claiming a down event at the edge keeps
     * the following moves coming here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return edgeSwipe(ev) || swipeStart >= 0 || super.onTouchEvent(ev);
    }

    /** Shows the start drawer once a swipe begun at the start edge has moved one edge width away. */
    private boolean edgeSwipe(MotionEvent ev) {
        float edge = EDGE_DP * getResources().getDisplayMetrics().density;
        float fromStart = getLayoutDirection() == LAYOUT_DIRECTION_RTL ? getWidth() - ev.getX() : ev.getX();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            swipeStart = fromStart <= edge ? fromStart : -1;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && swipeStart >= 0
                && fromStart - swipeStart > edge) {
            swipeStart = -1;
            return setDrawerVisibility(Gravity.START, VISIBLE);
        }
        return false;
    }

    /** Returns whether any child has the given horizontal gravity. */
    private boolean setDrawerVisibility(int gravity, int visibility) {
        int side = horizontalGravity(gravity);
        boolean found = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (horizontalGravity(((LayoutParams) child.getLayoutParams()).gravity) == side) {
                child.setVisibility(visibility);
                found = true;
            }
        }
        return found;
    }

    private int horizontalGravity(int gravity) {
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }
}
