package storage.scopedstorage.saf.document;

import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

/**
 * Wraps a DocumentFile that may be null (a tree that could not be opened, or a file that could
 * not be created): a null file does not exist and cannot be written.
 */
public class DocumentFileWrapper {
    private final DocumentFile documentFile;

    public DocumentFileWrapper(DocumentFile documentFile) {
        this.documentFile = documentFile;
    }

    /**
     * Creates a file in this folder; the provider may add the extension of mimeType to name.
     */
    public DocumentFileWrapper createFile(String mimeType, String name) {
        if (documentFile == null) return new DocumentFileWrapper(null);
        return new DocumentFileWrapper(documentFile.createFile(mimeType, name));
    }

    public boolean exists() {
        return documentFile != null && documentFile.exists();
    }

    public Uri getUri() {
        return documentFile == null ? null : documentFile.getUri();
    }

    public String getName() {
        return documentFile == null ? null : documentFile.getName();
    }

    public boolean delete() {
        return documentFile != null && documentFile.delete();
    }

    public boolean canWrite() {
        return documentFile != null && documentFile.canWrite();
    }

    public boolean isDirectory() {
        return documentFile != null && documentFile.isDirectory();
    }
}
