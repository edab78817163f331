/*
 * Gives album presenters and use cases one place to reach album records in the DbAdapter and the
 * image files inside an album folder on disk. Listing, deleting and saving albums go to the
 * database. The file methods list a folder's files that pass AllPhotoLockerFileFormatFilters, sort
 * them with LastModifiedComparators and map them to ImageItem objects.
 */
package com.obbemex.photoLocker.mvp.albums.repository;

import albums.ImageItem;

import com.obbemex.photoLocker.comparators.LastModifiedComparators;
import com.obbemex.photoLocker.filters.AllPhotoLockerFileFormatFilters;
import com.obbemex.photoLocker.mappers.FileMappers;
import com.obbemex.photoLocker.mvp.albums.IAlbumsRepository;

import database.DbAdapter;

import folders.CFolder;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import library.renderer.BaseItemRenderer;

public class AlbumsRepository implements IAlbumsRepository{
    private DbAdapter db;

    public AlbumsRepository(DbAdapter db) {
        this.db = db;
    }

    @Override
    public List<BaseItemRenderer> albums() {
        // Each CFolder is copied into a new list typed as BaseItemRenderer, which is the element
        // type the interface method returns.
        ArrayList<CFolder> folderArrays = db.getFolderArrays();
        List<BaseItemRenderer> newFolderList = new ArrayList<>();
        for (CFolder entity : folderArrays){
            newFolderList.add(entity);
        }
        return newFolderList;
    }

    @Override
    public void deleteAlbum(long id) {
        db.deleteFolder(id);
    }

    public File[] getEncryptedImageFiles(String albumPath) {
        File sdCardDir = new File(albumPath);
        // A missing or unreadable folder yields null, and listFiles can also return null on an I/O
        // error, so callers must handle null either way.
        if(!sdCardDir.exists() || !sdCardDir.canRead())
            return null;

        FileFilter filter = new AllPhotoLockerFileFormatFilters();
        return sdCardDir.listFiles(filter);
    }

    public List<ImageItem> getEncryptedImageItemList(String albumPath) {
        File[] sdCardFileLst = getEncryptedImageFiles(albumPath);

        if (sdCardFileLst == null){
            // Turning null into an empty list lets the delete and unhide loaders loop over it and
            // call size() without a null check; the returned list cannot be modified.
            return Collections.emptyList();
        }

        Arrays.sort(sdCardFileLst, new LastModifiedComparators());

        return  FileMappers.maps(albumPath, sdCardFileLst);
    }

    @Override
    public void saveAlbum(CFolder cFolder) {
        db.saveFolder(cFolder);
    }

}
