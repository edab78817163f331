/*
 * Builds and fills album cells: Creator supplies the album_lay_cell layout and makes a ViewHolder,
 * and the ViewHolder's render module fills the bound views for a CFolder. Rendering reads an
 * ImageLoader and a lock flag from the extra map under the LOADER and IS_FOLDER_LOCKED keys, so
 * the caller must put both there. The actual loading of name, count and image is handed to
 * DisplayAsync.
 */
package renderer;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import async.DisplayAsync;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obbemex.photoLocker.R;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.nostra13.iuniversalimageloader.core.DecodingType;
import com.nostra13.iuniversalimageloader.core.DisplayImageOptions;
import com.nostra13.iuniversalimageloader.core.ImageLoader;

import folders.CFolder;

import library.renderer.BaseCreator;
import library.renderer.IRenderer;
import library.renderer.RenderViewHolder;

import ui.SquareImageView;

public class AlbumContract {

    public final static String IS_FOLDER_LOCKED = "is_folder_locked";
    public final static String LOADER = "image_loader";

    /**
     * Shared by all album cells: a placeholder drawable shows while loading, and decoded images
     * are cached in memory.
     */
    private static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.ic_place_holder)
            .decodingType(DecodingType.FAST)
            .cacheInMemory()
            .build();

    public static class Creator extends BaseCreator<ViewHolder> {

        @Override
        public int getLayoutId() {
            return R.layout.album_lay_cell;
        }

        @Override
        public ViewHolder create(View v) {
            return new AlbumContract.ViewHolder(v);
        }
    }

    public static class ViewHolder extends RenderViewHolder<CFolder> {

        @BindView(com.karumi.dexter.R.id.container) public RelativeLayout container;
        @BindView(R.id.background) public LinearLayout background;
        @BindView(R.id.r2) public SquareImageView album;
        @BindView(R.id.albumName) public TextView text;
        @BindView(R.id.albumCount) public TextView subText;
        @BindView(R.id.button_popup) public ImageButton ivOverFlow;

        public ViewHolder(View itemView) {
            super(itemView);
            TypefaceHelper.typeface(itemView);
            ButterKnife.bind(this, itemView);

        }

        @Override
        public IRenderer createRenderModule() {
            // Returns a new renderer on every call; inside it, this is the holder that created the
            // module and becomes the overflow button's click listener, while holder is the one
            // being filled.
            return (IRenderer<ViewHolder, CFolder>) (holder, cFolder, extra) -> {
                ImageLoader loader = (ImageLoader) extra.get(LOADER);
                // Unboxing throws NullPointerException if the flag is missing from extra.
                boolean hasPassCode = (Boolean) extra.get(IS_FOLDER_LOCKED);
                ImageView[] toRender = {holder.album};
                holder.ivOverFlow.setOnClickListener(this);
                // Clearing the bitmap first keeps a reused cell from showing the previous folder's
                // image while the async load runs.
                holder.album.setImageBitmap(null);
                new DisplayAsync(cFolder,
                        holder.text,
                        holder.subText,
                        toRender,
                        loader,
                        options,
                        hasPassCode).execute();
            };
        }
    }
}
