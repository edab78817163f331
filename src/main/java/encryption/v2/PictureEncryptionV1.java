/*
 * Reads and writes the version 1 picture format by running whole files or streams through the mEnc
 * worker with BYTES_TO_ENCRYPT_V1. Each operation reads its full input into a byte array,
 * transforms it with mEnc and writes the result, so memory use grows with picture size. Encrypting
 * a picture writes the encrypted file plus an encrypted thumbnail of the same name in a .thumbs
 * folder beside it. decryptPicture writes the plain data elsewhere and deletes both the encrypted
 * file and that thumbnail. Most failures are caught, printed and reported as false.
 */
package encryption.v2;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.RequiresApi;

import com.obbemex.photoLocker.ResultErrorException;

import encryption.algorithm.EncryptionV1;
import encryption.base.AbstractPictureEncryption;
import encryption.base.EncryptionMode;
import encryption.base.IEConstants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import library.FileUtils;
import library.PictureUtils;

import storage.FolderSettings;
import storage.scopedstorage.saf.document.DocumentFileWrapper;

import util.ByteUtils;
import util.IoUtils;

public class PictureEncryptionV1 extends AbstractPictureEncryption<EncryptionV1> implements
        IEConstants {

    public PictureEncryptionV1(Context ctx, String key) throws ResultErrorException {
        super(ctx, key);
    }

    @Override
    public byte[] getCryptedBytesFromFile(InputStream input) throws ResultErrorException, IOException {
        // Reads the stream to its end and returns mEnc.decrypt over all of it. The stream is not
        // closed here.
        byte[] data = ByteUtils.readBytes(input);
        return mEnc.decrypt(data, BYTES_TO_ENCRYPT_V1);
    }

    @Override
    public byte[] getCryptedBytesFromFile(String fpath) throws IOException, ResultErrorException {
        InputStream in = new FileInputStream(fpath);
        byte[] data = ByteUtils.readBytes(in);
        in.close();
        return mEnc.decrypt(data, BYTES_TO_ENCRYPT_V1);
    }

    @Override
    public Bitmap getDecryptedBitmap(InputStream input) throws Exception {
        // BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image, so
        // the result can be null.
        byte[] bytes = getDecryptedBitmapBytes(input);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Override
    public Bitmap getDecryptedBitmap(String fpath) throws Exception {
        byte[] bytes = getDecryptedBitmapBytes(fpath);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Override
    public byte[] getDecryptedBitmapBytes(InputStream input) throws Exception {
        byte[] data = ByteUtils.readBytes(input);
        // The bytes returned are the output of mEnc.encryptReal over the whole stream with
        // BYTES_TO_ENCRYPT_V1.
        return mEnc.encryptReal(data, BYTES_TO_ENCRYPT_V1);
    }

    @Override
    public byte[] getDecryptedBitmapBytes(String fpath) throws Exception {
        InputStream in = new FileInputStream(fpath);
        byte[] data = ByteUtils.readBytes(in);
        in.close();
        return mEnc.encryptReal(data, BYTES_TO_ENCRYPT_V1);
    }

    @Override
    protected boolean createThumbnails(InputStream input, File out) {

        try {
            // The stream is read to its end but left open for the caller to close. The thumbnail
            // bytes come from PictureUtils.convertThumbnails with mWindowInfo and are encrypted
            // with encryptThumbnails.
            byte[] data = ByteUtils.readBytes(input);
            byte[] thumbData = PictureUtils.convertThumbnails(data, mWindowInfo);
            byte[] encThumbData = mEnc.encryptThumbnails(thumbData, BYTES_TO_ENCRYPT_V1);
            FileUtils.writeToFile(out, encThumbData);
            return true;
        } catch (IOException excp) {
            excp.printStackTrace();
        } catch (ResultErrorException excp) {
            excp.printStackTrace();
        }
        // IOException and ResultErrorException give false. Any other exception propagates to the
        // caller.
        return false;
    }

    @Override
    protected boolean createThumbnails(File input, File out) {
        try {
            // Same steps as the stream overload, except that the file stream is opened and closed
            // here.
            InputStream in = new FileInputStream(input);
            byte[] data = ByteUtils.readBytes(in);
            in.close();
            byte[] thumbData = PictureUtils.convertThumbnails(data, mWindowInfo);
            byte[] encThumbData = mEnc.encryptThumbnails(thumbData, BYTES_TO_ENCRYPT_V1);
            FileUtils.writeToFile(out, encThumbData);
            return true;
        } catch (IOException excp) {
            excp.printStackTrace();
        } catch (ResultErrorException excp) {
            excp.printStackTrace();
        }
        return false;
    }

    @Override
    protected boolean createThumbnails(File input, String out) {
        try {
            InputStream in = new FileInputStream(input);
            byte[] data = ByteUtils.readBytes(in);
            in.close();
            byte[] thumbData = PictureUtils.convertThumbnails(data, mWindowInfo);
            byte[] encThumbData = mEnc.encryptThumbnails(thumbData, BYTES_TO_ENCRYPT_V1);
            FileUtils.writeToFile(out, encThumbData);
            return true;
        } catch (IOException excp) {
            excp.printStackTrace();
        } catch (ResultErrorException excp) {
            excp.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean decryptPicture(String outputParent, String source) {
        File f = new File(source);
        String fileName = f.getName();
        String sourcefpath = f.getAbsolutePath();
        // Example: source /vault/abc.pl with outputParent /out decrypts to /out/abc.pl, and the
        // thumbnail deleted afterwards is /vault/.thumbs/abc.pl.
        String dest = outputParent + "/" + fileName;
        String thumbsPath = f.getParent() + "/.thumbs/" + fileName;
        // The source and its thumbnail are deleted only after decrypt succeeds, so a failed
        // decrypt leaves the encrypted copy in place. decrypt also fails when dest already exists.
        if (decrypt(sourcefpath, dest)) {
            f.delete();
            File thumbf = new File(thumbsPath);
            if (thumbf.exists())
                thumbf.delete();
            File out = new File(dest);
            if (out.exists()) {
                // The output is renamed to a path built from getFileNameWithoutExt of its name,
                // passed through getUniqueFileName.
                String newfpath = out.getParent() + "/" + FileUtils.getFileNameWithoutExt(out.getName());
                newfpath = FileUtils.getUniqueFileName(newfpath);
                out.renameTo(new File(newfpath));
            }
            return true;
        }

        return false;
    }

    @Override
    @RequiresApi(api = 24)
    public boolean decryptPicture(ContentResolver contentResolver, DocumentFileWrapper privateFolderParent, File tempFolder, String source) {
        File sourceFile = new File(source);
        String fileName = sourceFile.getName();
        String sourcefpath = sourceFile.getAbsolutePath();
        String tempFileName = FileUtils.getFileNameWithoutExt(fileName);
        String thumbsPath = sourceFile.getParent() + "/.thumbs/" + fileName;

        // The document is created before decrypting, under the name from getFileNameWithoutExt and
        // with the JPEG MIME type. If the later steps do not reach the copy, it is deleted again.
        DocumentFileWrapper outputWrapper = privateFolderParent.createFile(FolderSettings.MIME_JPEG, tempFileName);
        // The plain data first goes to a normal file under tempFolder, then is copied into the document's
        // URI.
        String dest = tempFolder.getPath() + "/" + tempFileName;
        // Short-circuit: decrypt runs only when the document exists. Example: source /vault/abc.pl
        // with tempFolder /tmp decrypts into /tmp/ followed by that name.
        if (outputWrapper.exists() && decrypt(sourcefpath, dest)) {
            // The encrypted source and its thumbnail are deleted before the copy, so from here on
            // the return value reflects only the copy into the document.
            sourceFile.delete();
            File thumbf = new File(thumbsPath);
            if (thumbf.exists())
                thumbf.delete();
            try (OutputStream outputStream = contentResolver.openOutputStream(outputWrapper.getUri())) {
                // try-with-resources closes the document's output stream, and the result of
                // copyFile becomes the result of the method.
                return storage.FileUtils.copyFile(new FileInputStream(dest), outputStream);
            } catch (FileNotFoundException fileNotFoundException) {
                fileNotFoundException.printStackTrace();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            } finally {
                new File(dest).delete(); // the plain copy goes, so the next export of this name can be written
            }
        } else {
            outputWrapper.delete(); // nothing was decrypted into it
        }
        return false;
    }

    @Override
    public String decryptPictureToFolder(String targetFolder, String source) throws ResultErrorException {
        // Unlike decryptPicture, this leaves the encrypted source and its thumbnail in place and
        // reports failure by throwing rather than returning false.
        File src = new File(source);
        if (!src.exists()) throw new ResultErrorException();
        String sourceFileName = src.getName();
        String sourcefPath = src.getAbsolutePath();
        String dest = targetFolder + "/" + sourceFileName;
        // Example: source /vault/abc.pl with targetFolder /out decrypts to /out/abc.pl. That file
        // is then renamed through getFileNameWithoutExt and getUniqueFileName, and the new path is
        // returned.
        if (decrypt(sourcefPath, dest)) {
            File out = new File(dest);
            if (out.exists()) {
                // As in decryptPicture, getUniqueFileName keeps it from landing on an existing name.
                String newfpath = out.getParent() + "/" + FileUtils.getFileNameWithoutExt(out.getName());
                newfpath = FileUtils.getUniqueFileName(newfpath);
                out.renameTo(new File(newfpath));
                return newfpath;
            } else {
                return sourcefPath;
            }
        }
        throw new ResultErrorException();
    }

    @Override
    public FileType getFileExtension() {
        // The delegator registers this handler under PL through this value.
        return FileType.PL;
    }

    /**
     * Initializes the real worker for the file format.
     */
    @Override
    protected EncryptionV1 initializeEncryptionVersion(String key) throws ResultErrorException {
        return new EncryptionV1(key);
    }

    @Override
    public boolean decrypt(InputStream in, OutputStream output) {
        // runCrypt closes output whatever happens, while in stays open for the caller.
        return runCrypt(EncryptionMode.DECRYPT, in, output);
    }

    /**
     * Using FileOutputStream to write the data back to the files
     */
    @Override
    public boolean decrypt(String sourceFPath, String destFPath) {
        FileOutputStream fos = null;
        try {
            InputStream in = new FileInputStream(sourceFPath);
            byte[] encryptedData = ByteUtils.readBytes(in);
            in.close();
            byte[] data = mEnc.decrypt(encryptedData, BYTES_TO_ENCRYPT_V1);

            File nf = new File(destFPath);
            // createNewFile returns false when destFPath already exists, so an existing file is
            // never overwritten and the call fails.
            if (nf.createNewFile()) {
                fos = new FileOutputStream(nf);
                fos.write(data);
                fos.flush();
                // Syncs the file descriptor so the data reaches storage before decryptPicture goes
                // on to delete the encrypted source.
                fos.getFD().sync();
                fos.close();
            } else {
                return false;
            }
        } catch (IOException excp) {
            excp.printStackTrace();
            return false;
        } catch (ResultErrorException excp) {
            excp.printStackTrace();
            return false;
        } finally {
            // Closes fos when an exception was thrown between opening and closing it.
            IoUtils.closeSilently(fos);
        }
        return true;
    }

    /**
     * Encrypts the input stream and writes the result to the output stream
     */
    @Override
    public boolean encrypt(InputStream in, OutputStream output) {
        return runCrypt(EncryptionMode.ENCRYPT, in, output);
    }

    /**
     * Encrypting the data then writing back to the files
     */
    @Override
    public boolean encrypt(String sourceFPath, String destFPath) {
        FileOutputStream fos = null;
        try {
            InputStream in = new FileInputStream(sourceFPath);
            byte[] data = ByteUtils.readBytes(in);
            in.close();
            // Same write rules as decrypt(String, String): an existing destination is not
            // overwritten, and the data is synced before close.
            byte[] encryptedData = mEnc.encrypt(data, BYTES_TO_ENCRYPT_V1);
            File nf = new File(destFPath);
            if (nf.createNewFile()) {
                fos = new FileOutputStream(nf);
                fos.write(encryptedData);
                fos.flush();
                fos.getFD().sync();
                fos.close();
            } else return false;
        } catch (IOException excp) {
            excp.printStackTrace();
            return false;
        } catch (ResultErrorException excp) {
            excp.printStackTrace();
            return false;
        } finally {
            IoUtils.closeSilently(fos);
        }
        return true;
    }

    /**
     * Runs encryption or decryption depending on the mode; the output stream is always closed.
     */
    private boolean runCrypt(EncryptionMode mode, InputStream in, OutputStream output) {
        try {
            byte[] data = ByteUtils.readBytes(in);
            // ENCRYPT uses mEnc.encrypt, and any other mode uses mEnc.decrypt.
            byte[] nData = mode == EncryptionMode.ENCRYPT ? mEnc.encrypt(data, BYTES_TO_ENCRYPT_V1)
                    : mEnc.decrypt(data, BYTES_TO_ENCRYPT_V1);
            output.write(nData);
            output.flush();
        } catch (IOException excp) {
            excp.printStackTrace();
            return false;
        } catch (ResultErrorException excp) {
            excp.printStackTrace();
            return false;
        } finally {
            // Output is closed even on failure, so callers must not write to it afterwards. The
            // input is not closed.
            IoUtils.closeSilently(output);
        }
        return true;
    }

    /**
     * Provides encrypt method to make this class with worker and do the File Format encryption
     *
     * @param outputFolder The image folder and also output folder
     * @param inputStream  Encrypting the data then writing back to the files
     * @return If returns true is succeed, otherwise is failed.
     */
    @Override
    public boolean encryptPicture(String outputFolder, InputStream inputStream) {
        OutputStream fos;
        try {
            // The new name is a UUID, so it does not depend on the picture's own name. The
            // thumbnail reuses it under .thumbs.
            String fnamenoext = FileUtils.getUUID();
            String destfpath = outputFolder + "/" + fnamenoext
                    + getExtension();
            String thumbfpath = outputFolder + "/.thumbs/" + fnamenoext
                    + getExtension();
            // The picture is read once: encrypt() consumes its stream, the thumbnail gets its own.
            byte[] picture = ByteUtils.readBytes(inputStream);
            fos = new FileOutputStream(destfpath);
            // encrypt closes fos through runCrypt. The thumbnail's result is ignored, so true is
            // returned once the main file is written.
            if (encrypt(new ByteArrayInputStream(picture), fos)) {
                createThumbnails(new ByteArrayInputStream(picture), new File(thumbfpath));
                return true;
            }
        } catch (Exception excp) {
            excp.printStackTrace();
        } catch (OutOfMemoryError oom) {
            // The picture and its encrypted copy are both held in memory, so a large picture can
            // throw OutOfMemoryError, which is caught and reported as false.
            oom.printStackTrace();
        }
        return false;
    }

    /**
     * Provides encrypt method to make this class with worker and do the File Format encryption
     *
     * @param outputFolder The image folder and also output folder
     * @param sourceFPath  Encrypting the data then writing back to the fails.
     * @return If returns true is succeed, otherwise is failed.
     */
    @Override
    public boolean encryptPicture(String outputFolder, String sourceFPath) {
        File f = new File(sourceFPath);
        String fileName = f.getName();
        String sourcefpath = f.getAbsolutePath();
        try {
            // The output name comes from getUniqueFileName over the folder, the source name and
            // the extension. The thumbnail uses the same name under .thumbs.
            String fnamenoext = FileUtils.getUniqueFileName(outputFolder, fileName, getExtension());
            String destfpath = outputFolder + "/" + fnamenoext
                    + getExtension();
            String thumbfpath = outputFolder + "/.thumbs/" + fnamenoext
                    + getExtension();
            if (encrypt(sourcefpath, destfpath)) {
                // The thumbnail is built from the plain source, so it must run before the source
                // is deleted. Its result is ignored.
                createThumbnails(f, thumbfpath);
                // The plain source is deleted only after the encrypted file has been written.
                f.delete();
                return true;
            }
        } catch (Exception excp) {
            excp.printStackTrace();
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        }
        return false;
    }
}
