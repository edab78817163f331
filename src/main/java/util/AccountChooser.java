package util;

import android.accounts.AccountManager;
import android.content.Intent;

/**
 * The system account picker for Google accounts; its result carries AccountManager.KEY_ACCOUNT_NAME.
 */
public class AccountChooser {

    public static Intent getAccountChooserIntent() {
        return AccountManager.newChooseAccountIntent(null, null,
                new String[]{Utils.GoogleAccount.ACCOUNT_TYPE}, null, null, null, null);
    }
}
