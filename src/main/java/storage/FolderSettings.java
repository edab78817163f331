package storage;

/**
 * Settings shared by the scoped-storage folders: the MIME type of the pictures written there.
 */
public class FolderSettings {
    public static final String MIME_JPEG = "image/jpeg";
}
