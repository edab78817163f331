/*
 * Transforms data with AES in CTR mode, using a fixed IV and a key that setKey must install first,
 * because every method calls cipher.init with the key field. Only the first BYTES_TO_ENCRYPT bytes
 * of a file or array pass through the cipher, and the rest are copied unchanged. crypt writes the
 * result of getCryptedBytesFromFile to a new file, while the string methods go through Base64. All
 * methods share and re-initialise the one cipher field.
 */
package encryption.v1;

import android.util.Base64;

import com.obbemex.photoLocker.ResultErrorException;

import encryption.base.IKeyEncryption;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;

import util.IoUtils;

public class Encryption implements IKeyEncryption {
	
	/**
	 * Length of the leading slice that is transformed: for a 5000-byte input the first 2048 bytes
	 * go through the cipher and the remaining 2952 are copied as they are.
	 */
	public final static int BYTES_TO_ENCRYPT = 2048;		
	private static final String password = "PASSWORD_PLACEHOLDER";
	private static final String Salt = "ACME_SOFT";
	private static final String iv = "fedcba9876543210";
	private static final String ENCRYPT_MODE = "AES/CTR/NoPadding";
    
    
    private SecretKey key;
    private Cipher cipher;
    private IvParameterSpec ivspec;
    
    public Encryption() throws NoSuchAlgorithmException, NoSuchPaddingException {

    	cipher = Cipher.getInstance(ENCRYPT_MODE);
    	ivspec = new IvParameterSpec(iv.getBytes());		
    }         
    
    public void crypt(String sourceFilePath, String destinationFilePath, 
    		int encryptMode) throws InvalidAlgorithmParameterException, InvalidKeyException, 
    								ResultErrorException, IOException {
    	FileOutputStream fos = null;
    	try {
        	// getCryptedBytesFromFile replaces this init with a DECRYPT_MODE init. In CTR both
        	// modes XOR the same keystream, so the output does not depend on encryptMode.
        	cipher.init(encryptMode, key, ivspec);
        	byte [] bytes = getCryptedBytesFromFile(sourceFilePath);
            // Create a new file and write the crypted bytes to it.
            File file = new File(destinationFilePath);
            
            // createNewFile returns false when the destination already exists, so crypt refuses to
            // overwrite it and reports a ResultErrorException.
            if(!file.createNewFile()){
            	throw new ResultErrorException("Unable to create a new file");
            }
            
            fos = new FileOutputStream(file);
            fos.write(bytes);
            fos.flush();
            // sync forces the written bytes onto the storage device before the stream is closed.
            fos.getFD().sync();
            fos.close();            
    	} finally {
    		IoUtils.closeSilently(fos);
    	}   	

    }

	@Override
	public String decryptString(String str) throws ResultErrorException {
		if(str == null || str.length() == 0) {
			throw new ResultErrorException();
		}
		
		byte[] dec = Base64.decode(str, 0);
        byte[] utf8;
        
        try {
			cipher.init(Cipher.DECRYPT_MODE, key, ivspec);
			utf8 = cipher.doFinal(dec);
			return new String(utf8, "UTF-8");
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new ResultErrorException();
		}	       
	}

	@Override
	public String encryptString(String str) throws ResultErrorException {
		if(str == null || str.length() == 0) {
			throw new ResultErrorException();
		}
		
        byte[] utf8;        
        byte[] enc;
        
        try {
			cipher.init(Cipher.ENCRYPT_MODE, key, ivspec);
			utf8 = str.getBytes("UTF-8");			
			// With no padding the ciphertext is as long as the UTF-8 input: "abc" gives 3 bytes,
			// which Base64 turns into 4 characters.
			enc = cipher.doFinal(utf8);
			
			return Base64.encodeToString(enc, 0);
        
		} catch (Exception e) {
			e.printStackTrace();
			throw new ResultErrorException();
		} 
	}

