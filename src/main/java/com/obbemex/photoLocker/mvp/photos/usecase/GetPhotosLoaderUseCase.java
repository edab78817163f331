/*
 * Loads, in the background, the encrypted image items stored under the album path given in the
 * extras Bundle.
 */
package com.obbemex.photoLocker.mvp.photos.usecase;

import albums.ImageItem;

import android.content.Context;
import android.os.Bundle;

import com.obbemex.photoLocker.mvp.base.LoaderUseCase;
import com.obbemex.photoLocker.repository.AlbumRepository;

import java.util.List;

public class GetPhotosLoaderUseCase extends LoaderUseCase<List<ImageItem>> {

    public static final String EXTRA_PATH = "album_path";

    private AlbumRepository mRepo;
    private String path;

    public GetPhotosLoaderUseCase(Context context, AlbumRepository repository, Bundle extras) {
        super(context);
        mRepo = repository;
        if (null != extras) {
            path = extras.getString(EXTRA_PATH);
        }
    }

    @Override
    public List<ImageItem> loadInBackground() {
        // The path is handed to the repository as read, and it stays null if the loader was built
        // without extras.
        return mRepo.getEncryptedImageItemList(path);
    }
}
