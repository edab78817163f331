/*
 * Moves each listed photo to a destination through the item's own move method and publishes
 * progress after every item. It returns the count against the list size.
 */
package fragments.mvp.photo.tasks;

import albums.ImageItem;

import java.util.List;

import tasks.ProgressCallable;
import tasks.ProgressInfo;

public class MovePhotosCallable extends ProgressCallable<ProgressInfo> {
    private final List<ImageItem> imageItems;
    private final String dest;

    public MovePhotosCallable(List<ImageItem> imageItems, String dest){
        super(null);
        this.imageItems = imageItems;
        this.dest = dest;
    }

    @Override
    public ProgressInfo call() throws Exception {
        int len = imageItems.size();
        int counter = 0;
        int progress = 0;
        // Progress is incremented first, so reports run from 1 to len. The counter rises for every
        // item, whatever moveFileTo does.
        for (ImageItem imageItem: imageItems){
            imageItem.moveFileTo(dest);
            progress++;
            publishProgress(progress, len);
            counter++;
        }
        return new ProgressInfo(counter, len);
    }

}
