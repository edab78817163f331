/*
 * Holds the album list from the shared database adapter as LiveData kept across configuration
 * changes. getFolders queries once on first access. refreshFolders queries again on demand,
 * creating the holder if needed so it may be called first.
 */
package fragments.mvp.album.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import database.DbAdapter;

import folders.CFolder;

import java.io.File;
import java.util.ArrayList;

public class AlbumRepositoryViewModel extends ViewModel {
    private DbAdapter dbAdapter;
    private MutableLiveData<ArrayList<CFolder>> folderLiveData;
    private MutableLiveData<File[]> filesLiveData;

    public AlbumRepositoryViewModel() {
        this.dbAdapter = DbAdapter.getSingleInstance();
    }

    public MutableLiveData<ArrayList<CFolder>> getFolders() {
        if (this.folderLiveData == null) {
            this.folderLiveData = new MutableLiveData<>();
            folderLiveData.setValue(dbAdapter.getFolderArrays());
        }

        return this.folderLiveData;
    }


    public void refreshFolders() {
        if (this.folderLiveData == null) {
            this.folderLiveData = new MutableLiveData<>();
        }
        // setValue must run on the main thread, so this database query runs on the caller's main
        // thread too.
        folderLiveData.setValue(dbAdapter.getFolderArrays());
    }
}
