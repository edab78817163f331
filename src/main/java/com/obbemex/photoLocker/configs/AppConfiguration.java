/*
 * Keeps the v1 account as one text file holding the password and email joined by a single space.
 * saveAppConfig creates the file if needed and overwrites it. getAppConfiguration checks that the
 * file exists and joins all of its lines, and getConfig splits that text into password and email.
 * isConfigValid accepts only content that splits into exactly two tokens. The path is set by the
 * base constructor through getConfigPath and moves to the app's external files directory under
 * scoped storage.
 */
package com.obbemex.photoLocker.configs;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.obbemex.photoLocker.IAppConfiguration;
import com.obbemex.photoLocker.exceptions.ConfigNotFoundException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.apache.commons.io.IOUtils;

public class AppConfiguration extends BaseAppConfiguration implements IAppConfiguration {

    public static final String 	TOKEN_SEPERATOR = " ";

    // Folder Path
    public static final String  IMAGE_CONFIG_PATH = Environment.getExternalStorageDirectory()+"/.PL/.config";
    public static final String CONFIG_PATH = ".PL/.config";
    public static final String  PHOTO_LOCKER_PATH = Environment.getExternalStorageDirectory() + "/.PL";

    // Config Settings
    private static final int MAX_TOKENS_LENGTH = 2;
    /**
     * Token positions in the split config text: password first, then email.
     */
    public static final int PASSWORD_INDEX = 0;
    public static final int EMAIL_INDEX = 1;

    private static final String TAG = "AppConfiguration";

    public AppConfiguration(Context context) {
        super(context);
    }

    public static AppConfiguration get(Context context){
        return new AppConfiguration(context);
    }

    /*
     * Read the stored config
     */
    private String readConfigFromFile() throws ConfigNotFoundException {
        FileInputStream fileInputStream = null;
        BufferedReader bufferedReader_I = null;
        String strLine = null;
        String strRead;

        try {
            try {
                fileInputStream = new FileInputStream(new File(mPath));
                bufferedReader_I = new BufferedReader(new InputStreamReader(fileInputStream));

                // Lines are joined with no separator, so a line break inside the file disappears;
                // for example "abc" and " x@y" become "abc x@y".
                while ((strRead = bufferedReader_I.readLine()) != null) {
                    if (strLine == null)
                        strLine = strRead;
                    else
                        strLine += strRead;
                }

                fileInputStream.getFD().sync();
                fileInputStream.close();
                bufferedReader_I.close();
            } catch (IOException e) {
                // Read failures are only printed; if nothing was read, the null check below turns
                // this into ConfigNotFoundException.
                e.printStackTrace();
            }
        } finally {
            // Covers the path where the try stopped before the explicit close calls; closing again
            // after a normal close is harmless.
            IOUtils.closeQuietly(fileInputStream);
            IOUtils.closeQuietly(bufferedReader_I);
        }

        // An empty file also leaves strLine null, so it counts as not found.
        if (strLine == null) {
            throw new ConfigNotFoundException();
        }

        return strLine;
    }

    @Override
    public boolean createAppConfigFile(){
        try {
            return new File(mPath).createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * A missing file throws here without any attempt to open it.
     */
    public String getAppConfiguration() throws ConfigNotFoundException {
        if (!isConfigExist())
            throw new ConfigNotFoundException();

        return readConfigFromFile();
    }

    @Override
    public AppConfig getConfig() throws ConfigNotFoundException{
        String fileContent = getAppConfiguration();
        String[] userData = fileContent.split(AppConfiguration.TOKEN_SEPERATOR);

        // The v1 format has no stored key, so this field is always null.
        String encryptionKey = null;
        // Expects at least two space-separated tokens, as isConfigValid checks; any tokens after
        // the email are ignored.
        String password = userData[PASSWORD_INDEX];
        String email = userData[EMAIL_INDEX];

        return new AppConfig(email, password, encryptionKey);
    }

    @Override
    public String getConfigPath(){
        if (isScopedStorage()){
            return new File(getScopedStorageBase(), CONFIG_PATH).getPath();
        }

        return IMAGE_CONFIG_PATH;
    }

    @Override
    public boolean isConfigExist() {
        Log.d(TAG, "getConfig: mPath: " + mPath );
        return new File(mPath).exists();
    }

    @Override
    public boolean isConfigValid() {
        String content = null;
        try {
            // A missing or empty file is swallowed here and rejected by the null check below.
            content = getAppConfiguration();
        } catch (ConfigNotFoundException e) {
        }

        if (content == null || content.split(TOKEN_SEPERATOR).length != AppConfiguration.MAX_TOKENS_LENGTH)
            return false;

        return true;
    }

    @Override
    public boolean saveAppConfig(String password, String email) {
        // Short-circuits, so the file is created only when it does not exist yet; if creation
        // fails, nothing is written.
        if (isConfigExist() || createAppConfigFile()){
            return savePasswordAndEmailToConfig(password, email);
        }

        return false;
    }

    @Override
    public boolean saveAppConfig(String password, String email, String encryptionKeyV2) {
        // The v1 format has nowhere to keep a key, so this overload writes nothing and reports
        // failure.
        return false;
    }

    /**
     * Writes the password and email to the config file, separated by TOKEN_SEPERATOR.
     *
     * @param password		password to store
     * @param email	email to store
     * @return true if the config was written
     */
    public boolean savePasswordAndEmailToConfig(String password, String email) {

        Boolean bResult = false;

        FileOutputStream fileOutputStream = null;
        OutputStreamWriter outputStreamWriter = null;

        try {
            // Opened without append, so each save replaces the whole file.
            fileOutputStream = new FileOutputStream(new File(mPath));
            outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            outputStreamWriter.write(password + TOKEN_SEPERATOR + email);

            outputStreamWriter.flush();
            fileOutputStream.flush();

            // A failed sync does not fail the save, because the write and flushes have already
            // succeeded.
            try {
                fileOutputStream.getFD().sync();
            } catch (IOException e) {
                // sync failure is ignored
            }

            outputStreamWriter.close();
            fileOutputStream.close();
            // Set only after both closes succeed; any earlier IOException leaves it false.
            bResult = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fileOutputStream);
            IOUtils.closeQuietly(outputStreamWriter);
        }

        return bResult;
    }
}
