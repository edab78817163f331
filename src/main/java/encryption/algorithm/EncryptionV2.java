/*
 * Binds the XOR algorithm to the versioned encrypt/decrypt wrapper, keyed by a built-in default
 * string unless a password is supplied.
 */
package encryption.algorithm;

import com.obbemex.photoLocker.ResultErrorException;

public class EncryptionV2 extends AbstractEncryptionVersion<XOREncryptionAlgorithm> {

    private static final String KEY = "keyholder@mail.example";

    /**
     * Initialize with default key
     *
     * @throws ResultErrorException
     */
    public EncryptionV2() throws ResultErrorException {
        super(KEY);
    }

    /**
     * Initialize with custom p Key
     *
     * @throws ResultErrorException
     */
    public EncryptionV2(String password) throws ResultErrorException {
        // A null password falls back to KEY, because the XOR constructor throws
        // NullPointerException on a null key.
        super(password == null ? KEY : password);
    }

    @Override
    protected XOREncryptionAlgorithm initializeEncryptionAlgorithm(String key) throws ResultErrorException {
        return new XOREncryptionAlgorithm(key);
    }

}
