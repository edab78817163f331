/*
 * Holds the user's password and recovery email in encrypted form, loaded from a configuration that
 * the subclass supplies, and decrypts them on request. The constructor calls the subclass's
 * initializeAppConfiguration and getEncryption before loading the stored values, so those
 * overrides run before any subclass field initializers. Each change encrypts the new value and
 * saves it together with the other stored value, and updates the cached copy only when that save
 * succeeds. Password checks compare the decrypted stored value with the incoming one after
 * stripping leading zeros from both.
 */
package com.obbemex.photoLocker;

import android.content.Context;

import com.obbemex.photoLocker.configs.AppConfig;
import com.obbemex.photoLocker.configs.AppConfiguration;
import com.obbemex.photoLocker.exceptions.ConfigNotFoundException;

import encryption.base.IKeyEncryption;

/**
 * This class will handle validation issues on the incoming string password
 * against the user's set password, and the user's recovery email.
 */
public abstract class BaseLogin<T extends IAppConfiguration> {
	private static final String DEFAULT_CONFIG_PATH = AppConfiguration.IMAGE_CONFIG_PATH;
	/**
	 * The lookahead keeps at least one character, so "007" becomes "7" and "000" becomes "0".
	 */
	private static final String REQEX_FORMAT_STARTING_ZERO = "^0+(?!$)";
	private static final int PASSWORD = 0;
	private static final int EMAIL = 1;
	private IKeyEncryption enc;
	private IAppConfiguration appConfig;
	protected Context mContext;
	private String encryptedPass;
	private String encryptedEmail;
	
	public BaseLogin(Context ctx) {
		// The application context is kept so this object outlives no single activity.
		mContext = ctx.getApplicationContext();
		appConfig = initializeAppConfiguration();
		enc = getEncryption();
		setPasswordAndRecoveryEmail();
	}
	
	private String getDecryptedField(String encryptedField) throws ResultErrorException {
		// A null or empty ciphertext, as when no valid config was loaded, throws instead of being
		// decrypted.
		if(encryptedField == null || encryptedField.length() == 0) {
			throw new ResultErrorException();
		} else {
			return enc.decryptString(encryptedField);
		}
	}
	
	private String getStringWithoutPrefixZero(String orignialString) {
		return orignialString.replaceFirst(REQEX_FORMAT_STARTING_ZERO, "");
	}
	
	private boolean saveAppConfig(String password, String recoveryEmail) {
		return appConfig.saveAppConfig(password, recoveryEmail);
	}
	
	private void setPasswordAndRecoveryEmail() {
		// With an invalid config both fields stay null, so getPassword and getRecoveryEmail then
		// throw.
		if(appConfig.isConfigValid()) {
			try {
				AppConfig ac = appConfig.getConfig();
				
				encryptedPass = ac.getPassword();
				encryptedEmail = ac.getEmail();
			} catch (ConfigNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean changePassword(String newPassword) {
		String encryptedStr = null;
		
		try {			
			encryptedStr = enc.encryptString(newPassword);
		} catch (ResultErrorException e) {
			e.printStackTrace();
		}
		
		// A failed encryption leaves encryptedStr null, and nothing is saved.
		if(encryptedStr == null) {
			return false;
		}
		
		// The new password is saved alongside the current email, which may still be null.
		boolean result = saveAppConfig(encryptedStr, encryptedEmail);
		if(result) {
			// Updating the cache only after a successful save keeps memory in step with stored
			// data.
			encryptedPass = encryptedStr;
			return true;
		}
		
		return false;
	}
	
	public boolean changeRecoveryEmail(String newEmail) {
		String encryptedStr = null;
		
		try {
			encryptedStr = enc.encryptString(newEmail);
		} catch (ResultErrorException e) {
			e.printStackTrace();
		}
		
		if(encryptedStr == null) {
			return false;
		}
		
		// The new email is saved alongside the current password, mirroring changePassword.
		boolean result = saveAppConfig(encryptedPass, encryptedStr);
		
		if(result) {
			encryptedEmail = encryptedStr;
			return true;
		}
		
		return false;
	}
	
	protected abstract IKeyEncryption getEncryption();
	
	protected abstract T initializeAppConfiguration();
	
	public String getPassword() throws ResultErrorException {
		return getDecryptedField(encryptedPass);
	}	
	
	public String getRecoveryEmail() throws ResultErrorException {
		return getDecryptedField(encryptedEmail);
	}
	
	/**
	 * Verify the incoming password against the user's set password,
	 * ignoring leading zeros on both sides.
	 *
	 * @param incomingPassword the incoming password
	 * @return true, match
	 */
	public boolean isMatchEx(String incomingPassword) {
		boolean result = false;
		
		try {
			String decryptedPass = getDecryptedField(encryptedPass);
			String passWithoutPrefix = getStringWithoutPrefixZero(decryptedPass);
			String incomingPassWithoutPrefix = getStringWithoutPrefixZero(incomingPassword);
			// Example: stored "0123" and incoming "123" both reduce to "123" and match.
			result = passWithoutPrefix.equals(incomingPassWithoutPrefix);
		} catch (ResultErrorException e) {
			e.printStackTrace();
		} 
		
		// A decryption failure leaves result false, so the check fails instead of throwing.
		return result;
	}
	
	/**
	 * Reloads the configuration and the stored credentials.
	 */
	public void resetConfigPath() {
		appConfig = initializeAppConfiguration();
		// Cleared first so that an invalid new config leaves no stale credentials behind.
		encryptedPass = encryptedEmail = null;
		setPasswordAndRecoveryEmail();
	}
}
