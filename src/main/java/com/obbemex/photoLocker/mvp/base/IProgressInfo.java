/*
 * Lets a loader report its progress and total so BaseLoaderPresenter can restore a progress
 * dialog.
 */
package com.obbemex.photoLocker.mvp.base;

public interface IProgressInfo {
    int getProgress();

    int getTotal();
}
