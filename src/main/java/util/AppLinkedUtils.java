package util;

import android.content.Intent;

import com.obbemex.promo.utils.CheckPackageUtils;

/**
 * Reads the linking intent a related app sends to open the vault with its PIN. Action and extra
 * are those of CheckPackageUtils, which holds the same check for callers that have a Context.
 */
public class AppLinkedUtils {

    /**
     * True only when the action is CheckPackageUtils.ACTION_PASSWORD_LINK.
     */
    public boolean checkIntent(Intent intent) {
        return intent != null && CheckPackageUtils.ACTION_PASSWORD_LINK.equals(intent.getAction());
    }

    /**
     * Null when the intent or its CheckPackageUtils.EXTRA_PASSWORD extra is absent.
     */
    public String getPassword(Intent intent) {
        return intent == null ? null : intent.getStringExtra(CheckPackageUtils.EXTRA_PASSWORD);
    }
}
