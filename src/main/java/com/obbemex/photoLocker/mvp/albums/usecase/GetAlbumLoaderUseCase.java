/*
 * Loader that fetches the album list from the repository on a background thread, so callers
 * receive the result of AlbumsRepository.albums() through the LoaderManager lifecycle.
 */
package com.obbemex.photoLocker.mvp.albums.usecase;

import android.content.Context;

import com.obbemex.photoLocker.mvp.albums.repository.AlbumsRepository;
import com.obbemex.photoLocker.mvp.base.LoaderUseCase;

import java.util.List;

import library.renderer.BaseItemRenderer;

public class GetAlbumLoaderUseCase extends LoaderUseCase<List<BaseItemRenderer>> {
    private AlbumsRepository mRepo;
    public GetAlbumLoaderUseCase(Context context,AlbumsRepository repository) {
        super(context);
        this.mRepo = repository;
    }

    @Override
    public List<BaseItemRenderer> loadInBackground() {
        return mRepo.albums();
    }
}
