/*
 * Adapts two ViewModels to the gallery presenter's model contract: an album ViewModel holding
 * albums, the selected album and its image items, and a task runner ViewModel for background work.
 * Calls are forwarded to the album ViewModel, while checked-item queries are derived here by
 * filtering its item list. The configure method must run before any other call, since both fields
 * stay null until then.
 */
package fragments.mvp.gallery;

import albums.AlbumViewModel;
import albums.AlbumsProvider.BucketEntry;
import albums.ImageItem;
import albums.MyAlbumViewModelFactory;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import java.util.ArrayList;
import java.util.List;

import tasks.TaskRunnerViewModel;

public class GalleryModel implements IGalleryContract.Model {

	private AlbumViewModel mAlbumViewModel;
	private TaskRunnerViewModel mTaskRunnerViewModel;

	/**
	 * Both ViewModels are looked up in the given owner's store, so any other component using the
	 * same owner gets the same instances. The album ViewModel needs the custom factory because it
	 * is built with a Context; the task runner uses the default factory.
	 */
	@Override
	public void configure(ViewModelStoreOwner viewModelStoreOwner, Context context) {
		mAlbumViewModel = new ViewModelProvider(viewModelStoreOwner,
				new MyAlbumViewModelFactory(context)).get(AlbumViewModel.class);

		mTaskRunnerViewModel  = new ViewModelProvider(viewModelStoreOwner)
				.get(TaskRunnerViewModel.class);
	}

	public GalleryModel() {}

	@Override
	public BucketEntry[] getAlbums() {
		return mAlbumViewModel.getAlbums();
	}

	/**
	 * Builds a new list on each call, keeping the album ViewModel's item order; an album with
	 * nothing checked gives an empty list, never null.
	 */
	@Override
	public List<ImageItem> getCheckedItemList() {
		List<ImageItem> selectedItemList = new ArrayList<>();
		for (ImageItem item : mAlbumViewModel.getImageItems()) {
			if (item.isChecked()) {
				selectedItemList.add(item);
			}
		}

		return selectedItemList;
	}

	@Override
	public List<ImageItem> getItemList() {
		return mAlbumViewModel.getImageItems();
	}

	@Override
	public MutableLiveData<BucketEntry> getSelectedAlbum() {
		return mAlbumViewModel.getSelectedAlbum();
	}

	@Override
	public BucketEntry getSelectedAlbumValue() {
		return mAlbumViewModel.getSelectedAlbumValue();
	}

	/**
	 * Counts over the already filtered checked list, so for example 3 checked items out of 10
	 * yields 3, and an empty album yields 0.
	 */
	@Override
	public int getSelectedItemsCount() {
		int selectedCount = 0;

		for (ImageItem item : getCheckedItemList()) {
			if (item.isChecked()) {
				selectedCount++;
			}
		}

		return selectedCount;
	}

	@Override
	public TaskRunnerViewModel getTaskRunnerViewModel() {
		return mTaskRunnerViewModel;
	}

	@Override
	public MutableLiveData<ArrayList<ImageItem>> loadAlbum(BucketEntry bucketEntry) {
		 return mAlbumViewModel.loadAlbum(bucketEntry);
	}

	/**
	 * Returns the album ViewModel's entries LiveData; the presenter observes it to learn when the
	 * album list is ready.
	 */
	@Override
	public MutableLiveData<BucketEntry[]> loadAlbums() {
		return mAlbumViewModel.getEntries();
	}

	@Override
	public void selectAlbum(BucketEntry bucketEntry) {
		mAlbumViewModel.selectAlbum(bucketEntry);
	}
}
