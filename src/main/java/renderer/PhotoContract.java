/*
 * Supplies the photo_cell layout id and creates a PhotoViewHolder for each inflated cell; LOADER
 * is the same key string as AlbumContract.LOADER.
 */
package renderer;

import android.view.View;

import com.obbemex.photoLocker.R;

import library.renderer.BaseCreator;

public class PhotoContract {

    public final static String LOADER = "image_loader";

    public static class Creator extends BaseCreator<PhotoViewHolder>{

        @Override
        public int getLayoutId() {
            return R.layout.photo_cell;
        }

        @Override
        public PhotoViewHolder create(View v) {
            return new PhotoViewHolder(v);
        }
    }

}
