package library.renderer;

import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Builds the view holder of each registered view type.
 */
public interface IRenderFactory {
    IRenderFactory register(int viewType, BaseCreator creator);

    void remove(int viewType);

    /**
     * Returns null for a view type that was not registered.
     */
    RenderViewHolder<BaseItemRenderer> create(LayoutInflater inflater, ViewGroup parent, int viewType);

    void clear();
}
