package encryption.base;

public interface IFileTypeHandler {
	/**
	 * @param filePath
	 * @return true if this file can be handled
	 */
	boolean canHandle(String filePath);
}
