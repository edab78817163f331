/*
 * File-level encryptor that moves a source file to its target path and then rewrites it in place
 * with the encryption version created by the subclass hook. encrypt and decrypt differ only in the
 * mode handed to runCipher. encryptPicture builds a unique target name in the output folder with
 * this type's extension and encrypts into it. Failures are reported as false rather than thrown.
 */
package encryption.base;

import android.content.Context;

import encryption.algorithm.IEncryptionVersion;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import ui.WindowDimensionAndColumnInfo;

public abstract class AbstractPictureEncryption2<T extends IEncryptionVersion> implements IBasePictureEncryption {

	protected T mEnc;
	private Context mContext;
	private WindowDimensionAndColumnInfo mWindowInfo;
	private boolean isTest = false;


	public AbstractPictureEncryption2(Context context) throws NoSuchPaddingException, NoSuchAlgorithmException {
		super();
		mWindowInfo = new WindowDimensionAndColumnInfo(context);
		mContext = context;
		mEnc = initializeEncryptionVersion(null);
		if (mEnc == null)
			throw new NullPointerException("Encryption must be initialized");
	}

	/**
	 * @param context
	 * @param password
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 */
	public AbstractPictureEncryption2(Context context, String password) throws NoSuchPaddingException,
			NoSuchAlgorithmException {
		super();
		mWindowInfo = new WindowDimensionAndColumnInfo(context);
		mContext = context;
		mEnc = initializeEncryptionVersion(password);
		if (mEnc == null)
			throw new NullPointerException("Encryption must be initialized");
	}

    /**
     * Called from both constructors with a null or given password; returning null makes
     * construction throw.
     */
    protected abstract T initializeEncryptionVersion(String key) throws NoSuchAlgorithmException, NoSuchPaddingException;

	/**
	 * Moves the source file to the target file and runs the cipher on it in place.
	 * On failure the file is moved back to the source path.
	 *
	 * @param mode
	 * @param sourceFile
	 * @param targetFile
	 * @return true if the cipher ran successfully
	 */
	private boolean runCipher(EncryptionMode mode, String sourceFile, String targetFile) {

		RandomAccessFile source = null;
		byte[] original = null;
		boolean isFileOkay = true;
		boolean isWriting = false;

		try {
			// The move comes first, so all later work happens on the target path. If the move
			// fails, nothing has changed and the method returns false.
			FileUtils.moveFile(new File(sourceFile), new File(targetFile));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		try {
			byte[] bytes = null;
			source = new RandomAccessFile(targetFile, "rw");
			source.seek(0);
			// The whole file is read into memory, and the length is cast to int for the array
			// size.
			original = new byte[(int) source.length()];
			source.readFully(original);
			// The copy keeps original intact for the rollback, since an algorithm such as the AES
			// one overwrites the array it receives.
			bytes = original.clone();
			bytes = mode.equals(EncryptionMode.ENCRYPT) ? mEnc.encrypt(bytes) : mEnc.decrypt(bytes);
			source.seek(0);
			// The flag is set just before writing, so the original bytes are rewritten only when
			// the file may already be partly overwritten.
			isWriting = true;
			// Writing from offset 0 over the same file leaves its length unchanged, because the
			// shown algorithms return as many bytes as they receive.
			source.write(bytes);
		} catch (Exception e) {
			isFileOkay = false;
			e.printStackTrace();
			if (isWriting) {
				try {
					source.seek(0);
					source.write(original);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		} finally {
			// On any failure the file is moved back to sourceFile, so the caller finds it where it
			// started.
			if (!isFileOkay) {
				try {
					FileUtils.moveFile(new File(targetFile), new File(sourceFile));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			IOUtils.closeQuietly(source);
		}

		return isFileOkay;
	}

	public void setAsTest() {
		isTest = true;
	}

	@Override
	public String getExtension() {
		return getFileExtension().extWithDot();
	}

	@Override
	public int getVersion() {
		return getFileExtension().getVersion();
	}

	@Override
	public boolean encrypt(String sourceFile, String targetFile) {
		return runCipher(EncryptionMode.ENCRYPT, sourceFile, targetFile);
	}

	@Override
	public boolean decrypt(String sourceFile, String targetFile) {
		return runCipher(EncryptionMode.DECRYPT, sourceFile, targetFile);
	}

	/**
	 * @param outputFolder - actual output folder
	 * @param image        - image to be encrypted
	 * @return - true if ok, false - otherwise
	 * Take the image from sourec and encrypt it to the outputFolder.
	 */
	public boolean encryptPicture(String outputFolder, String image) {
		String outputThumbFile = null;
		String encrypPicturePath = null;

		File imgFile = new File(image);

		String imoutputName = imgFile.getName();
		String absolutePathImage = imgFile.getAbsolutePath();
		String ext = getExtension();

		try {
			// The unique name is combined with the extension to form the encrypted file path
			// inside outputFolder.
			final String outputFileName = library.FileUtils.getUniqueFileName(outputFolder, imoutputName, ext);
			encrypPicturePath = outputFolder + "/" + outputFileName + ext;
			outputThumbFile = outputFolder + "/" + ".thumbs" + "/" + outputFileName + ext;
			// On success the encrypted picture sits at encrypPicturePath, since runCipher moved
			// and rewrote it there.
			if (encrypt(absolutePathImage, encrypPicturePath)) {
				imgFile.delete();
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {

			e.printStackTrace();
		} catch (OutOfMemoryError e) {

			e.printStackTrace();
		}
		return false;
	}

}
