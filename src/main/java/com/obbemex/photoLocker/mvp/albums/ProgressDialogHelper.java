/*
 * Wraps one material-dialogs progress dialog built in the constructor, so callers set the max,
 * progress and title and show or dismiss that same dialog each time.
 */
package com.obbemex.photoLocker.mvp.albums;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obbemex.photoLocker.R;

import util.MDialogHelper;

public class ProgressDialogHelper {

    private MaterialDialog mDialog;
    private Context mContext;

    public ProgressDialogHelper(Context ctx){
        mContext = ctx;
        mDialog = getProgressDialog();
    }

    private MaterialDialog getProgressDialog(){
        // false asks for a determinate bar, and its max starts at 100 until setMaxProgress changes
        // it.
        MaterialDialog p = MDialogHelper.getBuilder(mContext).progress(false, 100, true).build();
        // Not cancelable, so only dismiss closes it.
        p.setCancelable(false);
        p.setTitle(mContext.getString(R.string.processing));
        return p;
    }

    public void dismiss(){
        mDialog.dismiss();
    }

    public void setMaxProgress(int progress){
        mDialog.setMaxProgress(progress);
    }

    public void setProgress(int progress){
        mDialog.setProgress(progress);
    }

    public void setTitle(String title){
        mDialog.setTitle(title);
    }

    public void show(){
        mDialog.show();
    }


}
