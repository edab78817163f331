/*
 * Encrypts and decrypts text with the default-key XOR cipher, carrying the ciphertext as Base64
 * text.
 */
package encryption.algorithm;

import android.util.Base64;

import com.obbemex.photoLocker.ResultErrorException;

import encryption.base.IKeyEncryption;

public class KeyEncryptionV2 extends EncryptionV2 implements IKeyEncryption {

    public KeyEncryptionV2() throws ResultErrorException {
        super();
    }

    @Override
    public String decryptString(String str) {
        // Null or empty input gives null rather than an empty string.
        if (str == null || str.length() == 0) return null;
        // Decoding sits outside the try, so a malformed Base64 exception reaches the caller
        // instead of becoming null.
        byte[] bytes = Base64.decode(str, Base64.DEFAULT);
        try {
            bytes = decrypt(bytes);
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String encryptString(String str) {
        if (str == null || str.length() == 0) return null;
        try {
            // The UTF-8 bytes are XORed one for one, so the ciphertext is as long as the encoded
            // text.
            byte[] encryptedBytes = encrypt(str.getBytes("UTF-8"));
            return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
