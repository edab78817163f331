/*
 * Lists the known encrypted file formats, each with a version number and its extension both with
 * and without the dot, and maps a path to its format by that extension.
 */
package encryption.v2;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

/**
 * If the file version is needed to upgrade, add to a new version to this
 */
public enum FileType {
    PL(1, ".pl", "pl"),
    PL2(2, ".pl2", "pl2");

    private String extension;
    private String extensionWithoutDot;
    private int version;

    FileType(int version, String extension, String extensionWithoutDot) {
        this.version = version;
        this.extension = extension;
        this.extensionWithoutDot = extensionWithoutDot;
    }

    public static FileType getFileType(String fullPath) {
        // The extension is the text after the last dot of the file name, compared exactly and
        // case-sensitively with the undotted form. For example "x.jpg.pl" gives PL, while "x.Pl2"
        // or "x" gives null.
        String ext = FilenameUtils.getExtension(new File(fullPath).getName());
        if (ext == null) return null;
        for (FileType ft : FileType.values()) {
            if (ext.equals(ft.extensionWithoutDot)) {
                return ft;
            }
        }
        return null;
    }

    public static boolean isVersionOne(String fpath) {
        FileType fileType = FileType.getFileType(fpath);
        return fileType != null && fileType.equals(FileType.PL);
    }

    public String extWithDot() {
        return this.extension;
    }

    public String extWithoutDot() {
        return this.extensionWithoutDot;
    }

    public int getVersion() {
        return version;
    }
}
