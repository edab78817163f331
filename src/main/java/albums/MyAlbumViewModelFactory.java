/*
 * Builds an AlbumViewModel from the stored context whatever class is requested, and casts it
 * unchecked to the requested type.
 */
package albums;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class MyAlbumViewModelFactory implements ViewModelProvider.Factory {

    private Context mApplication;

    public MyAlbumViewModelFactory(Context application) {
        mApplication = application;
    }

    @Override
    public @NonNull
    <T extends ViewModel> T create(@NonNull Class<T> modelClass)
    {
        return (T) new AlbumViewModel(mApplication);
    }
}
