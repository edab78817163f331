/*
 * Progress-dialog contract, plus the Message what codes and the Bundle key used to carry those
 * calls across threads.
 */
package com.obbemex.photoLocker.mvp.base;

public interface LoadingProgress {
    /**
     * The codes only need to be distinct, since LoaderProgressHandler switches on them.
     */
    int SHOW_PROGRESS_DIALOG = 0;
    int UPDATE_PROGRESS_VALUE = 2;
    int UPDATE_MAX_VALUE = 3;
    int UPDATE_TITLE = 4;
    int DISMISS_PROGRESS_DIALOG = 1;
    String EXTRA_TITLE = "extras.progress.title";

    void dismissProgressDialog();
    void setMaxProgress(int maxProgress);
    void showProgressDialog();
    void updateProgress(int progress);
    void updateTitle(String title);
}
