/*
 * Selects the direction the runCipher helpers apply to their bytes.
 */
package encryption.base;

public enum EncryptionMode {
	ENCRYPT, DECRYPT
}
