/*
 * Stand-in for the AndroidX RecyclerView library's LinearLayoutManager: a marker only, since the
 * RecyclerView stand-in always lays its rows out vertically.
 */
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    }
}
