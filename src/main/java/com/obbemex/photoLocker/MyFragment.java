package com.obbemex.photoLocker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import storage.StorageUtils;

/**
 * Base of the album, photo and gallery fragments.
 */
public class MyFragment extends Fragment {

    protected boolean isScopeStorage() {
        return StorageUtils.isScopedStorage(getContext());
    }

    /**
     * Removes the fragment with this tag from the host activity, if there is one.
     */
    protected void removeFragmentByTag(String tag) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
