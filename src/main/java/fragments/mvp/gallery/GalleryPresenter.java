/*
 * Drives the gallery screen: it wires the model's LiveData to the view in its constructor, keeps
 * the select-all state and the selected album position, and turns user actions into model updates
 * or view calls. Album selection flows from the view's position to the model's selected-album
 * LiveData, which then loads that album's images back into the view. Hiding photos asks for a
 * destination folder and runs an import task on the task runner ViewModel. The task's loading,
 * progress and result LiveData are reported back through the view's progress and result dialogs.
 */
package fragments.mvp.gallery;

import albums.AlbumsProvider.BucketEntry;
import albums.ImageItem;

import android.content.ContentResolver;
import android.os.Bundle;
import android.view.View;

import com.obbemex.photoLocker.MyLicenseMgr;
import com.obbemex.photoLocker.R;

import encryption.v2.FileFormatEncryptionDelegator;

import folders.CFolder;

import fragments.FolderAddDialog;
import fragments.SystemFolderSelectDialog;

import java.util.List;

import library.CheckableRelativeLayout;

import storage.StorageUtils;

import tasks.ImportPhotoCallable;
import tasks.TaskRunnerViewModel;

public class GalleryPresenter implements IGalleryContract.Presenter {

	/**
	 * Bundle key under which the selected album position survives recreation.
	 */
	private static final String BUNDLE_POSITION = "position";

	private IGalleryContract.View mView;
	private IGalleryContract.Model mModel;

	/**
	 * True means the next toggle press checks every item. It changes only on toggle presses, not
	 * on single item clicks.
	 */
	private boolean isSelectAll = true;
	/**
	 * Minus one means no album has been chosen yet, so album loading falls back to the first
	 * album.
	 */
	private int mSelectedAlbumPosition = -1;

	public GalleryPresenter(IGalleryContract.View galleryView, IGalleryContract.Model galleryModel) {
		mView = galleryView;
		mModel = galleryModel;
		// Must come first, because the model's LiveData getters below depend on the ViewModels
		// that configure creates.
		mModel.configure(mView.getViewModelStoreOwner(), mView.getContext());

		// Each album the selected-album LiveData emits is loaded, and the resulting image list is
		// handed to the view.
		mModel.getSelectedAlbum().observe(mView.getLifeCycleOwner(),
				bucketEntry -> mModel.loadAlbum(bucketEntry).observe(mView.getLifeCycleOwner(),
						imageItems -> mView.loadImages(imageItems)));


		TaskRunnerViewModel taskRunnerViewModel = mModel.getTaskRunnerViewModel();

		taskRunnerViewModel.getIsLoading().observe(mView.getLifeCycleOwner(),
				isLoading -> {
					if (isLoading) {
						mView.progressSetTitle(getString(R.string.processing));
						mView.progressSetContent(getString(R.string.msg_processing_picture));
						mView.progressShow();
					} else {
						mView.progressHide();
					}
				});

		// Shows a running count; for example progress 4 of total 10 appends "(4/10)" to the
		// processing message.
		taskRunnerViewModel.getProgressInfo().observe(mView.getLifeCycleOwner(), progressInfo -> {
			mView.progressSetContent(getString(R.string.msg_processing_picture) + "("
					+ progressInfo.getProgress() + "/" + progressInfo.getTotal() + ")");
		});

		// When the import finishes, the current album is selected again so its contents are
		// reloaded. The results dialog then receives the imported count, the total, and any extra
		// URIs.
		taskRunnerViewModel.getResult().observe(mView.getLifeCycleOwner(), progressInfo -> {
			refreshPhotos();

			mView.markAsDirty();
			mView.promptImportResults(progressInfo.getProgress(), progressInfo.getTotal(),
					progressInfo.getExtraUris());

			mView.showWarningDialog();
		});
	}

	private String getString(int resId) {
		return mView.getContext().getString(resId);
	}

	/**
	 * Opens the folder picker only when at least one item is checked; otherwise it shows a message
	 * instead. Both an existing folder and a newly created one lead to importToFolder with that
	 * folder's path.
	 */
	private void hidePhotos() {
		if (mModel.getSelectedItemsCount() > 0) {
			final SystemFolderSelectDialog.onSetFolderListener setFolderListener =
					new SystemFolderSelectDialog.onSetFolderListener() {
						@Override
						public void createFolder() {
							mView.promptAddFolderSelection(new FolderAddDialog.onFinish() {
								@Override
								public void onFinishFolderName(String folderName) {}

								@Override
								public void onFinishCalled(String path) {
									// The new folder's full path is the destination.
									importToFolder(path);
								}

								@Override
								public void onFinishCalled(String name, long id) {}

								@Override
								public void onFinishCalled () {}
							});
						}

						@Override
						public void setFolder(CFolder folder) {
							importToFolder(folder.getPath());
						}

						@Override
						public void onCancel() {}
			};

			mView.promptFolderSelection(setFolderListener);
		} else {
			mView.showNoPictureSelected();
		}
	}

