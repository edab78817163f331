/*
 * Immutable holder for an image's rotation and horizontal flip, where the no-argument form means
 * neither.
 */
package com.nostra13.iuniversalimageloader.core;

public class ExifInfo {

	public final int rotation;
	public final boolean flipHorizontal;

	public ExifInfo() {
		this.rotation = 0;
		this.flipHorizontal = false;
	}

	public ExifInfo(int rotation, boolean flipHorizontal) {
		this.rotation = rotation;
		this.flipHorizontal = flipHorizontal;
	}
}
