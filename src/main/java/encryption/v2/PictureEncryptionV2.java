/*
 * Encrypts and decrypts whole pictures in memory through the EncryptionV2 instance the base class
 * keeps in mEnc, for both streams and file paths. Each operation reads the full input into a byte
 * array and passes it to mEnc with the fixed value 2048. The path-based runCrypt refuses to
 * overwrite an existing file, and the picture-level methods build on that. Encrypted pictures keep
 * an encrypted thumbnail with the same file name in a sibling ".thumbs" folder, so picture and
 * thumbnail are always created and deleted together.
 */
package encryption.v2;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.RequiresApi;

import com.obbemex.photoLocker.ResultErrorException;

import encryption.algorithm.EncryptionV2;
import encryption.base.AbstractPictureEncryption;
import encryption.base.EncryptionMode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import library.FileUtils;
import library.PictureUtils;

import org.apache.commons.io.IOUtils;

import storage.FolderSettings;
import storage.scopedstorage.saf.document.DocumentFileWrapper;

import util.ByteUtils;
import util.IoUtils;

public class PictureEncryptionV2 extends AbstractPictureEncryption<EncryptionV2> {

    public PictureEncryptionV2(Context context, String password) throws ResultErrorException {
        super(context, password);
    }

    public PictureEncryptionV2(Context context) throws ResultErrorException {
        super(context);
    }

    /**
     * Called by the base class with the password it was given, to build the EncryptionV2 that
     * becomes mEnc.
     */
    @Override
    protected EncryptionV2 initializeEncryptionVersion(String password) throws ResultErrorException {
        return new EncryptionV2(password);
    }

    @Override
    public boolean encrypt(InputStream input, OutputStream output) {
        return runCrypt(EncryptionMode.ENCRYPT, input, output);
    }

    @Override
    public boolean decrypt(InputStream input, OutputStream output) {
        return runCrypt(EncryptionMode.DECRYPT, input, output);
    }

