package encryption.algorithm;

import com.obbemex.photoLocker.ResultErrorException;

public class EncryptionV1 extends AbstractEncryptionVersion<AESEncryptionAlgorithm> {


    public EncryptionV1(String key) throws ResultErrorException {
        super(key);
    }


    /**
     * If bytes to encrypt is smaller then original bytes
     * it will copy bytes to be encrypted with only real size and return
     * new array with original size
     *
     * @param bytes          total bytes of file
     * @param bytesToEncrypt bytes to be encrypted
     * @return array with encrypted data
     * @throws ResultErrorException
     */

    public byte[] encryptReal(byte[] bytes, int bytesToEncrypt) throws ResultErrorException {
        byte[] toEncryptArray = new byte[Math.min(bytes.length, bytesToEncrypt)];
        byte[] needNoDecryption = new byte[Math.max((bytes.length - bytesToEncrypt), 0)];
        byte[] resultArray = new byte[bytes.length];

        System.arraycopy(bytes, 0, toEncryptArray, 0, toEncryptArray.length); // Bytes to be encrypted

        if (needNoDecryption.length > 0)
            System.arraycopy(bytes, toEncryptArray.length, resultArray, toEncryptArray.length, needNoDecryption.length);

        // Start encryption
        toEncryptArray = encryptThumbnails(toEncryptArray);
        System.arraycopy(toEncryptArray, 0, resultArray, 0, toEncryptArray.length); // Put encrypted bytes in front
        return resultArray;
    }

    protected AESEncryptionAlgorithm initializeEncryptionAlgorithm(String key) throws ResultErrorException {
        try {
            return new AESEncryptionAlgorithm(key);
        } catch (Exception e) {
            throw new ResultErrorException(e);
        }
    }

    public byte[] encryptThumbnails(byte[] bytes, int bytesToEncrypt) throws ResultErrorException {

        byte[] toEncryptArray = new byte[Math.min(bytes.length, bytesToEncrypt)];
        byte[] needNoDecryption = new byte[Math.max((bytes.length - bytesToEncrypt), 0)];

        byte[] resultArray = new byte[bytes.length];

        System.arraycopy(bytes, 0, toEncryptArray, 0, toEncryptArray.length); // Bytes to be encrypted

        if (needNoDecryption.length > 0)
            System.arraycopy(bytes, toEncryptArray.length, resultArray, toEncryptArray.length, needNoDecryption.length);

        // Start encryption
        toEncryptArray = encryptThumbnails(toEncryptArray);

        System.arraycopy(toEncryptArray, 0, resultArray, 0, toEncryptArray.length); // Put encrypted bytes in front
        return resultArray;
    }


    public byte[] encryptThumbnails(byte[] bytes) throws ResultErrorException {
        try {
            return getEncryption().encryptReal(bytes);
        } catch (Exception e) {
            throw new ResultErrorException(e);
        }
    }
}
