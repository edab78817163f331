package library.renderer;

import android.view.View;

/**
 * Names the layout of one view type and builds its holder from the inflated view.
 */
public abstract class BaseCreator<T extends RenderViewHolder> {

    public abstract int getLayoutId();

    public abstract T create(View v);
}
