/*
 * Holds the four ViewModels the presenter works through: a repository of photos exposed as
 * LiveData, and task runners for delete, move and export. configure must run before any getter or
 * loadPhotos, because the fields stay null until then.
 */
package fragments.mvp.photo;

import albums.ImageItem;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import fragments.mvp.photo.tasks.DeletePhotosTaskRunnerViewModel;
import fragments.mvp.photo.tasks.ExportPhotosTaskRunnerViewModel;
import fragments.mvp.photo.tasks.MovePhotosTaskRunnerViewModel;
import fragments.mvp.photo.viewmodel.PhotoRepositoryViewModel;

import java.util.List;

public class PhotoModel implements IPhotoContract.IModel {
    private DeletePhotosTaskRunnerViewModel mDeleteTaskRunnerViewModel;
    private ExportPhotosTaskRunnerViewModel mExportTaskRunnerViewModel;
    private MovePhotosTaskRunnerViewModel mMoveTaskRunnerViewModel;
    private PhotoRepositoryViewModel mPhotoViewModel;

    @Override
    public void configure(ViewModelStoreOwner viewModelStoreOwner, Context context) {
        // ViewModelProvider returns the same instance for the same store owner and class, so
        // calling configure again with that owner reuses the running ViewModels instead of making
        // new ones.
        mPhotoViewModel = new ViewModelProvider(viewModelStoreOwner).get(PhotoRepositoryViewModel.class);
        mDeleteTaskRunnerViewModel = new ViewModelProvider(viewModelStoreOwner).get(DeletePhotosTaskRunnerViewModel.class);
        mMoveTaskRunnerViewModel = new ViewModelProvider(viewModelStoreOwner).get(MovePhotosTaskRunnerViewModel.class);
        mExportTaskRunnerViewModel = new ViewModelProvider(viewModelStoreOwner).get(ExportPhotosTaskRunnerViewModel.class);
    }

    @Override
    public DeletePhotosTaskRunnerViewModel getDeleteTaskRunnerViewModel() {
        return mDeleteTaskRunnerViewModel;
    }

    @Override
    public ExportPhotosTaskRunnerViewModel getExportTaskRunnerViewModel() {
        return mExportTaskRunnerViewModel;
    }

    @Override
    public MovePhotosTaskRunnerViewModel getMoveTaskRunnerViewModel() {
        return mMoveTaskRunnerViewModel;
    }

    @Override
    public MutableLiveData<List<ImageItem>> getPhotos() {
        return mPhotoViewModel.getPhotosLiveData();
    }

    @Override
    public void loadPhotos(String folderPath) {
        mPhotoViewModel.loadPhotos(folderPath);
    }

}
