package encryption.algorithm;

import com.obbemex.photoLocker.ResultErrorException;

import encryption.base.EncryptionMode;

/**
 * Base class for all encryption algorithm
 *
 * @param <T>
 */
public abstract class AbstractEncryptionVersion<T extends IEncryptionAlgorithm> implements IEncryptionVersion {

    private T mEnc;

    /**
     * @param key the key passed to the encryption algorithm
     * @throws ResultErrorException
     */
    public AbstractEncryptionVersion(String key) throws ResultErrorException {
        mEnc = initializeEncryptionAlgorithm(key);
    }

    /**
     * Initialize without a key
     *
     * @throws ResultErrorException
     */
    public AbstractEncryptionVersion() throws ResultErrorException {
        // Initialize with null
        mEnc = initializeEncryptionAlgorithm(null);
    }

    protected T getEncryption() {
        return mEnc;
    }

    private byte[] runCipher(EncryptionMode encryptMode, byte[] totalArrays, int bytesToEncrypt) throws ResultErrorException {

        byte[] toEncryptArray = new byte[Math.min(totalArrays.length, bytesToEncrypt)];
        byte[] needNoDecryption = new byte[Math.max((totalArrays.length - bytesToEncrypt), 0)];

        byte[] resultArray = new byte[totalArrays.length];

        System.arraycopy(totalArrays, 0, toEncryptArray, 0, toEncryptArray.length); // Bytes to be processed

        if (needNoDecryption.length > 0)
            System.arraycopy(totalArrays, toEncryptArray.length, resultArray, toEncryptArray.length, needNoDecryption.length);

        // Run the cipher
        toEncryptArray = encryptMode.equals(EncryptionMode.ENCRYPT)
                ? encrypt(toEncryptArray) : decrypt(toEncryptArray);

        System.arraycopy(toEncryptArray, 0, resultArray, 0, toEncryptArray.length); // Put processed bytes in front

        return resultArray;
    }

    @Override
    public byte[] decrypt(byte[] bytes) throws ResultErrorException {
        try {
            return mEnc.decrypt(bytes);
        } catch (Exception e) {
            throw new ResultErrorException(e);
        }
    }

    @Override
    public byte[] encrypt(byte[] bytes) throws ResultErrorException {
        try {
            return mEnc.encrypt(bytes);
        } catch (Exception e) {
            throw new ResultErrorException(e);
        }
    }

    /**
     * @param bytes
     * @param bytesToDecrypt
     * @return array with decrypted data
     * @throws ResultErrorException
     */
    @Override
    public byte[] decrypt(byte[] bytes, int bytesToDecrypt) throws ResultErrorException {
        return runCipher(EncryptionMode.DECRYPT, bytes, bytesToDecrypt);
    }

    /**
     * @param bytes
     * @param bytesToEncrypt
     * @return array with encrypted data
     * @throws ResultErrorException
     */
    @Override
    public byte[] encrypt(byte[] bytes, int bytesToEncrypt) throws ResultErrorException {
        return runCipher(EncryptionMode.ENCRYPT, bytes, bytesToEncrypt);
    }


    protected abstract T initializeEncryptionAlgorithm(String key) throws ResultErrorException;


}
