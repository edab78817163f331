/*
 * Turns text into ciphertext text and back, possibly failing with ResultErrorException.
 */
package encryption.base;

import com.obbemex.photoLocker.ResultErrorException;

public interface IKeyEncryption {

	String decryptString(String line) throws ResultErrorException;

	String encryptString(String line) throws ResultErrorException;
}
