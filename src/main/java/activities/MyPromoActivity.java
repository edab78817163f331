package activities;

import android.content.Context;

import com.obbemex.library.activity.MyPromoDialogActivity;
import com.obbemex.photoLocker.MyApplication;
import com.obbemex.photoLocker.utils.ContextWrapper;

import java.util.Locale;

import library.LanguageLibrary;

public class MyPromoActivity extends MyPromoDialogActivity {

	@Override
	protected void attachBaseContext(Context context ) {
		
		// Wraps the context in the locale from LanguageLibrary so resources load in that language.
		// A null locale keeps the system one.
		Locale l = LanguageLibrary.getLanguageHelper( context, "3" );
		
		if( l != null )
			context = ContextWrapper.wrap( context, l );
		
		super.attachBaseContext( context );
	}
	
	@Override
	protected Class getSubscriptionActivity() {
		return MySubscriptionStatusActivity.class;
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		((MyApplication) getApplication()).mLastPause = System.currentTimeMillis();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}
}
