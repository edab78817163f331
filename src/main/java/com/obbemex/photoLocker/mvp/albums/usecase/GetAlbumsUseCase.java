/*
 * AsyncTask form of the album query: executeTask runs AlbumsRepository.albums() off the main
 * thread, and AsyncUseCase hands the list to the registered callback when the task finishes.
 */
package com.obbemex.photoLocker.mvp.albums.usecase;

import com.obbemex.photoLocker.mvp.albums.repository.AlbumsRepository;
import com.obbemex.photoLocker.mvp.base.AsyncUseCase;

import java.util.List;

import library.renderer.BaseItemRenderer;

public class GetAlbumsUseCase extends AsyncUseCase<List<BaseItemRenderer>, Void> {

    private AlbumsRepository mRepo;

    public GetAlbumsUseCase(AlbumsRepository albumsRepository) {
        this.mRepo = albumsRepository;
    }

    @Override
    public List<BaseItemRenderer> executeTask() {
        return mRepo.albums();
    }
}
