package adapter;

import albums.ImageItem;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obbemex.photoLocker.R;
import com.nostra13.iuniversalimageloader.core.DecodingType;
import com.nostra13.iuniversalimageloader.core.DisplayImageOptions;
import com.nostra13.iuniversalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import ui.SquareImageView;

/**
 * Thumbnail grid adapter. A check mark is shown on checked items.
 */
public class PhotoAdapter extends BaseAdapter{

    private Context context;
    private ArrayList<ImageItem> files;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
	private int THUMBNAIL_SIZE;
    
    public PhotoAdapter(Context context, ArrayList<ImageItem> files, ImageLoader imageLoader){
        
    	this.context = context;
        this.files = files;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
    	this.imageLoader = imageLoader;
    	
    	options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.ic_place_holder)
        .decodingType(DecodingType.FAST)
        .cacheInMemory()
        .build();
    	
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	// -1 means no size stored yet. The size is then computed once and saved in preferences.
    	THUMBNAIL_SIZE = prefs.getInt("PREFS_THUMB_SIZE", -1);

    	// getThumbnailSize also assigns THUMBNAIL_SIZE, so the field is set on this path too.
    	if(THUMBNAIL_SIZE == -1){
    		
			int size = getThumbnailSize();
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putInt( "PREFS_THUMB_SIZE", size );
    		// commit writes synchronously on the calling thread.
    		editor.commit();
    	}

    }
    
    private int getThumbnailSize(){
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		int gridColLand = context.getResources().getInteger(R.integer.grid_col_num_land);
		int gridColPotrait = context.getResources().getInteger(R.integer.grid_col_num_potrait);
		int widthThumb, heightThumb;
		int resizeThumb = 0;

		// Landscape columns divide the longer side and portrait columns the shorter one, whatever
		// the current orientation. For example, 1920x1080 with 4 and 3 columns gives max(480, 360)
		// = 480 either way round.
		if(width >= height){
			widthThumb = width / gridColLand;
			heightThumb = height / gridColPotrait;
			resizeThumb = Math.max(widthThumb, heightThumb);
		}
		else{
			widthThumb = height / gridColLand;
			heightThumb = width / gridColPotrait;
			resizeThumb = Math.max(widthThumb, heightThumb);
		}
		
		return THUMBNAIL_SIZE = resizeThumb;
	}
    
    public void changeData(ArrayList<ImageItem> files){
    	// Keeps the given list itself, then redraws the grid.
    	this.files = files;
    	notifyDataSetChanged();
    }
	
	@Override 
    public int getCount(){
        
		return files.size(); 
    }
    
	@Override
	public Object getItem(int position) { 
        return files.get(position); 
    }
    
    @Override 
    public long getItemId(int position){
        // Every item reports id 0, so items are told apart only by position.
        return 0; 
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        View newView = convertView;  
        Tag holder;
        
        // Recycled cells reuse their holder. Check visibility is set on every call, so a reused
        // cell never keeps the previous item's mark.
        if(convertView == null){  
	       holder = new Tag();
	       newView = inflater.inflate(R.layout.photo_cell, null); 
	       
	       holder.iv = (SquareImageView)newView.findViewById(com.karumi.dexter.R.id.image);  
	       holder.chkImage = (ImageView)newView.findViewById(R.id.check);
	       newView.setTag(holder);
	       
	    } else {  
	    	holder = (Tag) newView.getTag();
	    }  

	    ImageItem item = files.get(position);
	    if(item.isChecked()){
	    	holder.chkImage.setVisibility(View.VISIBLE);
	    } else{
	    	holder.chkImage.setVisibility(View.INVISIBLE);
	    }

	    // Loads thumbPath, not the full image path. The placeholder shows until the thumbnail
	    // arrives.
	    imageLoader.displayImage(Uri.fromFile(new File(item.getThumbPath())).toString(), holder.iv, options);
	    
        return newView;
    }
    
    public static class Tag{
        public ImageView iv;
        public ImageView chkImage;
    }
}