	/**
	 * Takes the checked items at the moment of the call and hands the import to the task runner.
	 * Its progress and result arrive through the observers set up in the constructor.
	 */
	private void importToFolder(String dstPath) {
		List<ImageItem> selectedPhotos = mModel.getCheckedItemList();
		ContentResolver contentResolver = mView.getContext().getContentResolver();
		FileFormatEncryptionDelegator fileFormatEncryptionDelegator =
				FileFormatEncryptionDelegator
				.getFileFormatEncryptionDelegator(mView.getContext());

		ImportPhotoCallable importPhotoTaskRunnable = new ImportPhotoCallable(fileFormatEncryptionDelegator,
				contentResolver, selectedPhotos, dstPath, StorageUtils.isScopedStorage(mView.getContext()));

		mModel.getTaskRunnerViewModel().run(importPhotoTaskRunnable);
	}

	/**
	 * A null selection means no album has been loaded yet, so there is nothing to refresh.
	 */
	private void refreshPhotos() {
		BucketEntry bucketEntry = mModel.getSelectedAlbumValue();
		if (bucketEntry != null) {
			mModel.selectAlbum(bucketEntry);
		}
	}

	private void selectAlls(boolean isSelectAll) {
		for (ImageItem item : mModel.getItemList()) {
			item.setChecked(isSelectAll);
		}
	}

	/**
	 * With, for example, 3 checked items, the label is the hide_no string formatted with 3; with
	 * none checked, it is the plain hide string.
	 */
	private void updateSelectAllDisplay() {
		int selectedItemCount = mModel.getSelectedItemsCount();
		if (selectedItemCount > 0) {
			mView.updateHideStatus(getString(R.string.hide_no, selectedItemCount));
		} else {
			mView.updateHideStatus(getString(R.string.hide));
		}
	}

	@Override
	public void loadAlbums() {
		// A null array shows the not-found message. An empty array only refreshes the image grid
		// and does not call setAlbums.
		mModel.loadAlbums().observe(mView.getLifeCycleOwner(), bucketEntries -> {
			if (bucketEntries == null) {
				mView.showAlbumNotFound();
				return;
			}

			String[] albumNames = new String[bucketEntries.length];
			int idx = 0;
			for (BucketEntry bucketEntry : bucketEntries) {
				albumNames[idx++] = bucketEntry.bucketName;
			}

			// Restore the previously selected album position, otherwise select the first album.
			int albumLen = bucketEntries.length;
			if (albumLen > 0) {
				mView.setAlbums(albumNames);
				// The position restored from onCreateView, or the one set by the last
				// onAlbumSelected, is reused; for example, a saved 2 selects the third album.
				mView.setSelectedAlbum(mSelectedAlbumPosition != -1 ? mSelectedAlbumPosition : 0);
			} else {
				mView.notifyImagesUpdated();
			}
		});
	}

	@Override
	public void onAlbumSelected(int position) {
		BucketEntry[] albums = mModel.getAlbums();

		// An empty album array or a negative position, such as a cleared spinner selection, is
		// ignored.
		if (albums.length == 0 || position < 0) {
			return;
		}

		BucketEntry selectedEntry = albums[position];

		// A null entry leaves both the stored position and the current selection unchanged.
		if (selectedEntry != null) {
			mSelectedAlbumPosition = position;
			mModel.selectAlbum(selectedEntry);
		}
	}

	@Override
	public void onCreateView(Bundle savedInstanceState) {
		if (MyLicenseMgr.isAppFullVersion(mView.getContext())) {
			mView.removeAdvertisement();
		} else {
			mView.initAdvertisement();
		}

		// Only a recreated screen has a saved position; a first launch keeps minus one.
		if (savedInstanceState != null) {
			mSelectedAlbumPosition = savedInstanceState.getInt(BUNDLE_POSITION);
		}
	}

	@Override
	public void onDestroy() {
		mView.removeAdvertisement();
	}

	@Override
	public void onHidePressed() {
		// Under scoped storage the hide goes ahead directly. Otherwise, if any checked item lies
		// outside primary storage, the permission issue dialog is shown in place of the folder
		// picker.
		if (StorageUtils.isScopedStorage(mView.getContext())) {
			hidePhotos();
		} else {
			if (GalleryUtils.isSecondaryStorage(mModel.getCheckedItemList())) {
				mView.showKitKatFilePermissionIssueDialog();
			} else { // no SD card
				hidePhotos();
			}
		}
	}

	@Override
	public void onImageItemClick(View view, int position) {
		// The position indexes the model's current item list, so it must come from the grid
		// showing that same list.
		ImageItem item = mModel.getItemList().get(position);

		// The view and the item are flipped together so the visible check state matches the model.
		if (item.isChecked()) {
			((CheckableRelativeLayout) view).setChecked(false);
			item.setChecked(false);
		} else {
			((CheckableRelativeLayout) view).setChecked(true);
			item.setChecked(true);
		}

		updateSelectAllDisplay();
	}

	@Override
	public void onPause() {
		mView.stopAdvertisement();
	}

	@Override
	public void onResume() {
		mView.resumeAdvertisement();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(BUNDLE_POSITION, mSelectedAlbumPosition);
	}

	@Override
	public void onTogglePressed() {
		// Applies the state, flips the flag, and relabels the button to offer the opposite action
		// on the next press.
		if (isSelectAll) {
			selectAlls(true);
			isSelectAll = false;
			mView.updateSelectAllButton(getString(R.string.unselect_all));
		} else {
			selectAlls(false);
			isSelectAll = true;
			mView.updateSelectAllButton(getString(R.string.select_all));
		}

		updateSelectAllDisplay();
		mView.notifyImagesUpdated();
	}

	private String getString(int resId, int arg) {
		return mView.getContext().getString(resId, arg);
	}
}
