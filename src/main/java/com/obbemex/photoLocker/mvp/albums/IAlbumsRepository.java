/*
 * Storage contract for albums: save a folder, list albums as renderers, delete by id.
 */
package com.obbemex.photoLocker.mvp.albums;

import com.obbemex.photoLocker.mvp.base.IRepository;

import folders.CFolder;

import java.util.List;

import library.renderer.BaseItemRenderer;

public interface IAlbumsRepository extends IRepository {
    void saveAlbum(CFolder folder);
    List<BaseItemRenderer> albums();
    void deleteAlbum(long id);
}
