package library.renderer;

/**
 * An item the render adapters can show: its view type picks the creator registered in the
 * factory.
 */
public abstract class BaseItemRenderer {

    public abstract int getItemViewType();

    public abstract long getItemId();
}
