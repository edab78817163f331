/*
 * Applies a repeating-key XOR, in which byte i of the input is combined with key byte i modulo the
 * key length. Encrypt and decrypt run the same loop, so applying either one twice with the same
 * key restores the input. For example, with a 4-byte key, input byte 9 uses key byte 1.
 */
package encryption.algorithm;

import android.annotation.TargetApi;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

@TargetApi(19)
public class XOREncryptionAlgorithm implements IEncryptionAlgorithm {

    public static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final String DEFAULT_KEY = "keyholder@mail.example";


    private byte[] mKeyBytes;

    /**
     * Initializes with DEFAULT_KEY
     */
    public XOREncryptionAlgorithm() {
        mKeyBytes = DEFAULT_KEY.getBytes(UTF_8);
    }


    /**
     * @param key
     * @throws NullPointerException if key is null
     */
    public XOREncryptionAlgorithm(String key) {

        // Rejecting null here means mKeyBytes is always set once construction succeeds.
        if (key == null) {
            throw new NullPointerException("Key cannot be null");
        } else {
            mKeyBytes = key.getBytes(UTF_8);
        }
    }


    @Override
    public byte[] decrypt(byte[] bytes) throws InvalidAlgorithmParameterException, InvalidKeyException, IOException {

        // Results go into a new array, so the caller's input is left unchanged.
        byte[] result = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            result[i] = (byte) (bytes[i] ^ mKeyBytes[i % mKeyBytes.length]);
        }
        return result;
    }

    @Override
    public byte[] encrypt(byte[] bytes) throws InvalidAlgorithmParameterException, InvalidKeyException, IOException {

        byte[] result = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            result[i] = (byte) (bytes[i] ^ mKeyBytes[i % mKeyBytes.length]);
        }
        return result;
    }
}
