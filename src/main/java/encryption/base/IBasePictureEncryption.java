package encryption.base;

import android.content.ContentResolver;
import android.graphics.Bitmap;

import com.obbemex.photoLocker.ResultErrorException;

import encryption.algorithm.IEncryptionVersion;
import encryption.v2.FileType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import storage.scopedstorage.saf.document.DocumentFileWrapper;

public interface IBasePictureEncryption {

	IEncryptionVersion getEncryption();

	String getExtension();

	FileType getFileExtension();

	int getVersion();


	boolean encrypt(String sourceFile, String targetFile);

	/**
	 * This method takes input stream that is already encrypted
	 *
	 * @param outputFolder   output folder
	 * @param decryptedImage -encrypted image input stream
	 * @return true if operation completed successfully
	 */
	boolean encryptPicture(String outputFolder, InputStream decryptedImage);

	/**
	 * @param outputFolder - output folder
	 * @param image        - decrypted image
	 * @return true if operation completed successfully
	 */
	boolean encryptPicture(String outputFolder, String image);

	boolean decrypt(String sourceFile, String targetFile);

	/**
	 * @param image - image to be decrypted
	 * @param decryptToFolder - decrypt it to this folder
	 * @return - boolean
	 */
	boolean decryptPicture(String decryptToFolder, String image);

	/**
	 * @param cr              -content resolver
	 * @param outputFolder    -folder the decrypted file is saved in
	 * @param tempFolder      - folder for the temporary decrypted copy
	 * @param encFile         - encrypted file
	 * @return - true if all goes successful
	 */
	boolean decryptPicture(ContentResolver cr, DocumentFileWrapper outputFolder, File tempFolder, String encFile);

	/**
	 * Accepts the encrypted image and decrypt it too.
	 * 
	 * @param filePath
	 *            - encrypted file
	 * @param whereToDecrypt
	 *            - dir where the decrypted file to be saved
	 * @return - decrypted file
	 */
	String decryptPictureToFolder(String whereToDecrypt, String filePath) throws ResultErrorException;

	boolean encrypt(InputStream input, OutputStream output);

	boolean decrypt(InputStream input, OutputStream output);

	/**
	 * @param filepath
	 *            - filepath of encrypted file
	 * @return - decrypted byte array
	 * @throws IOException
	 * @throws ResultErrorException
	 */
	byte[] getCryptedBytesFromFile(String filepath) throws ResultErrorException, IOException;

	/**
	 * @param fileInputStream
	 *            -input stream of encrypted inputStream
	 * @return - decrypted byte array
	 * @throws IOException
	 * @throws ResultErrorException
	 */
	byte[] getCryptedBytesFromFile(InputStream fileInputStream) throws ResultErrorException, IOException;

	byte[] getDecryptedBitmapBytes(InputStream encryptedBitStream) throws Exception;

	byte[] getDecryptedBitmapBytes(String filepath) throws Exception;

	Bitmap getDecryptedBitmap(InputStream encryptedBitStream) throws Exception;

	Bitmap getDecryptedBitmap(String filepath) throws Exception;

}
