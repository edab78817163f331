/*
 * Version-two login on BaseLogin, pairing AppConfigurationV2 with KeyEncryptionV2. It keeps a
 * lazily created singleton that reinit replaces.
 */
package com.obbemex.photoLocker;

import android.content.Context;

import com.obbemex.photoLocker.configs.AppConfigurationV2;

import encryption.algorithm.KeyEncryptionV2;
import encryption.base.IKeyEncryption;

public class LoginV2 extends BaseLogin<AppConfigurationV2> {

    private static LoginV2 login = null;

    public LoginV2(Context context) {super(context);}

    /**
     * Not synchronized, and later contexts are ignored once the instance exists.
     */
    public static LoginV2 getInstance(Context context) {
        if (login == null) {
            login = new LoginV2(context);
        }
        return login;
    }

    public static LoginV2 reinit(Context context) {
        login = new LoginV2(context);
        return login;
    }

    @Override
    protected IKeyEncryption getEncryption() {
        KeyEncryptionV2 encryption = null;
        try {
            encryption = new KeyEncryptionV2();
        } catch (ResultErrorException e) {
            e.printStackTrace();
        }
        return encryption;
    }

    @Override
    protected AppConfigurationV2 initializeAppConfiguration() {
        return AppConfigurationV2.get(mContext);
    }

}
