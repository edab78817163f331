/*
 * Presenter base that drives LoaderManager loaders by integer id. initializeOrReconnectLoader
 * records each id's callbacks and attaches to any loader already under that id. startLoader later
 * restarts that id with a Bundle and forces a load. reconnectLoaderToProgressDialog pushes a
 * running loader's total and progress into the shared LoaderProgressHandler.
 */
package com.obbemex.photoLocker.mvp.base;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.HashMap;

public abstract class BaseLoaderPresenter<T extends IView> extends BasePresenter<T> {
    protected LoaderManager mLoaderManager;
    protected LoaderProgressHandler mLoaderProgressHandler;
    private HashMap<Integer, LoaderManager.LoaderCallbacks> mLoaderCallbackMaps = new HashMap<>();

    public BaseLoaderPresenter(Context context, T view, LoaderManager loaderManager, LoaderProgressHandler loadingProgress) {
        super(context, view);
        this.mLoaderManager = loaderManager;
        this.mLoaderProgressHandler = loadingProgress;
    }

    protected void initializeOrReconnectLoader(int loaderId, LoaderManager.LoaderCallbacks loaderCallbacks) {
        // The callbacks are stored here because startLoader receives only the id and must pass the
        // same callbacks to restartLoader; an id never registered maps to null.
        mLoaderCallbackMaps.put(loaderId, loaderCallbacks);
        mLoaderManager.initLoader(loaderId, null, loaderCallbacks);
    }

    public void reconnectLoaderToProgressDialog(int loaderId) {
        Loader loader = mLoaderManager.getLoader(loaderId);
        // A loader that exists but is not started is skipped; a started one must implement
        // IProgressInfo, or a ClassCastException is thrown.
        if (loader != null && loader.isStarted()) {
            if (loader instanceof IProgressInfo){
                IProgressInfo info = (IProgressInfo) loader;
                mLoaderProgressHandler.setMaxProgress(info.getTotal());
                mLoaderProgressHandler.updateProgress(info.getProgress());
            }else {
                throw new ClassCastException("Loader Must implement IProgressInfo");
            }
        }
    }

    protected void startLoader(int loaderId, Bundle bundle) {
        // restartLoader discards any earlier loader under this id along with its data; forceLoad
        // is needed because LoaderUseCase.onStartLoading never begins a load by itself.
        mLoaderManager.restartLoader(loaderId, bundle, mLoaderCallbackMaps.get(loaderId)).forceLoad();
    }
}
