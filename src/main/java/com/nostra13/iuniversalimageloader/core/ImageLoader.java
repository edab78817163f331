package com.nostra13.iuniversalimageloader.core;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.util.Size;
import android.widget.ImageView;

import com.nostra13.iuniversalimageloader.utils.ExifUtils;

import encryption.v2.FileFormatEncryptionDelegator;
import encryption.v2.FileType;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import library.PictureUtils;

import org.apache.commons.io.IOUtils;

/**
 * Loads images into ImageViews off the main thread and sets them on the main looper. Vault files
 * (.pl/.pl2) are decrypted through FileFormatEncryptionDelegator; other files are decoded as they
 * are. A view shows only the image last requested for it.
 */
public class ImageLoader {
	private static ImageLoader instance;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Map<ImageView, String> requests = new WeakHashMap<>();
	private final LruCache<String, Bitmap> cache =
			new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}
			};
	private FileFormatEncryptionDelegator delegator;

	private ImageLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context);
		}
		return instance;
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		displayImage(uri, imageView, options, null);
	}

	public void displayImage(final String uri, final ImageView imageView, final DisplayImageOptions options,
							 final ImageLoadingListener listener) {
		if (uri == null || uri.isEmpty()) {
			synchronized (requests) {
				requests.remove(imageView);
			}
			if (options.imageForEmptyUrl != 0) imageView.setImageResource(options.imageForEmptyUrl);
			if (listener != null) listener.onLoadingFailed();
			return;
		}
		final int target = getTargetSize(imageView, options.decodingType);
		final String key = uri + "_" + options.decodingType + "_" + target;
		if (listener != null) listener.onLoadingStarted();
		Bitmap cached = options.cacheInMemory ? cache.get(key) : null;
		if (cached != null) {
			synchronized (requests) {
				requests.remove(imageView);
			}
			imageView.setImageBitmap(cached);
			if (listener != null) listener.onLoadingComplete();
			return;
		}
		synchronized (requests) {
			requests.put(imageView, key);
		}
		if (options.stubImage != 0) {
			imageView.setImageResource(options.stubImage);
		} else {
			imageView.setImageDrawable(null);
		}
		executor.execute(() -> {
			if (!isCurrent(imageView, key)) return;
			Bitmap bitmap = null;
			try {
				bitmap = load(uri, options, target);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			if (bitmap != null && options.cacheInMemory) cache.put(key, bitmap);
			final Bitmap result = bitmap;
			handler.post(() -> {
				if (!isCurrent(imageView, key)) return;
				synchronized (requests) {
					requests.remove(imageView);
				}
				if (result != null) {
					imageView.setImageBitmap(result);
					if (listener != null) listener.onLoadingComplete();
				} else if (listener != null) {
					listener.onLoadingFailed();
				}
			});
		});
	}

	/** Drops every pending request: images still loading are not shown. */
	public void stop() {
		synchronized (requests) {
			requests.clear();
		}
	}

	public void clearMemoryCache() {
		cache.evictAll();
	}

	private boolean isCurrent(ImageView imageView, String key) {
		synchronized (requests) {
			return key.equals(requests.get(imageView));
		}
	}

	private int getTargetSize(ImageView imageView, DecodingType type) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screen = Math.max(dm.widthPixels, dm.heightPixels);
		switch (type) {
			case MEMORY_SAVING_HIGH:
				return screen;
			case SMALLEST:
				return screen / 2;
			default:
				int view = Math.max(imageView.getWidth(), imageView.getHeight());
				return view > 0 ? view : screen / 3;
		}
	}

	private Bitmap load(String uri, DisplayImageOptions options, int target) throws Exception {
		if (options.fromThumbnails) {
			return loadThumbnail(Long.parseLong(Uri.parse(uri).getAuthority()), target);
		}
		String path = Uri.parse(uri).getPath();
		if (path == null || !new File(path).exists()) return null;
		if (options.encrypted && FileType.getFileType(path) != null) {
			byte[] bytes = getDelegator().getDecryptedBitmapBytes(path);
			if (bytes == null) return null;
			ExifInfo exif = ExifUtils.defineExifOrientationInfo(bytes);
			return ExifUtils.createBitmapWithOrientation(decode(bytes, target), exif.rotation, exif.flipHorizontal);
		}
		return decode(PictureUtils.getBytesFromFile(new File(path)), target);
	}

	/** The system thumbnail of a MediaStore image, or the image itself scaled down. */
	private Bitmap loadThumbnail(long id, int target) throws Exception {
		Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
		if (Build.VERSION.SDK_INT >= 29) {
			try {
				return context.getContentResolver().loadThumbnail(uri, new Size(target, target), null);
			} catch (Exception ignored) {
			}
		} else {
			Bitmap thumb = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id,
					MediaStore.Images.Thumbnails.MINI_KIND, null);
			if (thumb != null) return thumb;
		}
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			return in == null ? null : decode(IOUtils.toByteArray(in), target);
		}
	}

	private synchronized FileFormatEncryptionDelegator getDelegator() {
		if (delegator == null) {
			delegator = FileFormatEncryptionDelegator.getFileFormatEncryptionDelegator(context);
		}
		return delegator;
	}

	/** Decodes with the largest power-of-two sample that keeps both sides at least target. */
	private static Bitmap decode(byte[] bytes, int target) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
		int sample = 1;
		while (target > 0 && opts.outWidth / (sample * 2) >= target && opts.outHeight / (sample * 2) >= target) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
	}
}
