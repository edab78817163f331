/*
 * Holds static helpers for album screens: converting a folder's files into image items that point
 * at their thumbnails, reading the folder-lock preference, and widening a folder list to
 * renderers.
 */
package fragments.mvp.album;

import albums.ImageItem;

import android.content.Context;
import android.preference.PreferenceManager;

import com.obbemex.photoLocker.Common;

import folders.CFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import library.renderer.BaseItemRenderer;

public class AlbumUtils {

    /**
     * A null file array yields an empty list. Ids are sequential strings from "0" in array order.
     * Each thumbnail path is the folder's thumbs directory plus the file name, so a.jpg maps to
     * thumbsPath/a.jpg.
     */
    public static ArrayList<ImageItem> convertFilesToImageItemsWithThumbs(String folderPath, File[] files) {
        ArrayList<ImageItem> items = new ArrayList<>();
        int index = 0;

        if (files == null)
            return items;

        String thumbsPath = Common.getThumbsPath(folderPath);

        for (File file : files) {
            ImageItem item = new ImageItem(String.valueOf(index++), file.getPath(), null);

            item.setThumbPath(thumbsPath + "/" + file.getName());

            items.add(item);
        }

        return items;
    }

    public static boolean isFolderLocked(Context context) {
        // Defaults to false, so folders count as unlocked until the "mLockFolder" preference is
        // set.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("mLockFolder", false);
    }

    public static List<BaseItemRenderer> toItemRenderer(ArrayList<CFolder> folders) {
        List<BaseItemRenderer> renderers = new ArrayList<>();

        // The list is copied element by element because an ArrayList of CFolder is not a List of
        // BaseItemRenderer, even though each CFolder is added as a renderer.
        for(CFolder folder : folders) {
            renderers.add(folder);
        }

        return renderers;
    }
}
