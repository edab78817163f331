package activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.obbemex.library.activity.SubscriptionStatusActivity;
import com.obbemex.library.utils.PlayAppStore;
import com.obbemex.photoLocker.MyApplication;
import com.obbemex.photoLocker.R;
import com.obbemex.photoLocker.utils.ContextWrapper;

import java.util.Locale;

import library.LanguageLibrary;

public class MySubscriptionStatusActivity extends SubscriptionStatusActivity{
	
	private static final String PACKAGE_VIDEO_LOCKER_PREMIUM = "com.obbemex.videolocker" ;
	
	@Override
	protected void attachBaseContext(Context context ) {
		
		// Applies the LanguageLibrary locale before the base context is attached. A null result
		// keeps the system locale.
		Locale l = LanguageLibrary.getLanguageHelper( context, "3" );
		
		if( l != null )
			context = ContextWrapper.wrap( context, l );
		
		super.attachBaseContext( context );
	}
	
	@Override
	protected int getLogo() {
		return com.obbemex.houseads.R.drawable.ic_launcher;
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// These views come from the layout set in super.onCreate. A missing id would throw at
		// setOnClickListener or setText.
		AppCompatTextView hide = (AppCompatTextView) findViewById( R.id.hide_app_shortcut);
		View view = findViewById( R.id.locker_premium );
		
		// Opens the Play Store page for PACKAGE_VIDEO_LOCKER_PREMIUM.
		view.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayAppStore.startProductPage( MySubscriptionStatusActivity.this, PACKAGE_VIDEO_LOCKER_PREMIUM );
			}
		});
		
		hide.setText( getString( R.string.cla_hide_app_shortcut, getString( R.string.video_locker )) );
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		((MyApplication) getApplication()).mLastPause = System.currentTimeMillis();
	}
}
