/*
 * Routes picture encryption and decryption calls to one registered format handler per FileType.
 * The static factories build a delegator, register the V1 and V2 handlers, and turn any setup
 * failure into an IllegalArgumentException. The decrypting and reading calls first check that the
 * source exists and take its FileType from the file extension, returning false or null when either
 * check fails. They then hand the call to the handler returned by getEncryption. Both
 * encryptPicture overloads always use the PL2 handler, so new pictures are written in that format,
 * while encryptFile lets the caller pick the type.
 */
package encryption.v2;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;

import com.obbemex.photoLocker.Common;
import com.obbemex.photoLocker.ResultErrorException;

import encryption.base.IBasePictureEncryption;
import encryption.base.IBasePictureEncryptionDelegator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import library.FileUtils;

import storage.scopedstorage.saf.document.DocumentFileWrapper;

public class FileFormatEncryptionDelegator implements IBasePictureEncryptionDelegator {
    /**
     * Filled only through add. getEncryption reads it and throws for any type that has no entry.
     */
    private HashMap<FileType, IBasePictureEncryption> maps = new HashMap<>();

    /**
     * Creates a delegator with all supported file encryption formats registered.
     *
     * @param ctx
     * @return
     */
    public static FileFormatEncryptionDelegator getFileFormatEncryptionDelegator(Context ctx)
            throws IllegalArgumentException {
        FileFormatEncryptionDelegator fdp = new FileFormatEncryptionDelegator();
        try {
            // The V1 handler gets its key from Common.getKey on the application context, while the
            // V2 handler is built from the context alone.
            fdp.add(new PictureEncryptionV1(ctx, Common.getKey(ctx.getApplicationContext())));
            fdp.add(new PictureEncryptionV2(ctx));
        } catch (Exception e) {
            e.printStackTrace();
            String ms = (e.getMessage() != null) ? e.getMessage() : "";
            // A null exception message becomes an empty string, so the text never ends in "null".
            throw new IllegalArgumentException("Unable to setup the key for some reasons: " + ms);
        }
        return fdp;
    }

    /**
     * Same as the context-only factory, except that both handlers use the given key.
     */
    public static FileFormatEncryptionDelegator getFileFormatEncryptionDelegator(Context ctx, String key)
            throws IllegalArgumentException {
        FileFormatEncryptionDelegator fdp = new FileFormatEncryptionDelegator();
        try {
            fdp.add(new PictureEncryptionV1(ctx, key));
            fdp.add(new PictureEncryptionV2(ctx, key));
        } catch (Exception e) {
            e.printStackTrace();
            String ms = (e.getMessage() != null) ? e.getMessage() : "";
            throw new IllegalArgumentException("Unable to setup the key for some reasons: " + ms);
        }
        return fdp;
    }

    private boolean isFileExist(String fpath) {
        return FileUtils.isFileExist(fpath);
    }

    public void add(IBasePictureEncryption el) {
        // A handler is keyed by its own getFileExtension(), so a later handler for the same
        // FileType replaces the earlier one.
        maps.put(el.getFileExtension(), el);
    }

    @Override
    public boolean decryptFile(String fpath, String destfpath) {
        if (!isFileExist(fpath)) return false;
        FileType ft = FileType.getFileType(fpath);
        // Example: a path ending in ".pl2" maps to PL2. ".PL" or ".jpg" gives null because the
        // match is exact and case-sensitive, so the method returns false.
        if (ft == null) return false;
        IBasePictureEncryption basePictureEncryption = getEncryption(ft);
        return basePictureEncryption.decrypt(fpath, destfpath);
    }

    @Override
    public boolean decryptPicture(ContentResolver contentResolver, DocumentFileWrapper privateFolderParent, File tempFolder, String path) throws IllegalArgumentException {
        if (path == null) return false;
        if (!FileUtils.isFileExist(path)) return false;
        FileType ft = FileType.getFileType(path);
        if (ft == null) return false;
        IBasePictureEncryption basePictureEncryption = getEncryption(ft);
        return basePictureEncryption.decryptPicture(contentResolver, privateFolderParent, tempFolder, path);
    }

    @Override
    public String decryptPictureToFolder(String targetFolder, String source) throws ResultErrorException {
        if (!isFileExist(source)) return null;
        FileType ft = FileType.getFileType(source);
        if (ft == null) return null;
        IBasePictureEncryption basePictureEncryption = getEncryption(ft);
        return basePictureEncryption.decryptPictureToFolder(targetFolder, source);
    }

    @Override
    public boolean encryptFile(FileType ft, String inputfpath, String outfpath) {
        // There is no existence or null check here, so a type with no registered handler throws
        // IllegalArgumentException from getEncryption.
        IBasePictureEncryption basePictureEncryption = getEncryption(ft);
        return basePictureEncryption.encrypt(inputfpath, outfpath);
    }

    @Override
    public boolean encryptPicture(String fullPath, InputStream ins) {
        // Always PL2, whatever the source is. If no handler is registered for PL2, getEncryption
        // throws.
        IBasePictureEncryption basePictureEncryption = getEncryption(FileType.PL2);
        return basePictureEncryption.encryptPicture(fullPath, ins);
    }

    @Override
    public byte[] getCryptedBytesFromFile(String path) throws IOException, ResultErrorException {
        if (!isFileExist(path)) return null;
        FileType ft = FileType.getFileType(path);
        if (ft == null) return null;
        IBasePictureEncryption basePictureEncryption = getEncryption(ft);
        return basePictureEncryption.getCryptedBytesFromFile(path);
    }

    @Override
    public Bitmap getDecryptedBitmap(String source) throws Exception {
        if (!isFileExist(source)) return null;
        FileType ft = FileType.getFileType(source);
        if (ft == null) return null;
        IBasePictureEncryption basePictureEncryption = getEncryption(ft);
        return basePictureEncryption.getDecryptedBitmap(source);
    }

    @Override
    public byte[] getDecryptedBitmapBytes(String source) throws Exception {
        if (!isFileExist(source)) return null;
        FileType ft = FileType.getFileType(source);
        if (ft == null) return null;
        IBasePictureEncryption basePictureEncryption = getEncryption(ft);
        return basePictureEncryption.getDecryptedBitmapBytes(source);
    }

    public IBasePictureEncryption getEncryption(FileType fileType) {
        // Throws instead of returning null, so callers never receive a null handler. The decrypt
        // paths can only reach this point with PL or PL2, because getFileType returns no other
        // value.
        if (!maps.containsKey(fileType)) {
            throw new IllegalArgumentException("File Type is not registered");
        }
        return maps.get(fileType);
    }

    @Override
    public boolean encryptPicture(String path, String fullPath) {
        // Only fullPath is checked. path is passed on unchanged as the output folder.
        if (fullPath == null) return false;
        if (!FileUtils.isFileExist(fullPath)) return false;
        IBasePictureEncryption basePictureEncryption = getEncryption(FileType.PL2);
        return basePictureEncryption.encryptPicture(path, fullPath);
    }

    @Override
    public boolean decryptPicture(String path, String fullPath) throws IllegalArgumentException {
        if (!isFileExist(fullPath)) return false;
        FileType ft = FileType.getFileType(fullPath);
        if (ft == null) return false;
        IBasePictureEncryption basePictureEncryption = getEncryption(ft);
        return basePictureEncryption.decryptPicture(path, fullPath);
    }

}
