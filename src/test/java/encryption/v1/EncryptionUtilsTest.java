/*
 * Checks how the v1 key is derived and where it comes from. With no stored key, both lookup and
 * setup fail. generateKey is compared with a digest computed independently in the test. After an
 * encrypted account is stored under the SECRET_KEY preference, EncryptionUtils and Common both
 * return the derived key.
 */
package encryption.v1;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obbemex.photoLocker.Common;
import com.obbemex.photoLocker.ResultErrorException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/** Key derivation: the v1 key of .pl files and v1 credentials comes from the SECRET_KEY preference. */
@RunWith(RobolectricTestRunner.class)
public class EncryptionUtilsTest {

    @Test
    public void theV1KeyIsTheFirst16BytesOfTheSaltedSha1OfTheStoredKeyAndNeedsAStoredKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        // Clears the static cache, so the lookup has to go to preferences and finds nothing.
        Common.SECRET_KEY = null;
        try {
            EncryptionUtils.getEncryptionKey(app);
            fail("no stored key");
        } catch (ResultErrorException expected) {
            // the key is required
        }
        assertFalse(EncryptionUtils.setupEncryptionKey(app));

        // The expected key is built independently: SHA-1 over the UTF-8 bytes of a fixed literal
        // that embeds the account, cut to 16 bytes (the AES-128 key length) and Base64 encoded.
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest("ACME_SOFTme@example.comPASSWORD_PLACEHOLDER".getBytes("UTF-8"));
        String expected = Base64.getEncoder().encodeToString(Arrays.copyOf(sha1, 16));
        assertEquals(expected, EncryptionUtils.generateKey("me@example.com"));
        assertNotEquals(expected, EncryptionUtils.generateKey("you@example.com"));

        // The preference holds the account encrypted by KeyEncryption, not the key itself; the key
        // is derived from it when read.
        sp.edit().putString("SECRET_KEY", new KeyEncryption().encryptString("me@example.com")).commit();
        assertEquals(expected, EncryptionUtils.getEncryptionKey(app));
        assertEquals(expected, Common.getKey(app));
        Common.SECRET_KEY = null;
    }
}
