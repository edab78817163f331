/*
 * Derives, from one v1 encrypted file in an album, every path the v1-to-v2 migration touches.
 * These are the v1 file, its thumbnail in the album's thumbs folder, their decrypted plaintext
 * copies, and the v2 outputs. The two cleanup methods delete the set that matches how the
 * migration ended.
 */
package util;

import com.obbemex.photoLocker.Common;

import encryption.v2.FileType;

import java.io.File;

import library.FileUtils;

public class FileFormatInfo {

    private String mAlbumPath;
    private File mFile;
    private String eFileV1;
    private String eThumbFileV1;
    private String plainFile;
    private String plainThumbFile;
    private String eFileV2;
    private String eThumbFileV2;
    
    public FileFormatInfo(String albumPath, File file) {
        mAlbumPath = albumPath;
        mFile = file;
        
        eFileV1 = mFile.getPath();
        plainFile = FileUtils.getFileNameWithoutExt(eFileV1);
        
        // The thumbnail has the same file name as the image but sits under the album's
        // Common.getThumbsPath folder.
        eThumbFileV1 = Common.getThumbsPath(mAlbumPath) + "/" + mFile.getName();
        plainThumbFile = FileUtils.getFileNameWithoutExt(eThumbFileV1);
        
        // Each v2 path is its plaintext path with the PL2 extension appended.
        eFileV2 = plainFile + FileType.PL2.extWithDot();
        eThumbFileV2 = plainThumbFile + FileType.PL2.extWithDot();
    }

    /**
     * Keeps the v1 originals and removes the plaintext copies and any partial v2 output, so the
     * file stays in v1 form.
     */
    public void cleanUpWhenMigrationFailed() {
        FileUtils.deleteMultiples(
                new String[] {
                        plainFile,
                        eFileV2,
                        plainThumbFile,
                        eThumbFileV2
                });
    }
    
    /**
     * Keeps only the v2 outputs; the plaintext copies are removed on both outcomes.
     */
    public void cleanupAfterSuccessfulMigration() {
        FileUtils.deleteMultiples(
                new String[] {
                        eFileV1,
                        plainFile,
                        eThumbFileV1,
                        plainThumbFile
                });
    }
    
    public String encryptedFileV1() {
        return eFileV1;
    }

    public String encryptedFileV2() {
        return eFileV2;
    }

    public String encryptedThumbnailV1() {
        return eThumbFileV1;
    }

    public String encryptedThumbnailV2() {
        return eThumbFileV2;
    }

    public String plainFile() {
        return plainFile;
    }

    public String plainThumbnail() {
        return plainThumbFile;
    }
}
