/*
 * Derives the file-encryption key from a stored secret. getEncryptionKey reads the SECRET_KEY
 * preference, decrypts it with KeyEncryption and hashes the result through generateKey, and
 * setupEncryptionKey stores that key in Common.SECRET_KEY.
 */
package encryption.v1;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obbemex.photoLocker.Common;
import com.obbemex.photoLocker.ResultErrorException;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import library.Arrays2;
import library.Base64;

public class EncryptionUtils {
	
	private static final String password = "PASSWORD_PLACEHOLDER";
	private static final String Salt = "ACME_SOFT";

	public EncryptionUtils() {
		
	}
	

	public static String generateKey(String secretPassword) throws ResultErrorException {
    	MessageDigest md;
		try {
			md = MessageDigest.getInstance("SHA-1");
			
			String pass = Salt + secretPassword + password;
			byte[] passBytes = pass.getBytes("UTF-8");
			
			// SHA-1 gives a 20-byte digest, which Arrays2.copyOf is asked to reduce to 16 bytes.
			// Nothing random enters, so a given secretPassword always yields the same key.
			byte[] digest = md.digest(passBytes);
			byte[] resized = Arrays2.copyOf(digest, 16);			
			
			return Base64.encodeToString(resized, false);
						
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		throw new ResultErrorException();			
    }

	// Get the stored Encryption Key
	public static String getEncryptionKey(Context context) throws NoSuchPaddingException,
			NoSuchAlgorithmException, ResultErrorException {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String key = preferences.getString("SECRET_KEY", null);
        if(key == null){
            throw new ResultErrorException("Unable to get Encryption Key");
        }
		KeyEncryption ker = new KeyEncryption();
		key = ker.decryptString(key);
		return generateKey(key);
	}

	/**
	 * Returns false instead of throwing when the preference is missing or any step fails, and in
	 * that case Common.SECRET_KEY is left unchanged.
	 */
	public static boolean setupEncryptionKey(Context context){
		try {
			Common.SECRET_KEY = getEncryptionKey(context);
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
}
