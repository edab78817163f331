/*
 * Deletes each listed photo's file and its thumbnail in turn, publishing progress after every
 * item, and returns a count of the items handled against the list size.
 */
package fragments.mvp.photo.tasks;

import albums.ImageItem;

import java.io.File;
import java.util.List;

import tasks.ProgressCallable;
import tasks.ProgressInfo;

public class DeletePhotosCallable extends ProgressCallable<ProgressInfo> {
    private final List<ImageItem> imageItems;

    public DeletePhotosCallable(List<ImageItem> imageItems){
        super(null);
        this.imageItems = imageItems;
    }

    @Override
    public ProgressInfo call() throws Exception {
        int len = imageItems.size();
        int counter = 0;
        int progress = 0;
        // Each file is removed only if it is present, and the counter rises for every item, so the
        // result equals len even when a file was missing or delete returned false.
        for (ImageItem imageItem: imageItems){
            File file = new File(imageItem.getPath());

            if (file.exists()){
                file.delete();
            }

            file = new File(imageItem.getThumbPath());

            if (file.exists()){
                file.delete();
            }
            counter++;
            progress++;
            publishProgress(progress, len);
        }
        return new ProgressInfo(counter, len);
    }
}
