/*
 * Groups the two interfaces that tie the albums screen together. View lists what the presenter can
 * ask of the screen, such as showing albums, toasts, dialogs, a progress bar and other screens.
 * UserActionsListener lists what the screen can ask of the presenter, and AlbumsPresenter
 * implements it. View's four progress methods have the same signatures as IProgressBar's, though
 * View does not extend that interface.
 */
package com.obbemex.photoLocker.mvp.albums;

import com.obbemex.photoLocker.mvp.base.IUserActionsListener;
import com.obbemex.photoLocker.mvp.base.IView;

import folders.CFolder;

import java.util.List;

import library.renderer.BaseItemRenderer;

/**
 * Interface between the Presenter and Views
 */
public class IAlbumsContract {
    interface View extends IView{
        void showAlbums(List<BaseItemRenderer> items);
        void showToasts(String message);
        void showDeleteAlbumDialogConfirmation(CFolder folder);
        void setMaxProgress(int progress);
        void updateProgressBar(int progress);
        void showProgressBar();
        void dismissProgressBar();
        void showRenameDialog(CFolder folder);
        void selectAlbumToUnhide(CFolder folder);
        void showResults(String message);
        void refresh();
        void showOptions(android.view.View v, CFolder c);
        void showAddAlbumDialog();
        void showHelp();
        void showSettings();
        void showUpgrade();
        void showStealthMode();
    }

    interface UserActionsListener extends IUserActionsListener{
        void unhideAlbum(CFolder album, String destination, boolean setDefaultLocation);
        void deleteAlbum(CFolder album);
        void renameAlbum(CFolder folder, String newName);
        void loadAlbums(boolean forceLoad);
        void addNewAlbums();
    }
}
