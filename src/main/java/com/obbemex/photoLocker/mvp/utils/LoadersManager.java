/*
 * Keeps a registry mapping integer ids to LoaderManager callbacks, next to the LoaderManager it
 * was built with. Each callback is registered once under its own id and later fetched by that id.
 * An unknown id on lookup, or a repeated id or null callback on registration, raises
 * IllegalArgumentException.
 */
package com.obbemex.photoLocker.mvp.utils;

import androidx.loader.app.LoaderManager;

import java.util.HashMap;

public class LoadersManager {
    private LoaderManager mLoaderManager;
    private HashMap<Integer, LoaderManager.LoaderCallbacks> mLoaderCallbacks;

    public LoadersManager(LoaderManager loaderManager) {
        mLoaderCallbacks = new HashMap<>();
        mLoaderManager = loaderManager;
    }

    public LoaderManager.LoaderCallbacks getLoader(int id) {
        if (!mLoaderCallbacks.containsKey(id)) {
            throw new IllegalArgumentException("Id is not registered");
        }
        return mLoaderCallbacks.get(id);
    }

    /**
     * The null check runs before the duplicate check, and nothing is stored unless both pass, so a
     * failed call leaves the map unchanged.
     */
    public void register(int id, LoaderManager.LoaderCallbacks instance)
            throws IllegalArgumentException {
        if (instance == null) {
            throw new IllegalArgumentException("callbacks cannot be null");
        }

        if (mLoaderCallbacks.containsKey(id)) {
            throw new IllegalArgumentException("Id has been registered");
        }

        mLoaderCallbacks.put(id, instance);
    }

    public void initialized() {

    }
}
