package adapter;

import albums.ImageItem;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obbemex.photoLocker.PhotoViewActivity;
import com.obbemex.photoLocker.R;
import com.nostra13.iuniversalimageloader.core.DecodingType;
import com.nostra13.iuniversalimageloader.core.DisplayImageOptions;
import com.nostra13.iuniversalimageloader.core.ImageLoader;
import com.nostra13.iuniversalimageloader.core.ImageLoadingListener;
import com.polites.android.GestureImageView;

import java.io.File;
import java.util.List;

import ui.MyViewPager;

/**
 * Full-screen pages with a zoomable GestureImageView for each image path.
 */
public class ImagePagerAdapter extends PagerAdapter {

	private List<ImageItem> images;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Context context;
	
	public ImagePagerAdapter(Context context, LayoutInflater inflater, List<ImageItem> images, ImageLoader imageLoader) {
		
		this.images = images;
		this.inflater = inflater;
		this.imageLoader = imageLoader;
		this.context = context;
		
		ActivityManager activityManager = (ActivityManager) inflater.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		// The memory class is the per-app heap limit in MB. Above 32 MB, images decode with
		// MEMORY_SAVING_HIGH instead of SMALLEST.
		int memoryClass = activityManager.getMemoryClass();
		DecodingType type = DecodingType.SMALLEST;
		
		if(memoryClass > 32){
			type = DecodingType.MEMORY_SAVING_HIGH;
		}

		options = new DisplayImageOptions.Builder()
			.decodingType(type)
			.cacheInMemory()
			.build();
		
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return images.size();
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged rebuild every page, so a removed or reordered
		// image never leaves a stale page.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(final View container, int position) {
		
		FrameLayout imageLayout = (FrameLayout) inflater.inflate(R.layout.item_pager_image, null);
		final GestureImageView imageView = (GestureImageView) imageLayout.findViewById(com.karumi.dexter.R.id.image);
		final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

		// On a zoom state change, pager swiping follows canPaging so panning a zoomed image
		// doesn't turn the page. Any change also stops the slideshow.
		imageView.setViewStateChangedListener( new GestureImageView.onViewState() {

			@Override
			public void onViewStateChanged(boolean canPaging) {
				((MyViewPager) container).setPagingEnabled(canPaging);
				((PhotoViewActivity) context).stopSlideshow();
			}
		});
		
		imageView.setSingleTapListener(new GestureImageView.OnTapListener() {
			
			@Override
			public void onSingleTapListener() {
				
				if( context instanceof PhotoViewActivity ) {
					((PhotoViewActivity) context).toggle();
					((PhotoViewActivity) context).stopSlideshow();
				}
			}
		});
		
		imageLoader.displayImage(Uri.fromFile(new File(images.get(position).getPath())).toString(), imageView, options, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted() {
				spinner.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onLoadingFailed() {
				spinner.setVisibility(View.GONE);
				imageView.setImageResource(android.R.drawable.ic_delete);
			}
			
			@Override
			public void onLoadingComplete() {
				spinner.setVisibility(View.GONE);
			}
		});

		((ViewPager) container).addView(imageLayout, 0);
		// The page view's tag holds its adapter position.
		imageLayout.setTag( Integer.valueOf( position ) );
		
		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}
	
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Returning null saves no adapter state, and restoreState ignores whatever it receives.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

}
