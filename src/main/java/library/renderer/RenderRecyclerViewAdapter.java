/*
 * Backs a RecyclerView with a list of BaseItemRenderer items, each of which supplies its own view
 * type and id. The factory creates a holder for each view type and the adapter hands it the
 * current click listener. Each bind passes the item and the shared extras map to the holder's
 * render method.
 */
package library.renderer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;

public class RenderRecyclerViewAdapter extends RecyclerView.Adapter<RenderViewHolder<BaseItemRenderer>> {
    private List<BaseItemRenderer> mItems;
    private IRenderFactory mFactory;
    private LayoutInflater mInflater;

    /**
     * Copied into each holder when it is created, so setListener must be called before holders are
     * made for the listener to reach all of them.
     */
    private RenderViewHolder.RenderClickListener mListener;
    /**
     * One map is shared by every bind; changes show on rows as they are next bound.
     */
    private HashMap<String, Object> mExtras;

    public RenderRecyclerViewAdapter(Context context, List<BaseItemRenderer> items, final IRenderFactory factory) {
        // The caller's list is kept by reference, so outside changes to it show up in the adapter.
        this.mItems = items;
        this.mFactory = factory;
        mInflater = LayoutInflater.from(context);

        mExtras = new HashMap<String, Object>();
    }

    public void addExtra(String name, Object val) {
        mExtras.put(name, val);
    }

    public void clearExtras() {
        mExtras.clear();
    }

    /**
     * Unlike changeData, add and clear do not notify observers; the caller must call a notify
     * method afterwards.
     */
    public void add(BaseItemRenderer pRenderer) {
        mItems.add(pRenderer);
    }

    public List<BaseItemRenderer> getItems() {
        return mItems;
    }

    public void changeData(List<BaseItemRenderer> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
    }

    public BaseItemRenderer getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getItemViewType();
    }

    @Override
    public RenderViewHolder<BaseItemRenderer> onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder is raw-typed; a factory that returns null for a view type turns into a
        // NullPointerException naming that type.
        RenderViewHolder holder = this.mFactory.create(this.mInflater, parent, viewType);
        if (holder == null)
            throw new NullPointerException("Unable to create type: " + viewType);

        holder.setListener(this.mListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RenderViewHolder<BaseItemRenderer> holder, int position) {
        BaseItemRenderer model = mItems.get(position);

        holder.render(model, mExtras);
    }

    @Override
    public int getItemCount() {
        return this.mItems.size();
    }

    @Override
    public long getItemId(int position) {
        return mItems.get(position).getItemId();
    }

    public void setListener(RenderViewHolder.RenderClickListener pListener) {
        this.mListener = pListener;
    }
}
