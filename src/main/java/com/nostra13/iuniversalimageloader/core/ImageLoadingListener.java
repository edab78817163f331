package com.nostra13.iuniversalimageloader.core;

/**
 * Told on the main thread when ImageLoader starts, fails or finishes loading one image.
 */
public interface ImageLoadingListener {
	void onLoadingStarted();

	void onLoadingFailed();

	void onLoadingComplete();
}
