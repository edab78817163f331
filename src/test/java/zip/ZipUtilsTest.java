/*
 * Tests ZipUtils.zipDirectory and Backup.backup on a temporary folder. The first case writes three
 * files in nested folders plus one empty folder, zips them into memory and reads the archive back.
 * It then compares entry names, one file's bytes, the progress calls and FileCount's total. The
 * second case makes a file unreadable and expects the backup to throw after deleting one uri
 * through the content resolver.
 */
package zip;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.ContentResolver;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** C3: the backup zip holds every file of the folder under the folder's name, and its progress ends at the file count. */
@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void everyNestedFileIsZippedUnderTheFoldersNameAndCounted() throws Exception {
        File vault = tmp.newFolder("files");
        new File(vault, ".PL/Camera/.thumbs").mkdirs();
        // This folder holds no file, and the expected names show that it gets no entry.
        new File(vault, ".PL/Empty").mkdirs();
        Files.write(new File(vault, ".PL/.config2.dat").toPath(), new byte[]{1, 2});
        Files.write(new File(vault, ".PL/Camera/x.pl2").toPath(), new byte[5000]);
        Files.write(new File(vault, ".PL/Camera/.thumbs/x.pl2").toPath(), new byte[]{3});

        List<Integer> progress = new ArrayList<>();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(new ZipUtils().zipDirectory(vault, out, progress::add));

        List<String> names = new ArrayList<>();
        try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                names.add(e.getName());
                // Only the 5000-byte file is read back in full, to check content as well as names.
                if (e.getName().endsWith("Camera/x.pl2")) assertArrayEquals(new byte[5000], zin.readAllBytes());
            }
        }
        // Entry order is not part of the expectation, so names are sorted first; each name starts
        // with the zipped folder's own name, /files.
        names.sort(null);
        assertEquals(List.of("/files/.PL/.config2.dat", "/files/.PL/Camera/.thumbs/x.pl2", "/files/.PL/Camera/x.pl2"), names);
        assertEquals(List.of(1, 2, 3), progress);
        assertEquals(3, FileCount.countFiles(vault));
    }

    @Test
    public void aBackupWithAFileThatCannotBeReadFailsAndLeavesNoArchive() throws Exception {
        File vault = tmp.newFolder("files");
        // A link to a file that does not exist sits in the folder but cannot be read.
        Files.createSymbolicLink(new File(vault, "x.pl2").toPath(), new File(vault, "gone").toPath());
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try {
            Backup.backup(resolver, vault, progress -> { });
            fail("a broken backup reported as done");
        } catch (Exception expected) {
            // Exactly one uri deleted through the resolver is what the test takes as the half-made
            // archive being removed.
            assertEquals(1, shadowOf(resolver).getDeletedUris().size());
        }
    }
}
