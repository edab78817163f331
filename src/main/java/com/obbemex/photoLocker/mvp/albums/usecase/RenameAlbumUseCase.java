/*
 * Renames an album folder on disk, and only if the rename works does it update the CFolder's name
 * and path and save it through the repository. The outcome is a UseCaseResult holding either data
 * true or the error code CODE_FOLDER_EXIST or CODE_RENAME_FAIL.
 */
package com.obbemex.photoLocker.mvp.albums.usecase;

import android.content.Context;

import com.obbemex.photoLocker.Common;
import com.obbemex.photoLocker.mvp.albums.repository.AlbumsRepository;
import com.obbemex.photoLocker.mvp.base.AsyncUseCase;

import folders.CFolder;

import java.io.File;

import library.FileUtils;

public class RenameAlbumUseCase extends AsyncUseCase<UseCaseResult<Boolean>, Void> {
    public static final int CODE_RENAME_FAIL = 1;
    public static final int CODE_FOLDER_EXIST = 2;
    private AlbumsRepository mRepo;
    private CFolder mFolder;
    private String newFolderName;
    private Context context;

    public RenameAlbumUseCase(Context context, AlbumsRepository repository, CFolder folder, String newFolderName) {
        this.context = context;
        this.mFolder = folder;
        this.newFolderName = newFolderName;
        this.mRepo = repository;
    }

    @Override
    public UseCaseResult<Boolean> executeTask() {
        UseCaseResult<Boolean> result = new UseCaseResult<>();
        // The target path is built from the new name by Common.getFullPath; if a folder already
        // exists at that path, the rename stops before any file is touched.
        String FolderPath = Common.getFullPath(context, newFolderName);
        if (FileUtils.isFolderExists(FolderPath)) {
            result.setError(CODE_FOLDER_EXIST);
        } else {
            File Folder = new File(mFolder.getPath());
            if (Folder.renameTo(new File(FolderPath))) {
                // The CFolder is changed only after renameTo returns true, so a failed rename
                // leaves the saved record matching the folder on disk.
                mFolder.setName(newFolderName);
                mFolder.setPath(FolderPath);
                mRepo.saveAlbum(mFolder);
                result.setData(true);
            } else {
                result.setError(CODE_RENAME_FAIL);
            }
        }

        return result;
    }
}
