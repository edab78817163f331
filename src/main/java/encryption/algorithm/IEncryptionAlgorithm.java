package encryption.algorithm;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

/**
 * Basic interface for encryption
 * <p/>
 * Each encryption class should implement this interface encrypt,decrypt
 */
public interface IEncryptionAlgorithm {

    /**
     * Encrypts bytes
     *
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws IOException
     */
    byte[] encrypt(byte[] bytes) throws InvalidAlgorithmParameterException, InvalidKeyException, IOException;

    /**
     * Decrypts bytes
     *
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws IOException
     */
    byte[] decrypt(byte[] bytes) throws InvalidAlgorithmParameterException, InvalidKeyException, IOException;
}
