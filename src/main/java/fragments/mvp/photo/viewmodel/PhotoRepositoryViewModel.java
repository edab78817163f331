/*
 * Holds an album's photo list as live data and loads it in the background through a task runner.
 * Success or failure is reported on a separate one-shot event. Each accessor creates the live data
 * lazily, so they can be called in any order.
 */
package fragments.mvp.photo.viewmodel;

import albums.ImageItem;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import fragments.mvp.photo.tasks.PhotosCallable;

import java.util.Collections;
import java.util.List;

import tasks.SingleLiveEvent;
import tasks.TaskRunner;

public class PhotoRepositoryViewModel extends ViewModel {
    private MutableLiveData<List<ImageItem>> items;
    private SingleLiveEvent<Boolean> results = new SingleLiveEvent<>();
    private TaskRunner mRunner = new TaskRunner();

    public SingleLiveEvent<Boolean> getLoadPhotosResults(){
        return results;
    }

    /**
     * Returns the current list, not the live data. It is seeded with an empty list only when this
     * call creates the live data; if getPhotosLiveData or loadPhotos created it first and no value
     * has arrived, this returns null.
     */
    public List<ImageItem> getPhotos() {
        if(items == null) {
            items = new MutableLiveData<>();
            items.setValue(Collections.<ImageItem>emptyList());
        }

        return items.getValue();
    }

    public MutableLiveData<List<ImageItem>> getPhotosLiveData() {
        if(items == null)
            items = new MutableLiveData<>();
        return items;
    }

    public void  loadPhotos(String path){
        if(items == null){
            items = new MutableLiveData<>();
        }

        mRunner.executeAsync(new PhotosCallable(path), new TaskRunner.Callback<List<ImageItem>>() {
            @Override
            public void onError(Exception exception) {
                results.postValue(false);
            }

            @Override
            public void onComplete(List<ImageItem> result) {
                // postValue can be called from any thread. The list is posted before the success
                // flag, and a failed load leaves the previous list in place.
                items.postValue(result);
                results.postValue(true);
            }

            @Override
            public void onStart() {}
        });
    }

    public void reset(){
        if(items == null){
            items = new MutableLiveData<>();
        }

        // setValue must run on the main thread, so reset must be called from it.
        items.setValue(Collections.<ImageItem>emptyList());
    }
}
