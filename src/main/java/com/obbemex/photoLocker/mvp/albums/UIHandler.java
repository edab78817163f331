/*
 * Base Handler that keeps the view given at construction for subclasses, which read it through
 * getView.
 */
package com.obbemex.photoLocker.mvp.albums;

import android.os.Handler;

import com.obbemex.photoLocker.mvp.base.IView;

public abstract class UIHandler<T extends IView> extends Handler {
    protected T mView;

    public UIHandler(T view){
        mView = view;
    }

    protected T getView(){
        return mView;
    }

}
