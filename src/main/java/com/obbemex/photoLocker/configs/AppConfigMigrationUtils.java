/*
 * Moves an account from the v1 text config to the v2 properties config. migrate reads the v1
 * password and email and decrypts them with the v1 Encryption using the key from Common.getKey. It
 * re-encrypts them with KeyEncryptionV2 and hands them, together with keyV1, to AppConfigurationV2
 * to save.
 */
package com.obbemex.photoLocker.configs;

import android.content.Context;

import com.obbemex.photoLocker.Common;
import com.obbemex.photoLocker.ResultErrorException;
import com.obbemex.photoLocker.exceptions.ConfigNotFoundException;

import encryption.algorithm.KeyEncryptionV2;
import encryption.v1.Encryption;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

/**
 * A utility class, converting encryption v1 account to v2 account.
 */
public class AppConfigMigrationUtils {

    public static boolean migrate(Context context, String keyV1){
        AppConfiguration appConfigurationV1 = AppConfiguration.get(context);
        // Requires the v1 file to split into exactly two tokens; otherwise nothing is migrated.
        if (appConfigurationV1.isConfigValid()){
            try {
                AppConfig config = appConfigurationV1.getConfig();
                String password = config.getPassword();
                String email = config.getEmail();

                Encryption encryption = new Encryption();
                // Decryption uses the app key from Common, not keyV1; keyV1 is only stored next to
                // the migrated values.
                encryption.setKey(Common.getKey(context));

                String decryptedPassword = encryption.decryptString(password);
                String decryptedEmail = encryption.decryptString(email);

                KeyEncryptionV2 encryptionV2 = new KeyEncryptionV2();
                String encryptedPassword = encryptionV2.encryptString(decryptedPassword);
                String encryptedEmail = encryptionV2.encryptString(decryptedEmail);

                return AppConfigurationV2.get(context).saveAppConfig(encryptedPassword, encryptedEmail, keyV1);
            } catch (ConfigNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (ResultErrorException e) {
                e.printStackTrace();
            }
        }
        // Reached when the v1 config is not valid or one of the caught exceptions occurred; the
        // exception is only printed.
        return false;
    }
}
