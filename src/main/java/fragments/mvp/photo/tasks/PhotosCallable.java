/*
 * Loads the encrypted image items for one album path from a repository. It is packaged as a
 * Callable so a task runner can execute it asynchronously.
 */
package fragments.mvp.photo.tasks;

import albums.ImageItem;

import com.obbemex.photoLocker.repository.AlbumRepository;

import java.util.List;
import java.util.concurrent.Callable;

public class PhotosCallable implements Callable<List<ImageItem>> {
    private AlbumRepository mRepo = new AlbumRepository();
    private String path;

    public PhotosCallable(String path) {
        this.path = path;
    }

    @Override
    public List<ImageItem> call() throws Exception {
        return mRepo.getEncryptedImageItemList(path);
    }
}
