/*
 * Produces video thumbnails either by decoding a file path or by asking the media store for a
 * stored thumbnail by id, and converts a bitmap to JPEG bytes. The byte variants chain those two
 * steps, and a null from any step is passed through as null.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;

import org.apache.commons.io.IOUtils;

import ui.WindowDimensionAndColumnInfo;

public class ThumbnailHelper {

    @Nullable
    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream byteArrayOS = null;
        try {
            byteArrayOS = new ByteArrayOutputStream();
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOS)) {
                return null;
            }
            return byteArrayOS.toByteArray();
        } finally {
            IOUtils.closeQuietly(byteArrayOS);
        }
    }

    @Nullable
    public static Bitmap createVideoThumbnailByFile(String videoPath) {
        return ThumbnailUtils
                .createVideoThumbnail(videoPath,
                        MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
    }

    @Nullable
    public static byte[] createVideoThumbnailInBytes(String videoPath) {
        Bitmap bitmap = createVideoThumbnailByFile(videoPath);
        return bitmapToByteArray(bitmap);
    }

    @Nullable
    public static Bitmap getDefaultThumbnailById(Context context, long id) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 1 decodes the thumbnail without downscaling.
        options.inSampleSize = 1;
        try {
            return MediaStore.Video.Thumbnails
                    .getThumbnail(context.getContentResolver(), // contentResolver
                            id, // videoId
                            MediaStore.Video.Thumbnails.MINI_KIND, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public static byte[] getDefaultThumbnailInBytes(Context context, WindowDimensionAndColumnInfo windowInfo, long id) {
        Bitmap bitmap = getDefaultThumbnailById(context, id);
        return bitmapToByteArray(bitmap);
    }
}
