/*
 * File filter that accepts only regular files whose extension matches the PL or PL2 extension from
 * FileType, ignoring letter case. Directories and other non-files are rejected before the
 * extension is read.
 */
package com.obbemex.photoLocker.filters;

import encryption.v2.FileType;

import java.io.File;
import java.io.FileFilter;

import library.FileUtils;

public class AllPhotoLockerFileFormatFilters implements FileFilter {

    private String mExtension;

    @Override
    public boolean accept(File file) {
        if (!file.isFile())
            return false;

        mExtension = FileUtils.getExtension(file.getAbsolutePath());
        return mExtension.equalsIgnoreCase(FileType.PL.extWithoutDot())
                || mExtension.equalsIgnoreCase(FileType.PL2.extWithoutDot());
    }


}
