/*
 * Lets items be marked checked by position.
 */
package library.renderer;

import android.content.Context;
import android.widget.Checkable;

import java.util.List;

/**
 * A render adapter whose items can be checked; checking redraws the item.
 */
public class RenderMultiSelectRecyclerViewAdapter extends RenderRecyclerViewAdapter {

    public RenderMultiSelectRecyclerViewAdapter(Context context, List<BaseItemRenderer> items, IRenderFactory factory) {
        super(context, items, factory);
    }

    public void setItemChecked(int position) {
        // Positions outside the item range are ignored rather than thrown on.
        if (position < 0 || position >= getItemCount())
            return;

        BaseItemRenderer item = getItem(position);
        // Only items that implement Checkable are changed. This method only ever sets the checked
        // state to true, and the redraw is limited to that one item.
        if (item instanceof Checkable) {
            ((Checkable) item).setChecked(true);
            notifyItemChanged(position);
        }
    }
}
