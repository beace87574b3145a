// Stand-in for the Support Library's android.support.v7.widget.RecyclerView: a vertical scrolling list, one holder per item, no recycling.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class RecyclerView extends ScrollView {

    public static final int NO_POSITION = -1;

    private final LinearLayout rows;
    private final List<ViewHolder> holders = new ArrayList<>();
    private Adapter adapter;
    private LayoutManager layoutManager;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    // The manager is only stored and rows always stack vertically, whereas the Support Library
    // RecyclerView lays out no items without a LayoutManager.
    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) this.adapter.owner = null;
        this.adapter = adapter;
        if (adapter != null) adapter.owner = this;
        rebuild();
    }

    /** Drops every row, then creates and binds one holder per item. */
    private void rebuild() {
        for (ViewHolder holder : holders) holder.position = NO_POSITION;
        holders.clear();
        rows.removeAllViews();
        if (adapter == null) return;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ViewHolder holder = create(i);
            holders.add(holder);
            rows.addView(holder.itemView);
            bind(holder, i);
        }
    }

    private ViewHolder create(int position) {
        int viewType = adapter.getItemViewType(position);
        ViewHolder holder = adapter.onCreateViewHolder(rows, viewType);
        holder.viewType = viewType;
        return holder;
    }

    private void bind(ViewHolder holder, int position) {
        holder.position = position;
        adapter.onBindViewHolder(holder, position);
    }

    /** Binds the item again, with a new holder when its view type changed. */
    private void rebind(int position) {
        if (position < 0 || position >= holders.size()) return;
        ViewHolder holder = holders.get(position);
        if (holder.viewType != adapter.getItemViewType(position)) {
            holder.position = NO_POSITION;
            holder = create(position);
            holders.set(position, holder);
            rows.removeViewAt(position);
            rows.addView(holder.itemView, position);
        }
        bind(holder, position);
    }

    public abstract static class LayoutManager {
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        int viewType;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        /** The position this holder is bound at, or -1 once its row is gone. */
        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView owner;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            // Rebuilds at once, creating and binding a holder for every item, whereas the library
            // defers the work to the next layout pass and binds only the items on screen.
            if (owner != null) owner.rebuild();
        }

        public final void notifyItemChanged(int position) {
            if (owner != null) owner.rebind(position);
        }
    }
}
