/*
 * Handler that turns progress messages into calls on the albums view. msg.what picks the action,
 * and arg1 carries the number for the maximum and current progress updates. handleMessage runs on
 * the thread of the handler's Looper, so worker code can send these codes to drive the progress
 * dialog from there.
 */
package com.obbemex.photoLocker.mvp.albums;

import android.os.Message;

public class AlbumHandler extends UIHandler<IAlbumsContract.View> {

    public final static int SHOW_PROGRESS_DIALOG = 0;
    public final static int DISMISS_PROGRESS_DIALOG = 1;
    public final static int UPDATE_CURRENT_VALUE = 2;
    public final static int UPDATE_MAX_VALUE = 3;

    public AlbumHandler(IAlbumsContract.View target) {
        super(target);
    }

    @Override
    public void handleMessage(Message msg) {
        // A what value outside the four constants matches no case and is ignored.
        switch (msg.what) {
            case UPDATE_MAX_VALUE:
                final int maxValue = msg.arg1;
                getView().setMaxProgress(maxValue);
                break;
            case UPDATE_CURRENT_VALUE:
                final int currentValue = msg.arg1;
                getView().updateProgressBar(currentValue);
                break;
            case DISMISS_PROGRESS_DIALOG:
                getView().dismissProgressBar();
                break;
            case SHOW_PROGRESS_DIALOG:
                getView().showProgressBar();
                break;
        }
    }
}
