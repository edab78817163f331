/*
 * Asks the video locker app's content provider whether its premium subscription is active. The
 * query is made only after confirming that the provider's package is signed with the same key as
 * this app.
 */
package com.obbemex.photoLocker.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;

public class ProviderSettings {
    private Context context;

    public ProviderSettings(Context ctx) {
        context = ctx;
    }

    /**
     * Returns false when no provider is registered for the authority, so an absent app is treated
     * like a signature mismatch.
     */
    private boolean isProviderSignedBySameKey(String authority) {
        PackageManager pm = context.getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(authority, 0);
        return info != null
                && pm.checkSignatures(context.getPackageName(), info.packageName) == PackageManager.SIGNATURE_MATCH;
    }

    public boolean isVLPremiumSubscribed() {
        ContentResolver cr = context.getContentResolver();
        boolean status = false;
        // Skipping the query on a mismatch means a package holding this authority under another
        // key cannot report a subscription.
        if (!isProviderSignedBySameKey(IAppContentProvider.VL_AUTHORITY)) {
            return status;
        }
        Cursor cursor = cr.query(IAppContentProvider.QUERY_VL_ACTIVATION_URL,
                IAppContentProvider.COLUMNS_ACTIVATION,
                null,
                null,
                null);

        // A null cursor or an empty result leaves status false. Only a stored value of exactly 1
        // counts as subscribed.
        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
               int purchased = cursor.getInt(cursor.getColumnIndex(IAppContentProvider.COLUMN_ACTIVATED));
               status = purchased == 1;
            }
            cursor.close();
        }
        return status;
    }
}