	public synchronized byte[] getCryptedBytesFromFile(String imagePath) throws OutOfMemoryError, ResultErrorException {    
		InputStream is = null;
		RandomAccessFile raf = null;

		try {
			// DECRYPT_MODE here and ENCRYPT_MODE in getEncryptedBytesFromByte apply the same CTR
			// transform, so bytes produced by one are restored by the other under the same key and
			// IV.
			cipher.init(Cipher.DECRYPT_MODE, key, ivspec);
			raf = new RandomAccessFile(imagePath, "r");

			int i = (int) raf.length();
			byte[] buffer = new byte[i];
			raf.read(buffer);
			raf.close();


			// The whole file is held in memory, hence the declared OutOfMemoryError. For a
			// 1000-byte file all 1000 bytes are transformed and otherBytes is 0, and an empty file
			// yields an empty array.
			int bytesToEncrypt = Math.min(buffer.length, BYTES_TO_ENCRYPT);
			int otherBytes = Math.max(buffer.length - bytesToEncrypt, 0);

			byte[] bytesEncrypted = new byte[bytesToEncrypt];
			byte[] finalEncrypted = new byte[buffer.length];

			System.arraycopy(buffer, 0, bytesEncrypted, 0, bytesToEncrypt);
			if (otherBytes > 0) {
				System.arraycopy(buffer, bytesToEncrypt, finalEncrypted, bytesToEncrypt, otherBytes);
			}

			is = new CipherInputStream(
					new ByteArrayInputStream(bytesEncrypted), cipher);
			int pos = 0;
			// read may return fewer bytes than requested, so the loop keeps filling bytesEncrypted
			// in place until bytesToEncrypt bytes arrive or the stream ends.
			while (pos < bytesToEncrypt) {
				int read = is.read(bytesEncrypted, pos, bytesToEncrypt - pos);
				if (read < 0) {
					break;
				}
				pos += read;
			}
			is.close();

			System.arraycopy(bytesEncrypted, 0, finalEncrypted, 0, bytesToEncrypt);

			return finalEncrypted;

		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(raf);
			IOUtils.closeQuietly(is);
		}
		throw new ResultErrorException();
	}

	/**
	 * Mirrors getCryptedBytesFromFile for an in-memory array. The caller's array is only read, and
	 * a null array throws NullPointerException at bytes.length.
	 */
	public synchronized byte[] getEncryptedBytesFromByte(byte[] bytes) throws ResultErrorException {
		InputStream is = null;
		try {
			cipher.init(Cipher.ENCRYPT_MODE, key, ivspec);

			int bytesToEncrypt = Math.min(bytes.length, BYTES_TO_ENCRYPT);
			int otherBytes = Math.max(bytes.length - bytesToEncrypt, 0);

			byte[] bytesEncrypted = new byte[bytesToEncrypt];
			byte[] finalEncrypted = new byte[bytes.length];

			System.arraycopy(bytes, 0, bytesEncrypted, 0, bytesToEncrypt);
			if (otherBytes > 0) {
				System.arraycopy(bytes, bytesToEncrypt, finalEncrypted, bytesToEncrypt, otherBytes);
			}

			is = new CipherInputStream(
					new ByteArrayInputStream(bytesEncrypted), cipher);
			int pos = 0;
			while (pos < bytesToEncrypt) {
				int read = is.read(bytesEncrypted, pos, bytesToEncrypt - pos);
				if (read < 0) {
					break;
				}
				pos += read;
			}
			is.close();
			System.arraycopy(bytesEncrypted, 0, finalEncrypted, 0, bytesToEncrypt);
			return finalEncrypted;
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(is);
		}
		throw new ResultErrorException();
	}

    /**
     * Decodes Base64 key text, such as the output of EncryptionUtils.generateKey, into the raw key
     * bytes the cipher uses.
     */
    public void setKey(String encryptionKey) {
        key = new SecretKeySpec(library.Base64.decode(encryptionKey), ENCRYPT_MODE);
    }
}
