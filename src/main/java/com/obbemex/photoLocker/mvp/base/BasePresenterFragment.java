/*
 * Fragment base that owns an actions listener on the presenter side and forwards lifecycle events
 * to it. The listener is created in onActivityCreated and then receives its own onActivityCreated
 * call. onStart and onStop are forwarded before the fragment's own handling. Helper methods find,
 * show, add and remove fragments through the hosting activity's support FragmentManager.
 */
package com.obbemex.photoLocker.mvp.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public abstract class BasePresenterFragment<T extends IUserActionsListener> extends Fragment{
    protected T mActionsListener;
    protected abstract T initializeActionsListener();
    protected Fragment findFragment(String FRAGMENT_TAG) {
        return getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
    }

    protected FragmentManager getSupportFragmentManager() {
        // getActivity returns null when the fragment is not attached, so these helpers work only
        // while it is attached.
        return getActivity().getSupportFragmentManager();
    }

    public T getActionsListener() {
        return this.mActionsListener;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener must exist before onStart forwards to it; the fragment lifecycle calls
        // onActivityCreated before onStart.
        mActionsListener = initializeActionsListener();
        mActionsListener.onActivityCreated();
    }

    @Override
    public void onStart() {
        mActionsListener.onStart();
        super.onStart();
    }

    @Override
    public void onStop() {
        mActionsListener.onStop();
        super.onStop();
    }

    protected void showDialog(DialogFragment dialog, String tag) {
        dialog.show(getSupportFragmentManager(), tag);
    }

    protected void addFragmentWithTarget(Fragment fragment,String tag ) {
        FragmentManager fm = getSupportFragmentManager();
        // The added fragment has no container view and gets this fragment as its target with
        // request code 0.
        fragment.setTargetFragment(this,0);
        fm.beginTransaction().add(fragment,tag).commit();
    }

    protected void removeFragmentIfExist(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragmentByTag = fm.findFragmentByTag(tag);
        if (fragmentByTag != null){
            // commit runs asynchronously, so the fragment can still be found by its tag until the
            // transaction executes.
            fm.beginTransaction().remove(fragmentByTag).commit();
        }
    }

}
