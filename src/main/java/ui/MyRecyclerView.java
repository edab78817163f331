/*
 * Switches between the list and a separate empty view. An adapter observer re-checks the item
 * count whenever items are reloaded, inserted or removed, and setAdapter and setEmptyView run the
 * same check. Nothing is switched until an empty view has been set.
 */
package ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows its empty view instead of itself while its adapter has no items.
 */
public class MyRecyclerView extends RecyclerView {
    private View mEmptyView;

    /**
     * Only full reloads, inserts and removals can change the item count, so only they trigger a
     * re-check; range changes and moves keep the count as it is.
     */
    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // The observer moves from the old adapter to the new one, so an adapter this view no
        // longer shows cannot flip its visibility.
        Adapter old = getAdapter();
        if (old != null)
            old.unregisterAdapterDataObserver(mObserver);

        super.setAdapter(adapter);

        if (adapter != null)
            adapter.registerAdapterDataObserver(mObserver);

        // A new adapter may already hold items, or none, without firing the observer, so the check
        // runs at once.
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (mEmptyView == null)
            return;

        // No adapter counts as empty. For example, removing the last item leaves a count of 0,
        // which shows the empty view and hides the list with GONE, so the list takes no layout
        // space.
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        mEmptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? GONE : VISIBLE);
    }
}
