package library.renderer;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

/**
 * A holder that draws its item through the render module it creates. A click on the cell, or on
 * any view given this holder as its click listener, goes to the listener with the view and the
 * adapter position.
 */
public abstract class RenderViewHolder<T> extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener {

    private RenderClickListener mListener;
    private IRenderer mRenderer;

    public interface RenderClickListener {
        void onItemClick(View view, int position);

        boolean onItemLongClick(View view, int position);
    }

    public RenderViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    public abstract IRenderer createRenderModule();

    public Context getContext() {
        return itemView.getContext();
    }

    @SuppressWarnings("unchecked")
    public void render(T item, HashMap<String, Object> extra) {
        if (mRenderer == null)
            mRenderer = createRenderModule();

        mRenderer.render(this, item, extra);
    }

    public void setListener(RenderClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null)
            mListener.onItemClick(v, getAdapterPosition());
    }

    @Override
    public boolean onLongClick(View v) {
        return mListener != null && mListener.onItemLongClick(v, getAdapterPosition());
    }
}
