package fragments.mvp.album;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import androidx.documentfile.provider.DocumentFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchThumbTest {
    @Test public void t() throws Exception {
        device.Device d = device.Device.open();
        Context c = RuntimeEnvironment.getApplication();
        new java.io.File("/tmp/outpick2").mkdirs();
        Uri tree = DocumentsContract.buildTreeDocumentUri("device.folders", "/tmp/outpick2");
        c.grantUriPermission(c.getPackageName(), tree, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        DocumentFile f = DocumentFile.fromTreeUri(c, tree);
        System.out.println("URI " + f.getUri());
        System.out.println("PERM " + c.checkCallingOrSelfUriPermission(f.getUri(), Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        try { System.out.println("TYPE " + c.getContentResolver().getType(f.getUri())); } catch (Throwable e) { e.printStackTrace(System.out); }
        try { System.out.println("ISDIR " + f.isDirectory() + " canWrite " + f.canWrite() + " name " + f.getName()); } catch (Throwable e) { e.printStackTrace(System.out); }
        d.close();
    }
}
