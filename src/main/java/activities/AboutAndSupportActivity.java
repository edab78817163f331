package activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obbemex.library.widgets.RobotoTextView;
import com.obbemex.photoLocker.LoginControl;
import com.obbemex.photoLocker.MyApplication;
import com.obbemex.photoLocker.MyFragmentActivity;
import com.obbemex.photoLocker.R;

/**
 * About screen with the version label and the share, FAQ and feedback actions. Like the other
 * activities, it asks for login again after a long pause.
 */
public class AboutAndSupportActivity extends MyFragmentActivity {

	public static final String FAQ_URL = "https://www.app-vendor.example/photo-locker-video-locker-faqs";
	/**
	 * Holds an e-mail address, not a link: sendMail puts it in EXTRA_EMAIL.
	 */
	public static final String SUPPORT_URL = "support@app-vendor.example";
	public static final String PHOTOLOCKER_URL = "https://play.google.com/store/apps/details?id=com.obbemex.photoLocker";
	
	@BindView(R.id.version) RobotoTextView versionText;
	@BindView(R.id.company_url) RobotoTextView companyUrl;
	
	/**
	 * Send email with information
	 */
	private void sendMail(String emailAddr, String preFilledTxt) {

		String subject = getString(R.string.feedback_email_title, getString(com.karumi.dexter.R.string.app_name));
		Intent easyLockerIntent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that handle e-mail.
		easyLockerIntent.setType("message/rfc822");
		easyLockerIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddr });
		easyLockerIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		easyLockerIntent.putExtra(Intent.EXTRA_TEXT, preFilledTxt);

		// If no activity can take the intent, the exception is swallowed and the tap does nothing.
		try {
			startActivity(Intent.createChooser(easyLockerIntent, getString(R.string.send_mail)));
		} catch (ActivityNotFoundException ex) {}
	}

	private void viewUrl(String url) {

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// If no app can open the URL, the exception is swallowed and the tap has no effect.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
		}
	}

	@OnClick({R.id.share_app, R.id.faq, R.id.send_feedback} )
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.share_app:
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.checkout_this_app, PHOTOLOCKER_URL));
			shareIntent.setType("text/plain");
			startActivity(Intent.createChooser(shareIntent, getString(R.string.share_this_app)));
			break;
		case R.id.faq:
			viewUrl(FAQ_URL);
			break;
		case R.id.send_feedback:
			sendMail(SUPPORT_URL, "");
			break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		
		// The mask keeps only the size bits of screenLayout, so the other layout flags do not
		// affect the comparison.
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		// setTheme must run before super.onCreate and setContentView, or the dialog theme is not
		// applied.
		if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
			setTheme(R.style.AppTheme_Dialog);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_dialog);
		ButterKnife.bind(this);
		
		String versionName, versionCode;
		// This fallback label is kept if the package lookup fails. versionCode then stays empty,
		// giving "name_".
		versionName = getString(R.string.app_version);
		versionCode = "";

		try {
			PackageInfo info;
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
			versionCode = String.valueOf(info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// For example, versionName "2.1" and versionCode 45 give "2.1_45".
		String version = versionName + "_" + versionCode;
		String versionString = getString(R.string.version_code, version);

		versionText.setText(versionString);
		Linkify.addLinks(companyUrl, Linkify.WEB_URLS);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyApplication myApp = (MyApplication) getApplication();
		// The shared pause time is read by onResume to decide whether to require login again.
		myApp.mLastPause = System.currentTimeMillis();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setTitle(R.string.about_and_support);
		
		MyApplication myApp = (MyApplication) getApplication();
		
		// Returning more than 5000 ms after the last pause of any activity that records it opens
		// the login screen and closes this one.
		if (System.currentTimeMillis() - myApp.mLastPause > 5000L) {
			LoginControl.startLoginScreen(this);
			finish();
		}
	}
	
}
