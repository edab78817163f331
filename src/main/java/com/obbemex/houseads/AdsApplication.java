package com.obbemex.houseads;

import android.app.Application;

/**
 * Application base of the apps that show house ads; MyApplication extends it.
 */
public class AdsApplication extends Application {
}
