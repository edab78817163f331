/*
 * View holder for a photo cell that binds the image and check views and gives every holder the
 * same PhotoRenderer.
 */
package renderer;

import albums.ImageItem;

import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obbemex.photoLocker.R;
import com.norbsoft.typefacehelper.TypefaceHelper;

import library.renderer.IRenderer;
import library.renderer.RenderViewHolder;

import ui.SquareImageView;

public class PhotoViewHolder extends RenderViewHolder<ImageItem>{


    /**
     * One renderer for all holders; PhotoRenderer's only field is static, so it holds no per-item
     * state.
     */
    private static PhotoRenderer sRenderer = new PhotoRenderer();

    @BindView(com.karumi.dexter.R.id.image) public SquareImageView iv;
    @BindView(R.id.check) public ImageView chkImage;

    public PhotoViewHolder(View itemView) {
        super(itemView);
        TypefaceHelper.typeface(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public IRenderer createRenderModule() {
        return sRenderer;
    }

}
