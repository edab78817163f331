/*
 * Defines the contract between the photo grid screen and the logic behind it. View holds what the
 * screen must be able to show, from the grid items and multi-select action mode to the dialogs for
 * moving, unhiding and deleting. UserActionsListener holds the user requests that PhotosFragment
 * forwards through its actions listener, such as loading photos, taking a picture and acting on
 * the current selection.
 */
package com.obbemex.photoLocker.mvp.photos;

import androidx.fragment.app.Fragment;

import com.obbemex.photoLocker.mvp.base.IUserActionsListener;
import com.obbemex.photoLocker.mvp.base.IView;

import java.util.List;

import library.renderer.BaseItemRenderer;

public class IPhotosContract {
    /**
     * PhotosFragment implements this interface, so each of these calls shows up on the fragment.
     */
    interface View extends IView {
        void setAdapter(List<BaseItemRenderer> items);

        Fragment getFragment();

        void setAppState(AppState state);

        AppState getAppState();

        void updateActionModeUI(int selectedCount);

        void showActionMode();

        void stopActionMode();

        void refreshUI();

        void promptResult(String result);

        void showCamera();

        void showPhotoPicker();

        void deleteSelection();

        void selectAlbumToMoveTo();

        void selectFolderToUnhide();

        void markAsDirty();

        void toast(String message);

        void toggleAll();

        void showSlideShow();

        void showDeleteConfirmation();
    }

    /**
     * setItemChecked takes the clicked view and its adapter position, so the listener can toggle
     * that one grid cell.
     */
    interface UserActionsListener extends IUserActionsListener {
        void takePicture();

        void loadPhotos();

        void setItemChecked(android.view.View view, int position);

        void toggleAll();

        void unselectAll();

        void deleteSelection();

        void playSlideShow();

        void startPhotoPicker();

        void moveSelectionTo(String destination);

        void unhideSelectionTo(String destination);
    }
}
