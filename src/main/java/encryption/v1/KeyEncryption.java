/*
 * Encrypts and decrypts short strings with AES in CTR mode through the provider named BC, using a
 * key derived only from class constants. Both constructors obtain the cipher and IV first, then
 * derive and install the key, so every instance holds the same key. Unlike Encryption, failures
 * here return null instead of throwing.
 */
package encryption.v1;

import android.util.Log;

import encryption.base.IKeyEncryption;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import library.Arrays2;
import library.Base64;

public class KeyEncryption implements IKeyEncryption {
	
	private static final String password = "KEY_PASSWORD_PLACEHOLDER";
	private static final String Salt = "ACME_SOFT";
	public static final String userEmail = "contact@acme.example";
	private static final String iv = "fedcbwad98188383";

    private static final String PROVIDER = "BC";
	private static final String ENCRYPT_MODE = "AES/CTR/NoPadding";
    
    private SecretKey key;
    private Cipher cipher;
    private IvParameterSpec ivspec;
    
    public KeyEncryption() throws NoSuchAlgorithmException, NoSuchPaddingException {
    	try {
			// NoSuchProviderException is rethrown as NoSuchAlgorithmException, so the constructors
			// declare only two exception types.
			cipher = Cipher.getInstance(ENCRYPT_MODE, PROVIDER);
			ivspec = new IvParameterSpec(iv.getBytes());
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
			throw new NoSuchAlgorithmException(e);
		}
    	String key = generateKey();
    	setKey(key);
    }
    
	public KeyEncryption(String providerName) throws NoSuchAlgorithmException, NoSuchPaddingException {
		try {
			cipher = Cipher.getInstance(ENCRYPT_MODE, providerName);
			ivspec = new IvParameterSpec(iv.getBytes());
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
			throw new NoSuchAlgorithmException(e);
		}
		String key = generateKey();
		setKey(key);
	}

	private String generateKey() {
		byte[] resized = null;
		MessageDigest md = null;
		try {
			// The input comes entirely from constants, so the SHA-1 digest and the 16-byte key
			// taken from it are identical on every run.
			String pass = Salt + userEmail + password;

			byte[] passwordBytes = null;
			passwordBytes = pass.getBytes("UTF-8");

            md = MessageDigest.getInstance("SHA-1");
            Log.d("ENC", md.getProvider().getName());

            byte digestOfPassword[] = md.digest(passwordBytes);
            resized = Arrays2.copyOf(digestOfPassword, 16);
        } catch (Exception e) {
			e.printStackTrace();
		}

		return Base64.encodeToString(resized, false);
	}   

	private void setKey(String encryptionKey) {
        key = new SecretKeySpec(Base64.decode(encryptionKey), ENCRYPT_MODE);
    }
	

	@Override
	public String decryptString(String str) {
		if(str == null || str.length() == 0) {
			// Null or empty input, like any later decoding or cipher failure, returns null.
			// EncryptionUtils.getEncryptionKey passes that null on rather than receiving an
			// exception.
			return null;
		}
		
		byte[] dec = android.util.Base64.decode(str, 0);
        byte[] utf8;
        
        try {
			// Each call re-initialises the cipher and restarts the counter at the IV, so
			// decryptString reverses encryptString only for a whole string encrypted in one call.
			cipher.init(Cipher.DECRYPT_MODE, key, ivspec);
			utf8 = cipher.doFinal(dec);
			return new String(utf8, "UTF-8");
			
		} catch (Exception e) {
			return null;
		}	       
	}

	@Override
	public String encryptString(String str) {
		if(str == null || str.length() == 0) {
			return null;
		}
		
        byte[] utf8;        
        byte[] enc;
        
        try {
			cipher.init(Cipher.ENCRYPT_MODE, key, ivspec);
			utf8 = str.getBytes("UTF-8");			
			enc = cipher.doFinal(utf8);
			
			return android.util.Base64.encodeToString(enc, 0); 

        
		} catch (Exception e) {
			e.printStackTrace();
		} 
        	
		return null;
	}
	
    /**
     * Returns the installed key in the same Base64 form that generateKey produced.
     */
    public String getKeyInString() {
        return Base64.encodeToString(key.getEncoded(), false);
    }
}
