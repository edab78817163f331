/*
 * Maps view types to creators. create uses the creator's layout to inflate a view and then wraps
 * it in that creator's holder.
 */
package library.renderer;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Keeps one creator per view type; register returns this, so calls can be chained.
 */
public class RenderFactory implements IRenderFactory {
    private final SparseArray<BaseCreator> mCreators = new SparseArray<>();

    @Override
    public IRenderFactory register(int viewType, BaseCreator creator) {
        // Registering a view type that is already present replaces its creator.
        mCreators.put(viewType, creator);
        return this;
    }

    @Override
    public void remove(int viewType) {
        mCreators.remove(viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public RenderViewHolder<BaseItemRenderer> create(LayoutInflater inflater, ViewGroup parent, int viewType) {
        BaseCreator creator = mCreators.get(viewType);
        if (creator == null)
            return null;

        // The view is inflated with parent but not attached to it, which leaves the RecyclerView
        // to add the view itself.
        return creator.create(inflater.inflate(creator.getLayoutId(), parent, false));
    }

    @Override
    public void clear() {
        mCreators.clear();
    }
}
