/*
 * Runs AES in counter mode without padding over byte arrays. Each call streams the input through a
 * CipherInputStream and writes the output back into the caller's array, which it then returns. The
 * cipher, key and IV live in fields and are re-initialized on every call. The no-argument
 * constructor leaves the key unset until setKey runs.
 */
package encryption.algorithm;

import encryption.base.IEConstants;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import library.Base64;

import org.apache.commons.io.IOUtils;

public class AESEncryptionAlgorithm implements IEncryptionAlgorithm, IEConstants {

    private Cipher mCipher;
    private SecretKeySpec mKey;

    /**
     * Initialize vector specification for 16 bytes data
     */
    private IvParameterSpec mIvSpec = new IvParameterSpec(IV.getBytes());


    public AESEncryptionAlgorithm(String key) throws NoSuchPaddingException, NoSuchAlgorithmException {
        super();
        // ENCRYPT_MODE holds the transformation string, so this is AES/CTR/NoPadding, and the
        // output length always equals the input length.
        mCipher = Cipher.getInstance(ENCRYPT_MODE);
        setKey(key);
    }

    public AESEncryptionAlgorithm() throws NoSuchPaddingException, NoSuchAlgorithmException {
        super();
        mCipher = Cipher.getInstance(ENCRYPT_MODE);
    }

    @Override
    public byte[] decrypt(byte[] bytes) throws InvalidAlgorithmParameterException, InvalidKeyException, IOException {

        CipherInputStream input = null;
        try {
            // Each init resets the counter to the shared IV, so data produced by encryptReal under
            // the same key comes back unchanged.
            mCipher.init(Cipher.DECRYPT_MODE, mKey, mIvSpec);
            input = new CipherInputStream(new ByteArrayInputStream(bytes), mCipher);
            // read may return fewer bytes than asked, so the loop keeps filling from offset i
            // until the array is full or read returns -1.
            for (int i = 0; i < bytes.length; ) {
                int amountRead = input.read(bytes, i, bytes.length - i);
                if (amountRead < 0)
                    break;
                i += amountRead;
            }
            // Clearing the reference after close turns the finally block into a no-op on success;
            // on an exception it closes the stream quietly instead.
            input.close();
            input = null;

            return bytes;
        } finally {
            IOUtils.closeQuietly(input);
        }
    }

    @Override
    public byte[] encrypt(byte[] bytes) throws InvalidAlgorithmParameterException, InvalidKeyException, IOException {

        CipherInputStream input = null;
        try {

            // In CTR mode the cipher XORs the same keystream whichever mode init receives, so the
            // output equals encryptReal's for the same key and input.
            mCipher.init(Cipher.DECRYPT_MODE, mKey, mIvSpec);
            input = new CipherInputStream(new ByteArrayInputStream(bytes), mCipher);

            for (int i = 0; i < bytes.length; ) {
                int amountRead = input.read(bytes, i, bytes.length - i);
                if (amountRead < 0)
                    break;
                i += amountRead;
            }
            input.close();
            input = null;

            return bytes;
        } finally {
            IOUtils.closeQuietly(input);
        }
    }

    public byte[] encryptReal(byte[] bytes) throws InvalidAlgorithmParameterException, InvalidKeyException, IOException {

        CipherInputStream input = null;
        try {
            mCipher.init(Cipher.ENCRYPT_MODE, mKey, mIvSpec);
            input = new CipherInputStream(new ByteArrayInputStream(bytes), mCipher);
            for (int i = 0; i < bytes.length; ) {
                int amountRead = input.read(bytes, i, bytes.length - i);
                if (amountRead < 0)
                    break;
                i += amountRead;
            }
            input.close();
            input = null;
        } finally {
            IOUtils.closeQuietly(input);
        }
        return bytes;
    }

    public void setKey(String key) {
        // The Base64 text is decoded into raw key bytes. AES accepts only 16, 24 or 32 of them
        // when the cipher is initialized.
        mKey = new SecretKeySpec(Base64.decode(key), ENCRYPT_MODE);
    }

}
