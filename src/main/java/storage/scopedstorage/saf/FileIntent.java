package storage.scopedstorage.saf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

/**
 * Intents for the Storage Access Framework pickers.
 */
public class FileIntent {

    /**
     * Lets the user pick a folder (document tree) with read and write access; the tree URI comes
     * back as the result's data. initialUri, when not null, is where the picker opens (API 26+).
     */
    public static Intent openDir(Uri initialUri) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        if (initialUri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri);
        }
        return intent;
    }
}
