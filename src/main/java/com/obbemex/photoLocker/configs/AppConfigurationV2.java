/*
 * Stores the account as a Java properties file with email, password and a v1 encryption key under
 * fixed names. getConfig loads the file into the shared Properties instance and returns the three
 * values. isConfigValid requires a non-empty email and password. The two-argument save first loads
 * the existing config to keep its stored key, then delegates to the three-argument save, which
 * puts all three values and rewrites the file.
 */
package com.obbemex.photoLocker.configs;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.obbemex.photoLocker.IAppConfiguration;
import com.obbemex.photoLocker.exceptions.ConfigNotFoundException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class AppConfigurationV2  extends BaseAppConfiguration implements IAppConfiguration {

    public static final String IMAGE_CONFIG_PATH = Environment.getExternalStorageDirectory() + "/.PL/.config2.dat";

    public static final String PROPERTIES_PASSWORD   = "user_pass";
    public static final String PROPERTIES_EMAIL    = "user_email";
    public static final String PROPERTIES_ENCRYPTION_V1 = "user_encryption_v1";

    public static final String 	CONFIG_PATH  = ".config2.dat";

    private static final String TAG = "AppConfigurationV2";

    /**
     * Shared by load and store, so keys loaded earlier stay in it and are written back by a later
     * save.
     */
    private Properties mPropertiesConfig;

    public AppConfigurationV2(Context context) {
        super(context);

        mPropertiesConfig = new Properties();
    }

    public static AppConfigurationV2 get(Context context){
        return new AppConfigurationV2(context);
    }

    @Override
    public AppConfig getConfig() throws ConfigNotFoundException {
        try (FileInputStream in = new FileInputStream(new File(mPath))) {
            mPropertiesConfig.load(in);
        } catch (IOException e) {
            e.printStackTrace();
            // A missing file arrives as FileNotFoundException, an IOException, so it is reported
            // as ConfigNotFoundException.
            throw new ConfigNotFoundException("IO Exception");
        }

        // getProperty returns null for absent names, so a partly written file yields null fields
        // rather than an error.
        return new AppConfig(mPropertiesConfig.getProperty(AppConfigurationV2.PROPERTIES_EMAIL),
                mPropertiesConfig.getProperty(AppConfigurationV2.PROPERTIES_PASSWORD),
                mPropertiesConfig.getProperty(AppConfigurationV2.PROPERTIES_ENCRYPTION_V1));
    }

    @Override
    public String getConfigPath() {
        if (isScopedStorage()){
            return new File(getScopedStorageBase(), CONFIG_PATH).getPath();
        }

        return IMAGE_CONFIG_PATH;
    }

    @Override
    public boolean isConfigValid() {
        try {
            AppConfig config = getConfig();
            if (TextUtils.isEmpty(config.getEmail()) || TextUtils.isEmpty(config.getPassword())){
                return false;
            }

            return true;
        } catch (ConfigNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean saveAppConfig(String password, String email) {
        try {
            AppConfig config = getConfig();
            // If no config can be loaded, nothing is saved, so the first save has to use the
            // three-argument form.
            return saveAppConfig(password, email, config.getEncryptionKeyV1());
        } catch (ConfigNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean saveAppConfig(String password, String email, String encryptionKey) {
        if (isConfigExist() || createAppConfigFile()){
            mPropertiesConfig.put(AppConfigurationV2.PROPERTIES_EMAIL, email);
            mPropertiesConfig.put(AppConfigurationV2.PROPERTIES_PASSWORD, password);
            // Properties is a Hashtable and rejects null values, so all three arguments must be
            // non-null.
            mPropertiesConfig.put(AppConfigurationV2.PROPERTIES_ENCRYPTION_V1, encryptionKey);

            // Opening with append false replaces the old contents with the full property set.
            try (FileOutputStream out = new FileOutputStream(mPath, false)) {
                mPropertiesConfig.store(out, "");
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }
}
