/*
 * Exposes the app's premium activation state to other apps through a content provider. The one
 * matched path is settings/lks/activated under the photo locker authority. It returns a one-column
 * cursor holding 1 when premium is active and 0 otherwise, read from AppContentPreference at query
 * time.
 */
package com.obbemex.photoLocker.provider;

import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AppContentProvider extends ContentProviderAdapter implements IAppContentProvider {

    private static final int LKS_ACTIVATION = 1;
    // used for the UriMatcher
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(PL_AUTHORITY, BASE_PATH_SETTING + "/" + PATH_LKS_ACTIVATED, LKS_ACTIVATION);
    }

    private AppContentPreference appPrefs;

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        switch (uriMatcher.match(uri)) {
            case LKS_ACTIVATION:
                return CONTENT_ITEM_TYPE_SETTING;
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        // appPrefs is only set here, so query depends on onCreate having already run.
        appPrefs = new AppContentPreference(getContext());
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection,
                        @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS_ACTIVATION);

        // An unmatched Uri still gets a cursor with the activated column but no rows, never null.
        switch(uriMatcher.match(uri)) {
            case LKS_ACTIVATION:
                cursor.addRow(new Object[]{appPrefs.isPremiumActivated() ? 1 : 0});
                break;
        }

        // Registers the cursor for change notifications on the queried Uri, so observers can be
        // told to requery.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }
}
