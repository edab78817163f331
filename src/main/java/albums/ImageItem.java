/*
 * Represents one image in a list. It carries the MediaStore id, file path, thumbnail path, content
 * Uri and a checked flag, and it can be passed between components as a Parcelable. It also moves
 * its file and thumbnail to another folder and rotates an encrypted image in place. rotate
 * decrypts the file through the delegator, rotates it, re-encodes it as PNG, encrypts it again and
 * overwrites both the image and its thumbnail; the thumbnail size is computed once and cached in
 * shared preferences.
 */
package albums;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Checkable;

import com.obbemex.photoLocker.Common;
import com.obbemex.photoLocker.R;
import com.obbemex.photoLocker.ResultErrorException;

import encryption.algorithm.EncryptionV1;
import encryption.algorithm.EncryptionV2;
import encryption.algorithm.IEncryptionVersion;
import encryption.v2.FileFormatEncryptionDelegator;
import encryption.v2.FileType;

import java.io.ByteArrayOutputStream;
import java.io.File;

import library.FileUtils;
import library.ToastUtils;
import library.renderer.BaseItemRenderer;

import renderer.RendererType;

public class ImageItem extends BaseItemRenderer implements Checkable, Parcelable {
    private String _id;
    private String path;
    private String thumbPath;
    private boolean isChecked;
    private Uri uri;

    @Override
    public int getItemViewType() {
        return RendererType.PHOTO;
    }

    @Override
    public long getItemId() {
        // Every item reports the same id, 0.
        return 0;
    }

    public ImageItem(String _id, String path, Uri uri) {
        this._id = _id;
        this.path = path;
        this.uri = uri;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    private byte[] getEncryptedBytes(FileFormatEncryptionDelegator fileFormatEncryptionDelegator, byte[] bytes) throws ResultErrorException {
        // The encryption is chosen by the file type of the current path. V1 uses its thumbnail
        // routine, V2 the general encrypt, and any other version throws.
        IEncryptionVersion e = fileFormatEncryptionDelegator.getEncryption(FileType.getFileType(getPath())).getEncryption();

        if (e instanceof EncryptionV1) {
            return ((EncryptionV1) e).encryptThumbnails(bytes, 2048);
        } else if (e instanceof EncryptionV2) {
            return e.encrypt(bytes, 2048);

        } else {
            throw new ResultErrorException("unable to perform encryption");
        }
    }

    private int getThumbnailSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        int col_num_land = context.getResources().getInteger(R.integer.grid_col_num_land);
        int col_num_portrait = context.getResources().getInteger(R.integer.grid_col_num_potrait);

        int thumbnailSizeLand;
        int thumbnailSizePort;

        // The two column counts are applied to the long and short sides so the size suits either
        // orientation. For example, a 1080x1920 portrait screen with 5 landscape and 3 portrait
        // columns gives land = 1920 / 5 = 384 and port = 1080 / 3 = 360, so 384 is returned.
        if (screenWidth >= screenHeight) {
            thumbnailSizeLand = screenWidth / col_num_land;
            thumbnailSizePort = screenHeight / col_num_portrait;
        } else {
            thumbnailSizeLand = screenHeight / col_num_land;
            thumbnailSizePort = screenWidth / col_num_portrait;
        }
        return Math.max(thumbnailSizeLand, thumbnailSizePort);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean moveFileTo(String destPath) {
        File imageFile = new File(getPath());
        File thumbFile = new File(getThumbPath());
        File destPathDir = new File(destPath);
        File destPathThumbDir = new File(Common.getThumbsPath(destPath));

        // From here on, destPath holds only the unique file name, and the image and thumbnail are
        // renamed to that same name in the target folder and its thumbs folder.
        destPath = FileUtils.getUniqueFileName(destPath, imageFile.getName(), "");

        boolean isImageMoved = imageFile.renameTo(new File(destPathDir, destPath));
        boolean isThumbMoved = thumbFile.renameTo(new File(destPathThumbDir, destPath));

        // The result depends only on the image move; a failed thumbnail move is logged and the
        // method still returns true.
        if (!isImageMoved) {
            return false;
        } else {
            if (!isThumbMoved) {
                ToastUtils.log("Thumb Moved Failed");
            }
            return true;
        }
    }

    public Uri getUri() {
        return uri;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }
    @Override
    public void setChecked(boolean checked) {
        isChecked = checked;
    }
    @Override
    public void toggle() {
        setChecked(!isChecked);
    }


    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };

    public boolean rotate(int degrees, FileFormatEncryptionDelegator fileFormatEncryptionDelegator, Context context) throws Exception {
        Context applicationContext = context.getApplicationContext();
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);

        Bitmap decryptedBitmap = fileFormatEncryptionDelegator.getDecryptedBitmap(getPath());
        Bitmap bitmap = Bitmap.createBitmap(decryptedBitmap, 0, 0, decryptedBitmap.getWidth(), decryptedBitmap.getHeight(), matrix, true);
        // The decrypted source is recycled right after the rotated copy is made; the rotated
        // bitmap is still needed below for the thumbnail.
        decryptedBitmap.recycle();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

        byte[] encryptedBytes = null;

        try {
            encryptedBytes = getEncryptedBytes(fileFormatEncryptionDelegator, bos.toByteArray());

        } catch (Exception e) {
            e.printStackTrace();

        }

        // If the full image cannot be encrypted, nothing has been written yet and the method
        // returns false.
        if (encryptedBytes == null) {
            return false;
        }

        FileUtils.writeToFile(getPath(), encryptedBytes);

        int thumbSize;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        thumbSize = prefs.getInt("PREFS_THUMB_SIZE", -1);

        // A value of -1 marks a size not yet stored; it is computed from the display once,
        // committed, and reused by later rotations.
        if (thumbSize == -1) {
            thumbSize = getThumbnailSize(context);
            prefs.edit().putInt("PREFS_THUMB_SIZE", thumbSize).commit();
        }

        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, thumbSize, thumbSize);
        bitmap.recycle();
        bos.flush();
        bos.close();


        bos = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.PNG, 100, bos);
        thumbnail.recycle();
        // This call is not wrapped like the first one, so an encryption error here reaches the
        // caller after the full image has already been rewritten.
        encryptedBytes = getEncryptedBytes(fileFormatEncryptionDelegator, bos.toByteArray());
        FileUtils.writeToFile(getThumbPath(), encryptedBytes);
        bos.flush();
        bos.close();
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the Parcel constructor's read order: id, path, thumbnail
        // path, checked byte, then the Uri as a string or null.
        parcel.writeString(_id);
        parcel.writeString(path);
        parcel.writeString(thumbPath);
        parcel.writeByte((byte) (isChecked ? 1 : 0));
        parcel.writeString(uri == null ? null : uri.toString());
    }

    protected ImageItem(Parcel in) {
        _id = in.readString();
        path = in.readString();
        thumbPath = in.readString();
        isChecked = in.readByte() != 0;
        // A null string, written for a missing Uri, leaves uri null.
        String s = in.readString();
        if (s != null)
            uri = Uri.parse(s);
    }
}
