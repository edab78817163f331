/*
 * Tests PhotoLockerUtils against real files under the shared AppConfiguration.PHOTO_LOCKER_PATH.
 * The first case writes v1 and v2 config files through AppConfiguration and AppConfigurationV2 and
 * checks the three detection flags after each write. The second builds an album folder and checks
 * which file makes isLockerFolderEmpty turn false.
 */
package util;

import android.app.Application;

import com.obbemex.photoLocker.configs.AppConfiguration;
import com.obbemex.photoLocker.configs.AppConfigurationV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What the login screen decides on at start: which config version is there, and whether a vault without one holds pictures. */
@RunWith(RobolectricTestRunner.class)
public class PhotoLockerUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PhotoLockerUtils utils = new PhotoLockerUtils(app);

    /** The shared-storage vault is a constant: another test of this process may have left one. */
    @org.junit.Before
    @org.junit.After
    public void noSharedVault() throws Exception {
        org.apache.commons.io.FileUtils.deleteDirectory(new File(AppConfiguration.PHOTO_LOCKER_PATH));
    }

    /** {config exists, v1, v2} */
    private boolean[] detected() {
        return new boolean[]{utils.isConfigFileExists(), utils.isConfigV1(), utils.isConfigV2()};
    }

    @Test
    public void v1AndV2ConfigsAreToldApartAndIncompleteOnesDoNotCount() throws Exception {
        new File(AppConfiguration.PHOTO_LOCKER_PATH).mkdirs();
        File v1 = new File(AppConfiguration.get(app).getConfigPath()), v2 = new File(AppConfigurationV2.get(app).getConfigPath());
        assertArrayEquals(new boolean[]{false, false, false}, detected());

        Files.write(v1.toPath(), "onlyOneToken".getBytes());
        // A v1 file holding one token is expected not to count as a config, so detection reads the
        // content, not just whether the file is there.
        assertArrayEquals(new boolean[]{false, false, false}, detected());
        assertTrue(AppConfiguration.get(app).saveAppConfig("pin", "email"));
        assertArrayEquals(new boolean[]{true, true, false}, detected());

        assertTrue(v1.delete());
        assertTrue(AppConfigurationV2.get(app).saveAppConfig("pin", "", "key"));
        // Likewise, a v2 config saved with an empty email is expected to count as no config.
        assertArrayEquals(new boolean[]{false, false, false}, detected());
        assertTrue(AppConfigurationV2.get(app).saveAppConfig("pin", "email", "key"));
        assertArrayEquals(new boolean[]{true, false, true}, detected());
        // The third argument given to the v2 save comes back from getEncryptionKeyV1.
        assertEquals("key", AppConfigurationV2.get(app).getConfig().getEncryptionKeyV1());
    }

    @Test
    public void aVaultFolderCountsAsEmptyUntilAnAlbumInItHoldsAPlOrPl2File() throws Exception {
        File album = new File(AppConfiguration.PHOTO_LOCKER_PATH, "Camera");
        album.mkdirs();
        assertTrue(utils.isLockerFolderEmpty());
        new File(album, "IMG.jpg").createNewFile();
        new File(AppConfiguration.PHOTO_LOCKER_PATH, "loose.pl2").createNewFile();
        // Neither a plain image in an album nor a .pl2 file loose in the vault root makes the
        // vault count as holding pictures.
        assertTrue(utils.isLockerFolderEmpty());
        // Each hidden file is removed after its check, so either extension is shown to be enough
        // on its own; the message names the one that failed.
        for (String hidden : new String[]{"IMG.jpg.pl", "IMG.jpg.pl2"}) {
            File f = new File(album, hidden);
            f.createNewFile();
            assertEquals(hidden, false, utils.isLockerFolderEmpty());
            f.delete();
        }
    }
}
