/*
 * Fills a photo cell from an ImageItem by showing or hiding the check mark and loading the item's
 * thumbnail into the cell's image view.
 */
package renderer;

import albums.ImageItem;

import android.net.Uri;
import android.view.View;

import com.obbemex.photoLocker.R;
import com.nostra13.iuniversalimageloader.core.DecodingType;
import com.nostra13.iuniversalimageloader.core.DisplayImageOptions;
import com.nostra13.iuniversalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;

import library.renderer.IRenderer;

public class PhotoRenderer implements IRenderer<PhotoViewHolder, ImageItem> {

    /**
     * Placeholder, fast decoding and memory-cache settings shared by all photo cells.
     */
    private static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.ic_place_holder)
            .decodingType(DecodingType.FAST)
            .cacheInMemory()
            .build();

    @Override
    public void render(PhotoViewHolder holder, ImageItem item, HashMap<String, Object> extra) {
        ImageLoader loader = ImageLoader.getInstance(holder.getContext());
        // INVISIBLE keeps the check icon's space, so the layout does not shift between checked and
        // unchecked cells.
        holder.chkImage.setVisibility(item.isChecked() ? View.VISIBLE : View.INVISIBLE);
        loader.displayImage(Uri.fromFile(new File(item.getThumbPath())).toString(), holder.iv, options);
    }
}
