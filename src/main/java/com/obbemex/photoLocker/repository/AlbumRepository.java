/*
 * Lists the encrypted photo files in a directory that pass AllPhotoLockerFileFormatFilters. It
 * sorts them with LastModifiedComparators and maps them into ImageItem objects for the album.
 */
package com.obbemex.photoLocker.repository;

import albums.ImageItem;

import com.obbemex.photoLocker.comparators.LastModifiedComparators;
import com.obbemex.photoLocker.filters.AllPhotoLockerFileFormatFilters;
import com.obbemex.photoLocker.mappers.FileMappers;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AlbumRepository {
    /**
     * Returns null when the directory is missing or unreadable. listFiles itself can also return
     * null on an I/O error.
     */
    public File[] getEncryptedImageFiles(String directory) {
        File dir = new File(directory);
        if (dir.exists() && dir.canRead()) {
            return dir.listFiles(new AllPhotoLockerFileFormatFilters());
        }
        return null;
    }

    public List<ImageItem> getEncryptedImageItemList(String directory) {
        File[] imageFiles = getEncryptedImageFiles(directory);

        // Both null cases become an empty list, so callers of this method never receive null.
        if (imageFiles == null) {
            return Collections.emptyList();
        }

        // Sort by last modified.
        Arrays.sort(imageFiles, new LastModifiedComparators());

        return FileMappers.maps(directory, imageFiles);
    }
}
