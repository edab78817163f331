/*
 * Base AsyncTaskLoader for use cases; it keeps the last delivered result and an optional parameter
 * Bundle.
 */
package com.obbemex.photoLocker.mvp.base;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

public abstract class LoaderUseCase<T> extends AsyncTaskLoader<T> {
    private Bundle params;
    private T mData;

    public LoaderUseCase(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(T data) {
        // Caching the result lets onStartLoading hand it to a reattached caller without running
        // loadInBackground again.
        mData = data;
        super.deliverResult(data);
    }

    public Bundle getParams() {
        return params;
    }

    @Override
    protected void onStartLoading() {
        // With no cached data nothing starts here; a load runs only through start() or an outside
        // forceLoad.
        if (mData != null) {
            deliverResult(mData);
        }
    }

    public void setParams(Bundle params) {
        this.params = params;
    }

    public void start() {
        forceLoad();
    }
}
