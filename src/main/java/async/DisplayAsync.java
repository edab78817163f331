/*
 * Fills one album tile in two steps. In the background it lists the encrypted image files in the
 * folder's .thumbs subfolder, sorts them with LastModifiedComparators and records how many there
 * are. Back on the UI thread it shows a locked icon, the first sorted thumbnail or an empty icon,
 * then sets the shortened album name and the count. The count in length is reset in onPreExecute
 * and stays zero when the repository returns null.
 */
package async;

import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbemex.photoLocker.R;
import com.obbemex.photoLocker.comparators.LastModifiedComparators;
import com.obbemex.photoLocker.repository.AlbumRepository;
import com.nostra13.iuniversalimageloader.core.DisplayImageOptions;
import com.nostra13.iuniversalimageloader.core.ImageLoader;

import folders.CFolder;

import java.io.File;
import java.util.Arrays;

public class DisplayAsync extends AsyncTask<Void, Void, Boolean> {
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private File[] files;
	private TextView albumName;
	private ImageView[] iv;
	private CFolder folder;
	private TextView albumCount;
	private final boolean isFolderLocked;

	private int length;
	private AlbumRepository mRepo;

	// Display Thumbnails
	public DisplayAsync(CFolder folder, TextView tv, TextView count,
			ImageView[] imageViews, ImageLoader imageLoader,
			DisplayImageOptions options, boolean isLocked) {
		this.folder = folder;
		this.albumName = tv;
		this.iv = imageViews;
		this.isFolderLocked = isLocked;

		this.imageLoader = imageLoader;
		this.options = options;
		this.albumCount = count;

		mRepo = new AlbumRepository();
	}

	/**
	 * Names of 15 or more characters keep their first 15 and gain "...", so a 20-character name
	 * becomes 15 characters plus the ellipsis, while a 14-character name is shown unchanged.
	 */
	private String getShortenName(String name) {
		return name.length() >= 15 ? name.substring(0, 15) + "..." : name;
	}

	@Override
	protected void onPreExecute() {
		this.length = 0;
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String thumbnailPath;

		thumbnailPath = folder.getPath() + "/.thumbs";
		files = mRepo.getEncryptedImageFiles(thumbnailPath);
		if (files != null) {
			Arrays.sort(files, new LastModifiedComparators());
			this.length = files.length;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		// The locked icon is shown even when thumbnails exist; the thumbnail branch requires
		// length above zero, so files[0] is only read when the array is non-null and non-empty.
		if (isFolderLocked) {
			iv[0].setImageResource(R.drawable.ic_locked_album);
			iv[0].setScaleType(ImageView.ScaleType.CENTER);
		} else if (length > 0) {
			iv[0].setScaleType(ImageView.ScaleType.FIT_XY);
			imageLoader.displayImage(
					Uri.fromFile(new File(files[0].getPath())).toString(),
					iv[0], options);
		} else {
			iv[0].setImageResource(R.drawable.ic_photo_empty);
			iv[0].setScaleType(ImageView.ScaleType.CENTER);
		}

		albumName.setText(getShortenName(folder.getName()));		
		// Shows the number of thumbnail files found, or 0 when none were listed.
		albumCount.setText(String.valueOf(length));

	}
}
