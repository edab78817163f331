/*
 * Widens a list of ImageItems into a new list typed as BaseItemRenderer, keeping the order. Each
 * element is added unchanged.
 */
package com.obbemex.photoLocker.mappers;

import albums.ImageItem;

import java.util.ArrayList;
import java.util.List;

import library.renderer.BaseItemRenderer;

public class ImageItemsMappers {

    public static List<BaseItemRenderer> toItemRenderer(List<ImageItem> imageItems) {

        List<BaseItemRenderer> items = new ArrayList<>();
        for (ImageItem image : imageItems) {
            items.add(image);
        }
        return items;
    }
}
