package com.obbemex.photoLocker.filters;

import encryption.v2.FileType;

import java.io.File;
import java.io.FileFilter;

import library.FileUtils;

public class PLVersionOneFileFormatFilters implements FileFilter {

    private String mExtension;

    @Override
    public boolean accept(File file) {
        // Only regular files pass; directories are rejected before the extension is read.
        if (!file.isFile())
            return false;

        mExtension = FileUtils.getExtension(file.getAbsolutePath());
        // Case-insensitive, so the v1 PL extension matches in any letter case.
        return mExtension.equalsIgnoreCase(FileType.PL.extWithoutDot());
    }


}
