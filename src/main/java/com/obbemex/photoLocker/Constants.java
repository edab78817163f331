package com.obbemex.photoLocker;

import library.store.StoreManager;

/**
 * Build constants handed to StoreManager.init: the version comes from the flavour (LITE here), the
 * store is Google Play.
 */
public class Constants {

    public static final StoreManager.VERSION VER = StoreManager.VERSION.valueOf(BuildConfig.APP_VERSION);

    public static final StoreManager.STORE APP_BUILD = StoreManager.STORE.PLAY;
}
