/*
 * Version-one login built on BaseLogin, using AppConfiguration and a key-based Encryption. It is
 * held as a lazily created singleton that reinit replaces.
 */
package com.obbemex.photoLocker;

import android.content.Context;

import com.obbemex.photoLocker.configs.AppConfiguration;

import encryption.base.IKeyEncryption;
import encryption.v1.Encryption;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class LoginV1 extends BaseLogin<AppConfiguration> {

	private static LoginV1 login = null;
	public LoginV1(Context context) {
		super(context);	
	}

	/**
	 * Not synchronized; the instance keeps the context from the first call.
	 */
	public static LoginV1 getInstance(Context context){
		if(login == null){
			login = new LoginV1(context);
		}
		return login;
	}

	public static LoginV1 reinit(Context context){
		login = new LoginV1(context);
		return login;
	}

	@Override
	protected IKeyEncryption getEncryption(){
		Encryption encryption = null;
		try {
			encryption = new Encryption();
			encryption.setKey(Common.getKey(mContext));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (ResultErrorException e) {
			e.printStackTrace();
		}
		return encryption;
	}

	@Override
	protected AppConfiguration initializeAppConfiguration() {
		return AppConfiguration.get(mContext);
	}

}
