/*
 * DialogFragment base that applies the app's registered typefaces to its view once
 * super.onViewCreated has run.
 */
package com.obbemex.photoLocker;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.norbsoft.typefacehelper.TypefaceHelper;

public class MyDialogFragment extends DialogFragment {

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		TypefaceHelper.typeface(view);
	}

	
}
