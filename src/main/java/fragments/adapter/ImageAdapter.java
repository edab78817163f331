/*
 * Supplies grid cells for a list of image items: each cell shows the item's picture, loaded by the
 * shared image loader from a file URI built from the item's id, plus a check mark that follows the
 * item's checked state. Cells are recycled through a holder stored as the view tag.
 */
package fragments.adapter;

import albums.ImageItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obbemex.photoLocker.R;
import com.nostra13.iuniversalimageloader.core.DisplayImageOptions;
import com.nostra13.iuniversalimageloader.core.ImageLoader;

import fragments.ExtGalleryFragment;

import java.util.ArrayList;

import library.CheckableRelativeLayout;

import ui.SquareImageView;

public class ImageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private ArrayList<ImageItem> items;
	private ImageLoader imageLoader;

	public ImageAdapter(ImageLoader imageLoader, Context c, ArrayList<ImageItem> items) {
		super();
		this.items = items;
		inflater = LayoutInflater.from(c);
		this.imageLoader = imageLoader;
		// Built once and reused for every cell: a placeholder shows while loading, a stub shows
		// for an empty URI, and images are kept in the memory cache.
		options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_place_holder)
			.showFromThumbnails()
			.showEncrypted(false)
			.showImageForEmptyUrl(R.drawable.stub)
			.cacheInMemory()
			.build();
	}

	/**
	 * Replaces the whole list and redraws; getCount, getItem and getView always read the current
	 * list.
	 */
	public void changeData(ArrayList<ImageItem> items){
		this.items = items;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across changeData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExtGalleryFragment.Tag tag = null;
		View v;

		if(convertView==null){
			tag = new ExtGalleryFragment.Tag();
			v = inflater.inflate(R.layout.gallery_cell, null);
			tag.layout = (CheckableRelativeLayout)v.findViewById(R.id.checkable);

			tag.iv = (SquareImageView)v.findViewById(R.id.image);
			tag.chkImage = (ImageView)v.findViewById(R.id.check);
			ViewGroup.LayoutParams layoutParams = tag.chkImage.getLayoutParams();
			tag.chkImage.setLayoutParams(layoutParams);

			// The holder goes on the root view that is returned below, so a recycled convertView
			// brings it back through getTag.
			tag.layout.setTag(tag);
		}else{
			tag = (ExtGalleryFragment.Tag) convertView.getTag();
		}

		ImageItem item = items.get(position);

		if(item.isChecked()){
			tag.chkImage.setVisibility(View.VISIBLE);
		}else{
			tag.chkImage.setVisibility(View.GONE);
		}

		imageLoader.displayImage("file://" + item.get_id(), tag.iv, options);

		return tag.layout;
	}
}
