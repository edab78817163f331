/*
 * Turns an array of files into ImageItems in array order. Each item gets a sequential string id
 * starting at "0" and a thumbnail path made of the root's thumbs folder plus the file's own name.
 */
package com.obbemex.photoLocker.mappers;

import albums.ImageItem;

import com.obbemex.photoLocker.Common;

import java.io.File;
import java.util.ArrayList;

public class FileMappers {

    public static ArrayList<ImageItem> maps(final String rootPath, File[] files) {
        int counter = 0;
        ArrayList<ImageItem> list = new ArrayList<>();
        for (File file : files) {
            ImageItem item = new ImageItem(String.valueOf(counter), file.getPath(), null);
            item.setThumbPath(Common.getThumbsPath(rootPath) + "/" + file.getName());
            list.add(item);
            counter++;
        }
        return list;
    }
}
