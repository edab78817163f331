/*
 * Turns image bytes into a square JPEG thumbnail whose side comes from the window size and column
 * counts. convertThumbnails computes that side and decodeByteArrayEfficient decodes a subsampled
 * bitmap near that size. ThumbnailUtils then scales and centre-crops it to a square, and the EXIF
 * orientation read from the original bytes is applied before compressing at quality 70.
 * getThumbnails feeds this path from a file.
 */
package library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.nostra13.iuniversalimageloader.core.ExifInfo;
import com.nostra13.iuniversalimageloader.utils.ExifUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

import ui.WindowDimensionAndColumnInfo;

import util.ByteUtils;

public class PictureUtils {

    /**
     * Unpacks the window width, height and the two column counts and delegates to the
     * five-argument overload.
     */
    public static byte[] convertThumbnails(byte[] pBytes, WindowDimensionAndColumnInfo pWinCol) {

        return convertThumbnails(pBytes, pWinCol.getWidth(), pWinCol.getHeight(), pWinCol.getLandCol(),
                pWinCol.getPotCol());
    }

    /**
     * Decodes with a subsample factor so the bitmap is not far larger than needed; the first pass,
     * with inJustDecodeBounds set, only fills outWidth and outHeight without allocating pixels.
     */
    private static Bitmap decodeByteArrayEfficient(byte[] pBytes, int pDesire) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(pBytes, 0, pBytes.length, options);

        // Example: a 4000x3000 image with pDesire 480 gives w=8 and h=6, so val=8; an image
        // smaller than pDesire gives 0, which is clamped to 1, meaning no subsampling.
        int w = (int) Math.floor(options.outWidth / (double) pDesire);
        int h = (int) Math.floor(options.outHeight / (double) pDesire);

        int val = Math.max(w, h);

        if (val <= 1) {
            val = 1;
        }

        // Calculate inSampleSize
        options.inSampleSize = val;

        // Must be reset, or the second call would again return only bounds and no bitmap.
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeByteArray(pBytes, 0, pBytes.length, options);
    }

    /**
     * The longer window side is divided by mDirLandCol and the shorter by mDirPotCol, and the
     * larger quotient becomes the side; both column counts must be non-zero or the integer
     * division throws.
     */
    public static byte[] convertThumbnails(byte[] pBytes, int mDirWidth, int mDirHeight, int mDirLandCol,
                                           int mDirPotCol) {

        int mThumbDimensionSize;

        // Example: a 1080x1920 window with 4 and 3 columns takes the else branch: 1920/4=480 and
        // 1080/3=360, so the side is 480.
        if (mDirWidth >= mDirHeight) {
            int sizeWidth = (mDirWidth / mDirLandCol);
            int sizeHeight = (mDirHeight / mDirPotCol);
            mThumbDimensionSize = Math.max(sizeWidth, sizeHeight);
        } else {
            int sizeHeight = (mDirHeight / mDirLandCol);
            int sizeWidth = (mDirWidth / mDirPotCol);
            mThumbDimensionSize = Math.max(sizeHeight, sizeWidth);
        }

        // Build thumbnail
        Bitmap mBitmap = PictureUtils.decodeByteArrayEfficient(pBytes, mThumbDimensionSize);
        // Orientation is read from the original bytes because a decoded Bitmap carries no EXIF
        // data.
        ExifInfo exifInfo = ExifUtils.defineExifOrientationInfo(pBytes);

        Bitmap mThumbBitmap = ThumbnailUtils.extractThumbnail(mBitmap, mThumbDimensionSize, mThumbDimensionSize);
        Bitmap thumbBitmap = ExifUtils.createBitmapWithOrientation(mThumbBitmap, exifInfo.rotation,
                exifInfo.flipHorizontal);

        ByteArrayOutputStream mOut = new ByteArrayOutputStream();
        // Compression must come before recycle, since a recycled bitmap can no longer be
        // compressed.
        thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 70, mOut);
        mBitmap.recycle();
        thumbBitmap.recycle();
        byte[] thumb = mOut.toByteArray();
        try {
            mOut.close();
        } catch (IOException e) {
            e.printStackTrace();

            IOUtils.closeQuietly(mOut);
        }
        return thumb;
    }

    /**
     * Returns null if the file cannot be opened or read, since the IOException is caught while
     * bytes is still null.
     */
    public static byte[] getThumbnails(WindowDimensionAndColumnInfo pWinColInfo, File pFile) {

        byte[] bytes = null;
        try {
            InputStream mInputStream = new FileInputStream(pFile);
            bytes = ByteUtils.readBytes(mInputStream);
            bytes = PictureUtils.convertThumbnails(bytes, pWinColInfo);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    public static byte[] getBytesFromFile(File file) throws IOException {
        // Get the size of the file
        long length = file.length();

        // Java arrays are indexed by int, so a file longer than Integer.MAX_VALUE bytes cannot fit
        // in one array and is rejected.
        if (length > Integer.MAX_VALUE) {
            throw new IOException("File is too large!");
        }

        // Create the byte array to hold the data
        byte[] bytes = new byte[(int) length];

        // Read in the bytes
        InputStream is = new FileInputStream(file);
        is.read(bytes);

        is.close();
        return bytes;
    }
}
