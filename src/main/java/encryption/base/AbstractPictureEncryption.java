/*
 * Base class for picture encryptors that holds the Android context, the window dimension info and
 * an encryption version. The subclass creates that version through initializeEncryptionVersion,
 * which runs inside the constructor. The constructor fails fast if the hook returns null. The
 * extension and version are both read from the subclass's FileType. Subclasses also supply
 * thumbnail creation from a file, a path or a stream.
 */
package encryption.base;

import android.content.Context;

import com.obbemex.photoLocker.ResultErrorException;

import encryption.algorithm.IEncryptionVersion;

import java.io.File;
import java.io.InputStream;

import ui.WindowDimensionAndColumnInfo;

public abstract class AbstractPictureEncryption<T extends IEncryptionVersion> implements IBasePictureEncryption {

	protected T mEnc;
	protected Context mContext;
	protected WindowDimensionAndColumnInfo mWindowInfo;

	public AbstractPictureEncryption(Context context) throws ResultErrorException {
		super();
		mWindowInfo = new WindowDimensionAndColumnInfo(context);
		this.mContext = context;
		// The hook runs during super-construction, before any subclass field initializers, so an
		// override must not depend on subclass fields.
		mEnc = initializeEncryptionVersion(null);
		if (mEnc == null)
			throw new NullPointerException("Encryption must be initialized");
	}

	/**
	 * Initializing constructor
	 *
	 * @param password
	 * @throws ResultErrorException
	 */
	public AbstractPictureEncryption(Context context, String password) throws ResultErrorException {
		super();
		mWindowInfo = new WindowDimensionAndColumnInfo(context);
		this.mContext = context;
		// The password, possibly null, is passed straight to the hook, which decides any fallback
		// key.
		this.mEnc = initializeEncryptionVersion(password);
		if (mEnc == null)
			throw new NullPointerException("Encryption must be initialized");

	}


	@Override
	public IEncryptionVersion getEncryption() {
		return mEnc;
	}

	@Override
	public String getExtension() {
		// The dotted extension and the version number both come from the same FileType, so they
		// always stay consistent.
		return getFileExtension().extWithDot();
	}

	@Override
	public int getVersion() {
		return getFileExtension().getVersion();
	}

    protected abstract T initializeEncryptionVersion(String key) throws ResultErrorException;

    protected abstract boolean createThumbnails(File file, File outputFile);

    protected abstract boolean createThumbnails(File file, String outputFile);


    protected abstract boolean createThumbnails(InputStream is, File outputFile);
}
