/*
 * The four calls a determinate progress display must support.
 */
package com.obbemex.photoLocker.mvp.albums;

public interface IProgressBar {
    void setMaxProgress(int progress);
    void updateProgressBar(int progress);
    void showProgressBar();
    void dismissProgressBar();
}
