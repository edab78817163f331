/*
 * Checks how LoginV2 and LoginV1 compare an entered PIN with the stored encrypted one, and how
 * they read back the recovery email. v2 credentials are saved through AppConfigurationV2 with
 * KeyEncryptionV2. v1 credentials are encrypted with a key from EncryptionUtils.generateKey over
 * the account that is stored encrypted under SECRET_KEY in default preferences. The static
 * Common.SECRET_KEY and the folder at AppConfiguration.PHOTO_LOCKER_PATH outlive a single test, so
 * the @After method resets both.
 */
package com.obbemex.photoLocker;

import android.app.Application;
import android.preference.PreferenceManager;

import com.obbemex.photoLocker.configs.AppConfiguration;
import com.obbemex.photoLocker.configs.AppConfigurationV2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import encryption.algorithm.KeyEncryptionV2;
import encryption.v1.Encryption;
import encryption.v1.EncryptionUtils;
import encryption.v1.KeyEncryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The PIN check behind every unlock (BaseLogin.isMatchEx) for v2 and v1 credentials. */
@RunWith(RobolectricTestRunner.class)
public class BaseLoginTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void noSharedVault() throws Exception {
        Common.SECRET_KEY = null;
        org.apache.commons.io.FileUtils.deleteDirectory(new File(AppConfiguration.PHOTO_LOCKER_PATH));
    }

    @Test
    public void thePinMatchesIgnoringLeadingZerosAndNothingMatchesWithoutCredentials() throws Exception {
        // Created first so the saves below have a folder to write into.
        new File(AppConfiguration.PHOTO_LOCKER_PATH).mkdirs();
        LoginV2 none = new LoginV2(app);
        // With nothing saved, every PIN fails and getPassword throws ResultErrorException.
        assertFalse(none.isMatchEx("0123"));
        try {
            none.getPassword();
            fail("no PIN set");
        } catch (ResultErrorException expected) {
            // nothing to send either
        }

        KeyEncryptionV2 enc = new KeyEncryptionV2();
        assertTrue(AppConfigurationV2.get(app).saveAppConfig(enc.encryptString("0123"), enc.encryptString("me@example.com"), "key"));
        LoginV2 login = new LoginV2(app);
        // Matching is by numeric value: 0123, 123 and 000123 all equal 123, while 1230, 01234
        // (1234), the empty string and 0 do not.
        for (String pin : new String[]{"0123", "123", "000123"}) assertTrue(pin, login.isMatchEx(pin));
        for (String pin : new String[]{"1230", "01234", "", "0"}) assertFalse(pin, login.isMatchEx(pin));
        // getPassword still returns the stored text, leading zero included.
        assertEquals("0123", login.getPassword());
        assertEquals("me@example.com", login.getRecoveryEmail());
    }

    @Test
    public void v1CredentialsAreReadWithTheKeyDerivedFromTheStoredAccount() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("SECRET_KEY", new KeyEncryption().encryptString("old@example.com")).commit();
        Encryption v1 = new Encryption();
        v1.setKey(EncryptionUtils.generateKey("old@example.com"));
        new File(AppConfiguration.PHOTO_LOCKER_PATH).mkdirs();
        assertTrue(AppConfiguration.get(app).saveAppConfig(v1.encryptString("4321"), v1.encryptString("me@example.com")));

        // Cleared so LoginV1 has to derive the key from the account in preferences.
        Common.SECRET_KEY = null;
        LoginV1 login = new LoginV1(app);
        assertTrue(login.isMatchEx("4321"));
        assertFalse(login.isMatchEx("1234"));
        assertEquals("me@example.com", login.getRecoveryEmail());

        // A key set from another account takes precedence over preferences, so the stored PIN no
        // longer matches.
        Common.SECRET_KEY = EncryptionUtils.generateKey("someone@example.com");
        assertFalse(new LoginV1(app).isMatchEx("4321"));
    }
}
