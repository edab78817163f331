package ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.util.AttributeSet;

import com.obbemex.photoLocker.R;

public class VersionPreference extends Preference {
    
    
    public VersionPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);        
        setPackageName(context);
    }
    
    
    public void setPackageName(Context context) {
        try {
            PackageInfo pkgInfo;
            pkgInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String strCopy = context.getString(R.string.copyright);
            
            // Example: versionName 2.1 and versionCode 42 give "<app name> v2.1 v42".
            setTitle(getContext().getString(R.string.app_name) + " v" + pkgInfo.versionName + " v" + pkgInfo.versionCode);
            setSummary(strCopy);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public VersionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPackageName(context);
    }

    public VersionPreference(Context context) {
        super(context);
        setPackageName(context);
    }    
}
