/*
 * Holds album data for the UI as LiveData, querying MediaStore through AlbumsProvider for the
 * bucket list and LocalAlbum for one bucket's images. Each LiveData is created lazily on first
 * use, and the plain getters return an empty or null result before that instead of creating it.
 * All queries run synchronously on the calling thread and publish with setValue, so callers must
 * be on the main thread.
 */
package albums;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlbumViewModel extends ViewModel {

    /**
     * Only the application context is kept, so the model never holds on to a shorter-lived caller
     * such as an Activity.
     */
    public AlbumViewModel(Context context) {
        this.context = context.getApplicationContext();
    }

    private Context context;

    /** album list */
    private MutableLiveData<AlbumsProvider.BucketEntry[]> entries;

    private MutableLiveData<ArrayList<ImageItem>> imageItems;

    private MutableLiveData<AlbumsProvider.BucketEntry> selectedEntry;

    private static String IMAGE = "image";

    private AlbumsProvider mAlbumProvider = new AlbumsProvider(IMAGE);

    public AlbumsProvider.BucketEntry[] getAlbums() {
        if (entries == null) {
            return new AlbumsProvider.BucketEntry[0];
        } else {
            return entries.getValue();
        }
    }

    /**
     * get album list
     */
    public MutableLiveData<AlbumsProvider.BucketEntry[]> getEntries() {
        // The bucket list is queried once, on the first call. Later calls return the same LiveData
        // without querying again, and its value can be null if the pre-Q provider query failed.
        if (entries == null) {
            entries = new MutableLiveData<AlbumsProvider.BucketEntry[]>();
            entries.setValue(mAlbumProvider.getAlbumsForSdkLevel(context));
        }
        return entries;
    }

    /**
     * get image item
     */
    public List<ImageItem> getImageItems() {
        if (imageItems == null) {
            return Collections.EMPTY_LIST;
        } else {
            return imageItems.getValue();
        }
    }

    /**
     * get selection
     */
    public MutableLiveData<AlbumsProvider.BucketEntry> getSelectedAlbum() {
        if (selectedEntry == null) {
            selectedEntry = new MutableLiveData<AlbumsProvider.BucketEntry>();
        }
        return selectedEntry;
    }

    /**
     * get selection
     */
    public AlbumsProvider.BucketEntry getSelectedAlbumValue() {
        if (selectedEntry == null) {
            return null;
        } else {
            return selectedEntry.getValue();
        }
    }


    /**
     * Load album
     */
    public MutableLiveData<ArrayList<ImageItem>> loadAlbum(AlbumsProvider.BucketEntry entry) {
        if (imageItems == null) {
            imageItems = new MutableLiveData<ArrayList<ImageItem>>();
        }
        // Every call queries the bucket again and replaces the list, so observers of the returned
        // LiveData see each reload.
        LocalAlbum localAlbum = new LocalAlbum(context, IMAGE, entry.bucketId, true, entry.bucketName);
        ArrayList<ImageItem> imageList = localAlbum.getFiles();
        imageItems.setValue(imageList);

        return imageItems;
    }

    /**
     * album select
     */
    public void selectAlbum(@NonNull AlbumsProvider.BucketEntry albumEntry) {
        if (selectedEntry == null) {
            selectedEntry = new MutableLiveData<AlbumsProvider.BucketEntry>();
        }
        selectedEntry.setValue(albumEntry);
    }
}
