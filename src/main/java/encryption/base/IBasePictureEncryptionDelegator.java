package encryption.base;

import android.content.ContentResolver;
import android.graphics.Bitmap;

import com.obbemex.photoLocker.ResultErrorException;

import encryption.v2.FileType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import storage.scopedstorage.saf.document.DocumentFileWrapper;

public interface IBasePictureEncryptionDelegator {

	/**
	 * @param fileType   - file type
	 * @param sourceFile - source file
	 * @param targetFile -target file
	 * @return true if encryption goes ok
	 */
	boolean encryptFile(FileType fileType, String sourceFile, String targetFile);


	/**
	 * @param outputFolder
	 *            - actual output folder
	 * @param inputStream
	 *            - encrypted input stream
	 * @return - true if ok, false - otherwise - Take the image from source and
	 *         encrypt it to the outputFolder.
	 */
	boolean encryptPicture(String outputFolder, InputStream inputStream);

	/**
	 * @param outputFolder
	 *            - actual output folder
	 * @param image
	 *            - image to be encrypted
	 * @return - true if ok, false - otherwise - Take the image from source and
	 *         encrypt it to the outputFolder.
	 */
	boolean encryptPicture(String outputFolder, String image);

	/**
	 * @param sourceFile - source file
	 * @param targetFile -target file
	 * @return true if encryption goes ok
	 */
	boolean decryptFile(String sourceFile, String targetFile);

	/**
	 * @param cr             -content resolver
	 * @param outputFolder   -folder the decrypted file is saved in
	 * @param tempFolder     - folder for the temporary decrypted copy
	 * @param encFile        - encrypted file
	 * @return - true if all goes successful
	 * @throws IllegalArgumentException -
	 *             throw if any of the source or target files are null
	 */
	boolean decryptPicture(ContentResolver cr, DocumentFileWrapper outputFolder, File tempFolder, String encFile)
			throws IllegalArgumentException;

	/**
	 * @param image-
	 *            image to be decrypted
	 * @param decryptToFolder
	 *            -folder where to save decrypted image
	 * @return - boolean
	 * @throws IllegalArgumentException
	 *             if some arguments are null
	 */
	boolean decryptPicture(String decryptToFolder, String image) throws IllegalArgumentException;

	/**
	 * Accepts the encrypted image and decrypts it to dir specified by
	 * decryptToDir
	 * 
	 * @param encFilePath
	 *            - encrypted file
	 * @return - decrypted file
	 */
	String decryptPictureToFolder(String decryptToDir, String encFilePath) throws ResultErrorException;

	/**
	 * @param filepath
	 *            - filepath of encrypted file
	 * @throws ResultErrorException
	 * @throws IOException
	 * @return - decrypted byte array
	 */
	byte[] getCryptedBytesFromFile(String filepath) throws IOException, ResultErrorException;

	/**
	 * 
	 * @param encFilePath
	 *            -path of encrypted file
	 * @return raw UN ENCRYPTED byte array - not scaled
	 * @throws Exception
	 */
	byte[] getDecryptedBitmapBytes(String encFilePath) throws Exception;

	/**
	 * @param encFilePath
	 *            -file path
	 * @return - Bitmap of encrypted file
	 * @throws Exception
	 */
	Bitmap getDecryptedBitmap(String encFilePath) throws Exception;

}
