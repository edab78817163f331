// Device stand-in: the phone's storage provider behind the system folder picker. It serves a real
// folder as a document tree (document id = absolute path), creates files in it and opens them.
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Folders extends ContentProvider {

    static final String AUTHORITY = "device.folders";

    static Uri treeUri(File dir) {
        dir.mkdirs();
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, dir.getAbsolutePath());
    }

    static File file(Uri uri) {
        String id = uri.getPathSegments().contains("document")
                ? DocumentsContract.getDocumentId(uri) : DocumentsContract.getTreeDocumentId(uri);
        return new File(id);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        File f = file(uri);
        String[] cols = projection != null ? projection : new String[]{Document.COLUMN_DOCUMENT_ID,
                Document.COLUMN_DISPLAY_NAME, Document.COLUMN_MIME_TYPE, Document.COLUMN_SIZE, Document.COLUMN_FLAGS};
        MatrixCursor c = new MatrixCursor(cols);
        if (uri.getPath().endsWith("/children")) {
            File[] kids = f.listFiles();
            if (kids != null) for (File k : kids) c.addRow(row(cols, k));
        } else if (f.exists()) {
            c.addRow(row(cols, f));
        }
        return c;
    }

    static Object[] row(String[] cols, File f) {
        Object[] r = new Object[cols.length];
        for (int i = 0; i < cols.length; i++) {
            switch (cols[i]) {
                case Document.COLUMN_DOCUMENT_ID:
                    r[i] = f.getAbsolutePath();
                    break;
                case Document.COLUMN_DISPLAY_NAME:
                    r[i] = f.getName();
                    break;
                case Document.COLUMN_MIME_TYPE:
                    // In this stub every file that is not a directory is reported as image/jpeg,
                    // whatever its name, while the real storage provider derives the type from the
                    // file's extension.
                    r[i] = f.isDirectory() ? Document.MIME_TYPE_DIR : "image/jpeg";
                    break;
                case Document.COLUMN_SIZE:
                    r[i] = f.length();
                    break;
                case Document.COLUMN_LAST_MODIFIED:
                    r[i] = f.lastModified();
                    break;
                case Document.COLUMN_FLAGS:
                    r[i] = f.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE;
                    break;
                default:
                    r[i] = null;
            }
        }
        return r;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        Uri parent = extras.getParcelable(DocumentsContract.EXTRA_URI);
        if (DocumentsContract.METHOD_CREATE_DOCUMENT.equals(method)) {
            File dir = file(parent);
            String name = extras.getString(Document.COLUMN_DISPLAY_NAME);
            String mime = extras.getString(Document.COLUMN_MIME_TYPE);
            // as the phone's storage provider: a file gets the extension of its type
            String ext = mime != null && mime.startsWith("image/") ? "." + mime.substring(6).replace("jpeg", "jpg") : "";
            if (!name.toLowerCase(java.util.Locale.ROOT).endsWith(ext)) name += ext;
            File f = new File(dir, name);
            for (int n = 1; f.exists(); n++) f = new File(dir, name.replaceFirst("(\\.[^.]*)?$", " (" + n + ")$1"));
            try {
                if (Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE))) f.mkdirs();
                else f.createNewFile();
            } catch (IOException e) {
                return null;
            }
            out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent, f.getAbsolutePath()));
        } else if (DocumentsContract.METHOD_DELETE_DOCUMENT.equals(method)) {
            file(parent).delete();
        }
        return out;
    }

    @Override
    public String getType(Uri uri) {
        // The same fixed image/jpeg type is given for every file that is not a directory.
        return file(uri).isDirectory() ? Document.MIME_TYPE_DIR : "image/jpeg";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // This stub returns null here, and update returns 0 and delete removes the file, whereas
        // Android's DocumentsProvider throws UnsupportedOperationException from insert, update and
        // delete.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return file(uri).delete() ? 1 : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
