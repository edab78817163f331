package encryption.algorithm;

import com.obbemex.photoLocker.ResultErrorException;

/**
 * Basic abstract implementation for encryption
 * each encryption class which uses different encryption algorithm
 * should extends this and implement specific encryption method
 */
public interface IEncryptionVersion {


    /**
     * Decrypts bytes
     *
     * @throws ResultErrorException
     */
    byte[] decrypt(byte[] bytes) throws ResultErrorException;


    /**
     * Decrypt bytes with defined amount of bytesToDecrypt
     *
     * @param bytesToDecrypt
     * @throws ResultErrorException
     */
    byte[] decrypt(byte[] bytes, int bytesToDecrypt) throws ResultErrorException;


    /**
     * Encrypts bytes
     *
     * @throws ResultErrorException
     */
    byte[] encrypt(byte[] bytes) throws ResultErrorException;

    /**
     * Encrypt bytes with defined amount of bytesToEncrypt
     *
     * @param bytesToEncrypt
     * @throws ResultErrorException
     */
    byte[] encrypt(byte[] bytes, int bytesToEncrypt) throws ResultErrorException;

}
