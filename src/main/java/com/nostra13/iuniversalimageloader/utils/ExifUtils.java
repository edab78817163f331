package com.nostra13.iuniversalimageloader.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.nostra13.iuniversalimageloader.core.ExifInfo;

import java.io.ByteArrayInputStream;

/**
 * Reads the EXIF orientation of an image and applies it to a bitmap.
 */
public class ExifUtils {

	/**
	 * Rotation and horizontal flip named by the EXIF orientation tag of the image bytes; no
	 * rotation when the bytes carry no readable tag.
	 */
	public static ExifInfo defineExifOrientationInfo(byte[] imageBytes) {
		int orientation = 1;
		try {
			Metadata metadata = ImageMetadataReader.readMetadata(new ByteArrayInputStream(imageBytes));
			ExifIFD0Directory dir = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
			if (dir != null && dir.containsTag(ExifIFD0Directory.TAG_ORIENTATION)) {
				orientation = dir.getInt(ExifIFD0Directory.TAG_ORIENTATION);
			}
		} catch (Exception ignored) {
		}
		switch (orientation) {
			case 2: return new ExifInfo(0, true);
			case 3: return new ExifInfo(180, false);
			case 4: return new ExifInfo(180, true);
			case 5: return new ExifInfo(270, true);
			case 6: return new ExifInfo(90, false);
			case 7: return new ExifInfo(90, true);
			case 8: return new ExifInfo(270, false);
			default: return new ExifInfo();
		}
	}

	/**
	 * Returns the bitmap flipped (first) and rotated clockwise by rotation degrees; the same
	 * bitmap when there is nothing to do.
	 */
	public static Bitmap createBitmapWithOrientation(Bitmap bitmap, int rotation, boolean flipHorizontal) {
		if (bitmap == null || (rotation == 0 && !flipHorizontal)) return bitmap;
		Matrix matrix = new Matrix();
		if (flipHorizontal) matrix.postScale(-1, 1);
		if (rotation != 0) matrix.postRotate(rotation);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
