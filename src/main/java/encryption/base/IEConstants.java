package encryption.base;

public interface IEConstants {

	public static final int BYTES_TO_ENCRYPT_V1 = 2048;

	public final static String SALT = "SALT_PLACEHOLDER";

	public final static String ENCRYPT_MODE = "AES/CTR/NoPadding";

	/**
	 * Password constant
	 */
	public final static String PASSWORD = "PASSWORD_PLACEHOLDER";

	/**
	 * Const to be used for initialization
	 */
	public static final String IV = "fedcba9876543210";


}
