/*
 * Base presenter holding the Context and the view it drives; both are set at construction and
 * shared with subclasses.
 */
package com.obbemex.photoLocker.mvp.base;

import android.content.Context;

public abstract class BasePresenter<T extends IView> {
    protected Context context;
    protected T mView;

    public BasePresenter(Context context, T view) {
        this.context = context;
        this.mView = view;
    }

    protected Context getContext() {
        return this.context;
    }
}
