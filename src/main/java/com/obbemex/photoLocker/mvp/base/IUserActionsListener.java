/*
 * Callbacks a presenter-side listener receives; BasePresenterFragment forwards onActivityCreated,
 * onStart and onStop to it.
 */
package com.obbemex.photoLocker.mvp.base;

public interface IUserActionsListener {
    void onActivityCreated();
    void start();
    void onStart();
    void onStop();
    void onDestroy();
}
