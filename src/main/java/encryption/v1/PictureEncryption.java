/*
 * Deletes picture rows from the external MediaStore images table.
 */
package encryption.v1;

import android.content.ContentResolver;
import android.provider.MediaStore;

public class PictureEncryption {
    
    public PictureEncryption() {
        
    }
    
    public static int removeFileFromStorageAndDatabase(ContentResolver resolver, String pictureId) { 
        // Binds pictureId as a selection argument and returns how many rows were deleted, 0 when
        // none match.
        return resolver.delete(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.ImageColumns._ID + " = ?", 
                new String[] { String.valueOf(pictureId) });
    }
}