    /**
     * Stream variant: the whole input is buffered before any byte is written, so nothing reaches
     * output if reading or the cipher fails. Only output is closed here; input stays open, which
     * encryptPicture relies on to reset and reread the same stream.
     */
    private boolean runCrypt(EncryptionMode encryptionMode, InputStream input, OutputStream output) {
        try {

            byte[] rawInput = ByteUtils.readBytes(input);

            byte[] processedData;

            if (encryptionMode == EncryptionMode.ENCRYPT) {
                // Both directions pass the same 2048, and every decrypt call in this class repeats
                // it.
                processedData = mEnc.encrypt(rawInput, 2048);
            } else {
                processedData = mEnc.decrypt(rawInput, 2048);
            }

            output.write(processedData);
            output.flush();

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (ResultErrorException e) {
            e.printStackTrace();
            return false;

        } finally {
            // Closes output on success and on failure alike, so callers must not write to it
            // afterwards.
            IoUtils.closeSilently(output);
        }

        // Reached only when neither catch returned false.
        return true;
    }

    /**
     * Path variant: reads the input file fully, then writes only to a newly created output file.
     * If the output path already exists, createNewFile returns false and the call fails without
     * touching that file.
     */
    private boolean runCrypt(EncryptionMode encryptionMode, String input, String output) {
        FileOutputStream outputStream = null;

        try {

            FileInputStream internalFileInputStream = new FileInputStream(input);
            byte[] rawInput = ByteUtils.readBytes(internalFileInputStream);
            internalFileInputStream.close();

            byte[] processedData;

            if (encryptionMode == EncryptionMode.ENCRYPT) {
                processedData = mEnc.encrypt(rawInput, 2048);
            } else {
                processedData = mEnc.decrypt(rawInput, 2048);
            }

            // write the processed bytes into the file, only if it did not exist yet
            File outFile = new File(output);

            // createNewFile both checks and creates in one step, so an existing file is never
            // truncated.
            if (outFile.createNewFile()) {
                outputStream = new FileOutputStream(outFile);
                outputStream.write(processedData);
                outputStream.flush();
                // Syncing forces the bytes to the storage device before close, so the file is
                // complete on disk once true is returned.
                outputStream.getFD().sync();
                outputStream.close();

                // Cleared after the explicit close so the finally block does not close the stream
                // a second time.
                outputStream = null;

            } else {
                return false;
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;

        } catch (ResultErrorException e) {
            e.printStackTrace();
            return false;

        } finally {
            // Closes the output only when the try block left it open, that is after a failed
            // write.
            IoUtils.closeSilently(outputStream);
        }

        return true;
    }

    @Override
    protected boolean createThumbnails(File picFile, File saveFile) {
        boolean result = false;

        try {
            FileInputStream picInputStream = new FileInputStream(picFile);
            byte[] rawInput = ByteUtils.readBytes(picInputStream);
            picInputStream.close();

            byte[] plainData = PictureUtils.convertThumbnails(rawInput, mWindowInfo);
            byte[] encrypted = mEnc.encrypt(plainData, 2048);

            FileUtils.writeToFile(saveFile, encrypted);

            result = true;

        } catch (IOException e) {
            e.printStackTrace();

        } catch (ResultErrorException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected boolean createThumbnails(InputStream picInputStream, File saveFile) {
        boolean result = false;

        try {
            byte[] rawInput = ByteUtils.readBytes(picInputStream);

            byte[] plainData = PictureUtils.convertThumbnails(rawInput, mWindowInfo);
            byte[] encrypted = mEnc.encrypt(plainData, 2048);

            FileUtils.writeToFile(saveFile, encrypted);

            result = true;

        } catch (IOException e) {
            e.printStackTrace();

        } catch (ResultErrorException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public boolean encrypt(String input, String output) {
        return runCrypt(EncryptionMode.ENCRYPT, input, output);
    }

    @Override
    public boolean decrypt(String input, String output) {
        return runCrypt(EncryptionMode.DECRYPT, input, output);
    }

    @Override
    public boolean createThumbnails(File picFile, String saveFile) {
        boolean result = false;

        try {
            FileInputStream picInputStream = new FileInputStream(picFile);
            byte[] rawInput = ByteUtils.readBytes(picInputStream);
            picInputStream.close();

            byte[] plainData = PictureUtils.convertThumbnails(rawInput, mWindowInfo);
            byte[] encrypted = mEnc.encrypt(plainData, 2048);

            FileUtils.writeToFile(saveFile, encrypted);

            result = true;

        } catch (IOException e) {
            e.printStackTrace();

        } catch (ResultErrorException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    @RequiresApi(api = 24)
    public boolean decryptPicture(final ContentResolver resolver,
                                  final DocumentFileWrapper currentHomeFolder,
                                  final File currentInternalHomeFolder,
                                  final String picture) {

        File picFile = new File(picture);
        String picFileName = picFile.getName();
        String picFileAbsolutePath = picFile.getAbsolutePath();

        //final de-encrypted picture name
        String fileNameWithoutExt = FileUtils.getFileNameWithoutExt(picFileName);

        //Thumnail File Path
        String thumbnailFileFullPath = picFile.getParent() + "/.thumbs/" + picFileName;

        //create file
        DocumentFileWrapper documentFile = currentHomeFolder.createFile(FolderSettings.MIME_JPEG, fileNameWithoutExt);
        // The temporary plain copy gets the same name as the new document; the path-based decrypt
        // fails if a file with that name is already present.
        String decryptPictureFullPath = currentInternalHomeFolder.getPath() + "/" + fileNameWithoutExt;

        // Only when the document was created and decryption wrote the temporary file are the
        // encrypted picture and its thumbnail deleted.
        if (documentFile.exists() && decrypt(picFileAbsolutePath, decryptPictureFullPath)) {
            //delete original picture
            picFile.delete();

            //delete thumbnail
            File thumbnailFileObj = new File(thumbnailFileFullPath);

            if (thumbnailFileObj.exists()) {
                thumbnailFileObj.delete();
            }

            try (OutputStream outputStream = resolver.openOutputStream(documentFile.getUri())) {
                // The result is that of the copy; an exception while opening or copying falls
                // through to the false at the end.
                return storage.FileUtils.copyFile(new FileInputStream(decryptPictureFullPath), outputStream);

            } catch (FileNotFoundException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                new File(decryptPictureFullPath).delete(); // the plain copy goes, so the next export of this name can be written
            }
        } else {
            documentFile.delete(); // nothing was decrypted into it
        }

        return false;
    }

    /**
     * Decrypts into the internal home folder, deletes the encrypted picture and its thumbnail,
     * then renames the output. Returns true once decryption succeeded, whatever the rename does.
     */
    @Override
    public boolean decryptPicture(final String currentInternalHomeFolder,
                                  final String picture) {

        File picFile = new File(picture);
        String picFileName = picFile.getName();
        String picFileAbsolutePath = picFile.getAbsolutePath();

        //final de-encrypted picture path
        String decryptPictureFullPath = currentInternalHomeFolder + "/" + picFileName;

        //Thumnail File Path
        String thumbnailFileFullPath = picFile.getParent() + "/.thumbs/" + picFileName;

        if (decrypt(picFileAbsolutePath, decryptPictureFullPath)) {

            //delete original picture
            picFile.delete();

            //delete thumbnail
            File thumbnailFileObj = new File(thumbnailFileFullPath);

            if (thumbnailFileObj.exists()) {
                thumbnailFileObj.delete();
            }

            //rename file
            File picFileObj = new File(decryptPictureFullPath);

            if (picFileObj.exists()) {
                // The new name comes from FileUtils.getFileNameWithoutExt and is made unique with
                // getUniqueFileName, so an existing file is not replaced.
                String newDecryptPictureFullPath = picFileObj.getParent() + "/" + FileUtils.getFileNameWithoutExt(picFileObj.getName());
                newDecryptPictureFullPath = FileUtils.getUniqueFileName(newDecryptPictureFullPath);

                picFileObj.renameTo(new File(newDecryptPictureFullPath));
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Encrypts a picture stream into a new UUID-named file and writes its encrypted thumbnail from
     * the same bytes. On any exception or OutOfMemoryError both output files are deleted and false
     * is returned.
     */
    @Override
    public boolean encryptPicture(String currentInternalHomeFolder, InputStream picInputStream) {
        File outputPictureObj = null;
        File outputPictureThumbnailObj = null;
        BufferedInputStream tempStream = null;

        String thumbFolder = currentInternalHomeFolder + "/.thumbs";

        try {
            //----------------------------------------------------------
            //Create Target File Path
            //----------------------------------------------------------
            String outputFileName = FileUtils.getUUIDFileName(getExtension());

            String encryptPictureFullPath = currentInternalHomeFolder + "/" + outputFileName;
            String encryptPictureThumbnailFullPath = thumbFolder + "/" + outputFileName;

            //----------------------------------
            //Create Thumbnail and Home Folders
            //----------------------------------
            FileUtils.ensureFolder(thumbFolder);
            // Both folders must exist before ensureFile creates the empty targets below.
            FileUtils.ensureFolder(currentInternalHomeFolder);

            //----------------------------------
            //Create Empty File
            //----------------------------------
            outputPictureObj = FileUtils.ensureFile(encryptPictureFullPath);
            // The stream variant of encrypt writes through a FileOutputStream rather than
            // createNewFile, so these pre-created empty files do not make it fail.
            outputPictureThumbnailObj = FileUtils.ensureFile(encryptPictureThumbnailFullPath);

            tempStream = new BufferedInputStream(picInputStream);
            // The mark covers the whole stream, so after encrypt has read everything, reset can
            // return to the first byte; the buffer keeps every byte read since the mark.
            tempStream.mark(Integer.MAX_VALUE);

            // The stream runCrypt closes this FileOutputStream but leaves tempStream open, which
            // the reset below needs.
            if (!encrypt(tempStream, new FileOutputStream(outputPictureObj))) {
                throw new Exception("Unable to encrypt picture");
            }

            //Reset stream
            if (tempStream.markSupported()) {
                // BufferedInputStream supports mark, so this reset always runs and the thumbnail
                // reads the same bytes as the encryption.
                tempStream.reset();
            }

            if (!createThumbnails(tempStream, outputPictureThumbnailObj)) {
                throw new Exception("Unable to create thumbnails");
            }

            return true;

        } catch (Exception | OutOfMemoryError ex) {
            ex.printStackTrace();

            if ((outputPictureThumbnailObj != null) && (outputPictureThumbnailObj.exists())) {
                outputPictureThumbnailObj.delete();
            }

            if ((outputPictureObj != null) && (outputPictureObj.exists())) {
                outputPictureObj.delete();
            }

        } finally {
            // The picture stream is closed here on every path, because neither encrypt nor
            // createThumbnails closes it.
            IOUtils.closeQuietly(tempStream);
        }

        return false;
    }

    /**
     * Encrypts a picture file in place of the original. The encrypted file and its thumbnail share
     * one unique core name, and the original is deleted only after the encrypted file has been
     * written.
     */
    @Override
    public boolean encryptPicture(String currentInternalHomeFolder, String picture) {
        File picFile = new File(picture);
        String picFileName = picFile.getName();
        String picFileAbsolutePath = picFile.getAbsolutePath();

        try {
            final String thumbFolder = currentInternalHomeFolder + "/.thumbs";

            // The core name is checked against the home folder together with the extension, so the
            // encrypted file name is free when runCrypt tries to create it.
            final String coreFileName = FileUtils.getUniqueFileName(currentInternalHomeFolder, picFileName, getExtension());

            // Generate encrypt picture
            final String encryptedPicture = currentInternalHomeFolder + "/" + coreFileName + getExtension();

            // Generate thumbnail picture
            final String thumbnailPicture = thumbFolder + "/" + coreFileName + getExtension();

            // Uses the path-based runCrypt, which fails rather than overwrites if encryptedPicture
            // already exists.
            if (encrypt(picFileAbsolutePath, encryptedPicture)) {

                // create thumbnail
                createThumbnails(picFile, thumbnailPicture);

                // delete the original pic
                picFile.delete();
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Identifies the file format this class writes and reads.
     */
    @Override
    public FileType getFileExtension() {
        return FileType.PL2;
    }

    /**
     * Decrypts one picture into targetFolder and returns the path of the plain file. The source
     * file is kept. A missing source or a failed decryption, including an existing file with that
     * name in the target folder, throws ResultErrorException.
     */
    @Override
    public String decryptPictureToFolder(String targetFolder, String path) throws ResultErrorException {
        File currentPicFileObjRef = new File(path);

        if (currentPicFileObjRef.exists()) {
            String fileName = currentPicFileObjRef.getName();
            String currentPicFullPath = currentPicFileObjRef.getAbsolutePath();
            String outputPictureFullPath = targetFolder + "/" + fileName;

            //decrypt image
            if (decrypt(currentPicFullPath, outputPictureFullPath)) {

                File outputFileObj = new File(outputPictureFullPath);

                if (outputFileObj.exists()) {
                    // The returned path is the renamed file, without the encrypted extension, made
                    // unique so an existing file there is not replaced.
                    String originPictureName = FileUtils.getFileNameWithoutExt(outputFileObj.getName());
                    outputPictureFullPath = FileUtils.getUniqueFileName(outputFileObj.getParent() + "/" + originPictureName);
                    outputFileObj.renameTo(new File(outputPictureFullPath));
                } else {
                    // Used only when the decrypted file is missing after a successful decrypt; the
                    // source path is returned instead.
                    outputPictureFullPath = currentPicFullPath;
                }

                return outputPictureFullPath;
            } else {
                throw new ResultErrorException();
            }

        } else {
            throw new ResultErrorException();
        }
    }

    @Override
    public byte[] getCryptedBytesFromFile(InputStream inputStream) throws ResultErrorException, IOException {
        byte[] inputBytes = ByteUtils.readBytes(inputStream);
        return mEnc.decrypt(inputBytes, 2048);
    }

    @Override
    public byte[] getCryptedBytesFromFile(String filePath) throws ResultErrorException, IOException {
        FileInputStream internalFileInputStream = new FileInputStream(filePath);
        byte[] inputBytes = ByteUtils.readBytes(internalFileInputStream);
        internalFileInputStream.close();
        return mEnc.decrypt(inputBytes, 2048);
    }

    @Override
    public Bitmap getDecryptedBitmap(InputStream inputStream) throws Exception {
        byte[] cryptedBytes = getDecryptedBitmapBytes(inputStream);
        // BitmapFactory returns null when the decrypted bytes are not a decodable image, so
        // callers must check for null.
        return BitmapFactory.decodeByteArray(cryptedBytes, 0, cryptedBytes.length);
    }

    @Override
    public Bitmap getDecryptedBitmap(String picPath) throws Exception {
        byte[] cryptedBytes = getDecryptedBitmapBytes(picPath);
        return BitmapFactory.decodeByteArray(cryptedBytes, 0, cryptedBytes.length);
    }

    @Override
    public byte[] getDecryptedBitmapBytes(String picPath) throws Exception {
        FileInputStream fileInputStream = new FileInputStream(picPath);

        byte[] byteArray = ByteUtils.readBytes(fileInputStream);
        fileInputStream.close();
        return mEnc.decrypt(byteArray, 2048);
    }

    @Override
    public byte[] getDecryptedBitmapBytes(InputStream inputStream) throws Exception {
        byte[] byteArray = ByteUtils.readBytes(inputStream);
        return mEnc.decrypt(byteArray, 2048);
    }
}
