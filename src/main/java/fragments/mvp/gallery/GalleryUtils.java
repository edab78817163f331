/*
 * Returns true on the first item whose path is not on primary storage; an empty list yields false.
 */
package fragments.mvp.gallery;

import albums.ImageItem;

import java.util.List;

import util.Utils;

public class GalleryUtils {
	static boolean isSecondaryStorage(List<ImageItem> imageItems) {
		for (ImageItem imageItem : imageItems) {
			if (!Utils.Storage.isPrimaryStorage(imageItem.getPath())) {
				return true;
			}
		}

		return false;
	}
}
