/*
 * Stand-in for the AndroidX RecyclerView library's RecyclerView: a plain vertical LinearLayout
 * showing one row per adapter item, with no scrolling and no recycling. Every change the adapter
 * reports rebuilds and rebinds all rows.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {

    private Adapter<?> adapter;
    private LayoutManager layoutManager;

    public RecyclerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public Adapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        removeAllViews();
        if (adapter != null) {
            adapter.recyclerView = this;
            adapter.showRows();
        }
    }

    /** Kept only to be handed back: rows are always laid out top to bottom. */
    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        /** The RecyclerView this adapter is set on, or null. */
        private RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            showRows();
        }

        public final void notifyItemInserted(int position) {
            showRows();
        }

        public final void notifyItemRemoved(int position) {
            showRows();
        }

        private void showRows() {
            if (recyclerView == null) {
                return;
            }
            recyclerView.removeAllViews();
            for (int position = 0; position < getItemCount(); position++) {
                VH holder = onCreateViewHolder(recyclerView, 0);
                // Cast because a private field cannot be reached through a type variable.
                ((ViewHolder) holder).position = position;
                onBindViewHolder(holder, position);
                recyclerView.addView(holder.itemView);
            }
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;

        /** The row's position as last bound, or -1 before the holder is bound. */
        private int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {
    }
}
