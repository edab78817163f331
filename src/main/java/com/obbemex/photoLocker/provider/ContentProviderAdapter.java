/*
 * Lets a subclass implement only onCreate, query and getType, the abstract ContentProvider methods
 * this class leaves open.
 */
package com.obbemex.photoLocker.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A read-only provider: inserts, updates and deletes change nothing. Subclasses answer queries.
 */
public abstract class ContentProviderAdapter extends ContentProvider {

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // Null tells the caller that no row was inserted.
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Reports zero rows deleted.
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        // Reports zero rows updated.
        return 0;
    }
}
