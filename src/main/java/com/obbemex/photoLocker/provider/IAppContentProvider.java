/*
 * Shared contract for the settings provider. It holds the photo and video locker authorities, the
 * activation path and column, and the full query Uris built from them.
 */
package com.obbemex.photoLocker.provider;

import android.net.Uri;

public interface IAppContentProvider {

    String PATH_LKS_ACTIVATED = "lks/activated";
    String BASE_PATH_SETTING = "settings";
    String PL_AUTHORITY = "com.obbemex.photolocker.contentprovider";
    String VL_AUTHORITY = "com.obbemex.videolocker.contentprovider";
    String PL_SETTING_URL = "content://" + PL_AUTHORITY + "/" + BASE_PATH_SETTING;
    String VL_SETTING_URL = "content://" + VL_AUTHORITY + "/" + BASE_PATH_SETTING;

    Uri PL_CONTENT_URI_SETTING = Uri.parse(PL_SETTING_URL);
    Uri VL_CONTENT_URI_SETTING = Uri.parse(VL_SETTING_URL);

    String COLUMN_ACTIVATED = "activated";
    String[] COLUMNS_ACTIVATION = { COLUMN_ACTIVATED };

    String CONTENT_ITEM_TYPE_SETTING = "vnd.android.cursor.item/settings";

    Uri QUERY_PL_ACTIVATION_URL = Uri.parse(PL_SETTING_URL + "/" + PATH_LKS_ACTIVATED);
    Uri QUERY_VL_ACTIVATION_URL = Uri.parse(VL_SETTING_URL + "/" + PATH_LKS_ACTIVATED);

}
