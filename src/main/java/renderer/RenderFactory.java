/*
 * Implements IRenderFactory with empty bodies: register and create return null, and remove and
 * clear do nothing, so no view types are kept.
 */
package renderer;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import library.renderer.BaseCreator;
import library.renderer.BaseItemRenderer;
import library.renderer.IRenderFactory;
import library.renderer.RenderViewHolder;

public class RenderFactory implements IRenderFactory {
    @Override
    public IRenderFactory register(int viewType, BaseCreator creator) {
        return null;
    }

    @Override
    public void remove(int viewType) {

    }

    @Nullable
    @Override
    public RenderViewHolder<BaseItemRenderer> create(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void clear() {

    }
}
