/*
 * Takes the album list and the delete and export task runners from one ViewModelProvider, which
 * configure builds for the given owner. The getters then hand these objects to the presenter.
 */
package fragments.mvp.album;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import folders.CFolder;

import fragments.mvp.album.tasks.DeleteAlbumTaskRunnerViewModel;
import fragments.mvp.album.tasks.ExportAlbumTaskRunnerViewModel;
import fragments.mvp.album.viewmodel.AlbumRepositoryViewModel;

import java.util.ArrayList;

/**
 * Holds the ViewModels behind the album screen. configure must run before any getter, because
 * until then they all return null.
 */
public class AlbumModel implements IAlbumContract.IModel {
    private AlbumRepositoryViewModel mAlbumViewModel;
    private DeleteAlbumTaskRunnerViewModel mDeleteTaskRunnerViewModel;
    private ExportAlbumTaskRunnerViewModel mExportTaskRunnerViewModel;

    @Override
    public void configure(ViewModelStoreOwner owner, Context context) {
        // The provider is tied to the owner, so a later configure with the same owner gets back
        // the same ViewModel instances rather than new ones.
        ViewModelProvider provider = new ViewModelProvider(owner);
        mAlbumViewModel = provider.get(AlbumRepositoryViewModel.class);
        mDeleteTaskRunnerViewModel = provider.get(DeleteAlbumTaskRunnerViewModel.class);
        mExportTaskRunnerViewModel = provider.get(ExportAlbumTaskRunnerViewModel.class);
    }

    @Override
    public DeleteAlbumTaskRunnerViewModel getDeleteTaskRunnerViewModel() {
        return mDeleteTaskRunnerViewModel;
    }

    @Override
    public ExportAlbumTaskRunnerViewModel getExportTaskRunnerViewModel() {
        return mExportTaskRunnerViewModel;
    }

    @Override
    public MutableLiveData<ArrayList<CFolder>> getFolders() {
        // This call and refreshFolders go through mAlbumViewModel, so both need configure to have
        // run first.
        return mAlbumViewModel.getFolders();
    }

    @Override
    public void refreshFolders() {
        mAlbumViewModel.refreshFolders();
    }
}
