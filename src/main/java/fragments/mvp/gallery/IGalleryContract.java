/*
 * Defines the three roles of the gallery screen. The View supplies Android context, lifecycle and
 * ViewModel store and renders whatever the presenter tells it. The Presenter receives lifecycle
 * events and user actions. The Model exposes album and image data, selection state, and the task
 * runner.
 */
package fragments.mvp.gallery;

import albums.AlbumsProvider.BucketEntry;
import albums.ImageItem;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelStoreOwner;

import fragments.FolderAddDialog;
import fragments.SystemFolderSelectDialog;

import java.util.ArrayList;
import java.util.List;

import tasks.TaskRunnerViewModel;

public interface IGalleryContract {
	/**
	 * The configure method must be called before any other member, since the LiveData and item
	 * getters rely on the ViewModels it sets up.
	 */
	interface Model {
		void configure(ViewModelStoreOwner viewModelStoreOwner, Context context);
		BucketEntry[] getAlbums();
		List<ImageItem> getCheckedItemList();
		List<ImageItem> getItemList();
		MutableLiveData<BucketEntry>         getSelectedAlbum();
		BucketEntry                          getSelectedAlbumValue();
		int                                  getSelectedItemsCount();
		TaskRunnerViewModel                  getTaskRunnerViewModel();
		/**
		 * Returns LiveData that delivers the image items of the given album.
		 */
		MutableLiveData<ArrayList<ImageItem>>loadAlbum(BucketEntry bucketEntry);
		MutableLiveData<BucketEntry[]>       loadAlbums();
		void                                 selectAlbum(BucketEntry bucketEntry);
	}

	/**
	 * The view forwards its lifecycle callbacks and clicks here. onSaveInstanceState and
	 * onCreateView together carry the selected album position across recreation.
	 */
	interface Presenter {
		void loadAlbums();
		void onAlbumSelected(int position);
		void onCreateView(Bundle savedInstanceState);
		void onDestroy();
		void onHidePressed();
		void onImageItemClick(android.view.View view, int position);
		void onPause();
		void onResume();
		void onSaveInstanceState(Bundle outState);
		void onTogglePressed();
	}

	interface View {
		Context getContext();
		/**
		 * The owner the presenter uses when observing every LiveData it subscribes to.
		 */
		LifecycleOwner getLifeCycleOwner();
		ViewModelStoreOwner getViewModelStoreOwner();
		void initAdvertisement();
		void loadImages(ArrayList<ImageItem> imageItems);
		void markAsDirty();
		void notifyImagesUpdated();
		void progressHide();
		void progressSetContent(String content);
		void progressSetTitle(String title);
		void progressShow();
		void promptAddFolderSelection(FolderAddDialog.onFinish listener);
		void promptFolderSelection(SystemFolderSelectDialog.onSetFolderListener listener);
		/**
		 * Receives the number of items imported, the number attempted, and any extra URIs the
		 * import task reported.
		 */
		void promptImportResults(int imported, int total, List<Uri> extraUris);
		void removeAdvertisement();
		void resumeAdvertisement();
		void setAlbums(String[] albumNames);
	    /**
	     * Takes an index into the names most recently passed to setAlbums.
	     */
	    void setSelectedAlbum(int idx);
		void showAlbumNotFound();
		void showKitKatFilePermissionIssueDialog();
		void showNoPictureSelected();
		void showWarningDialog();
		void stopAdvertisement();
		void updateHideStatus(String status);
		void updateSelectAllButton(String toggle);
	}
}
