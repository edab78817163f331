/*
 * Lifecycle states the photo screen records around the camera, image viewer and interstitial ads.
 */
package com.obbemex.photoLocker.mvp.photos;

/**
 * AppState enumeration class
 */
public enum AppState {
    Idle, ViewImage, ShowCamera, CameraExit, ShowInterstitial, ExitInterstitial;
}
