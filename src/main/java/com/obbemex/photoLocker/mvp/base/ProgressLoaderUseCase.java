/*
 * Loader base that also reports progress. Its LoadingProgress methods forward to a
 * LoaderProgressHandler, so a background load can drive the dialog. IProgressInfo exposes mTotal
 * and mProgress so a presenter can read them back after reconnecting. Subclasses must update
 * mTotal and mProgress themselves, because nothing here changes them.
 */
package com.obbemex.photoLocker.mvp.base;

import android.content.Context;

public abstract class ProgressLoaderUseCase<T> extends LoaderUseCase<T> implements LoadingProgress,IProgressInfo {
    private LoaderProgressHandler mHandler;
    protected int mTotal;
    protected int mProgress;
    public ProgressLoaderUseCase(Context context, LoaderProgressHandler loaderProgressHandler) {
        super(context);
        this.mHandler = loaderProgressHandler;
    }

    @Override
    public void dismissProgressDialog() {
        this.mHandler.dismissProgressDialog();
    }

    @Override
    public int getProgress() {
        return this.mProgress;
    }

    @Override
    public int getTotal() {
        return this.mTotal;
    }

    @Override
    public void setMaxProgress(int maxProgress) {
        this.mHandler.setMaxProgress(maxProgress);
    }

    @Override
    public void showProgressDialog() {
        this.mHandler.showProgressDialog();
    }

    @Override
    public void updateProgress(int progress) {
        this.mHandler.updateProgress(progress);
    }

    @Override
    public void updateTitle(String title) {
        this.mHandler.updateTitle(title);
    }
}
