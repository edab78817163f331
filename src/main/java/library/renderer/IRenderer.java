package library.renderer;

import java.util.HashMap;

/**
 * Binds one item to its view holder; extra holds the adapter's extras.
 */
public interface IRenderer<H, T> {
    void render(H holder, T item, HashMap<String, Object> extra);
}
