/*
 * Carries progress calls from any thread to a LoadingProgress implementation on this Handler's
 * thread. Each LoadingProgress method here only posts a Message with the matching code, and
 * handleMessage unpacks it and calls the same method on the wrapped mHandle. For example,
 * updateProgress(5) posts what UPDATE_PROGRESS_VALUE with arg1 5, which later becomes
 * mHandle.updateProgress(5). The no-argument Handler constructor binds to the Looper of the thread
 * that creates it, so the handler must be created on the thread that owns the dialog.
 */
package com.obbemex.photoLocker.mvp.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class LoaderProgressHandler extends Handler implements LoadingProgress{
    private LoadingProgress mHandle;

    public LoaderProgressHandler(LoadingProgress handler) {
        this.mHandle = handler;
    }

    @Override
    public void dismissProgressDialog() {
        this.sendEmptyMessage(LoadingProgress.DISMISS_PROGRESS_DIALOG);
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        int arg1;
        // Unlisted codes are ignored; the title travels in the message Bundle under EXTRA_TITLE
        // because arg1 holds only an int.
        switch (what){
            case LoadingProgress.SHOW_PROGRESS_DIALOG:
                mHandle.showProgressDialog();
                break;
            case LoadingProgress.DISMISS_PROGRESS_DIALOG:
                mHandle.dismissProgressDialog();
                break;
            case LoadingProgress.UPDATE_PROGRESS_VALUE:
               arg1 = msg.arg1;
                mHandle.updateProgress(arg1);
                break;
            case LoadingProgress.UPDATE_MAX_VALUE:
                arg1= msg.arg1;
                mHandle.setMaxProgress(arg1);
                break;
            case LoadingProgress.UPDATE_TITLE:
                Bundle data = msg.getData();
                String string = data.getString(LoadingProgress.EXTRA_TITLE);
                mHandle.updateTitle(string);
                break;
        }
    }

    @Override
    public void setMaxProgress(int maxProgress) {
        Message message = new Message();
        message.what = UPDATE_MAX_VALUE;
        message.arg1 = maxProgress;
        this.sendMessage(message);
    }

    @Override
    public void showProgressDialog() {
        this.sendEmptyMessage(LoadingProgress.SHOW_PROGRESS_DIALOG);
    }

    @Override
    public void updateProgress(int progress) {
        Message message = new Message();
        message.what = LoadingProgress.UPDATE_PROGRESS_VALUE;
        message.arg1 = progress;
        this.sendMessage(message);
    }

    @Override
    public void updateTitle(String title) {
        Message message = new Message();
        message.what = UPDATE_TITLE;
        Bundle data = new Bundle();
        data.putString(EXTRA_TITLE, title);
        message.setData(data);
        this.sendMessage(message);
    }

}
