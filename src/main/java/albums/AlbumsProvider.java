/*
 * Lists the device's media folders (buckets) from MediaStore as BucketEntry arrays.
 * getAlbumsForSdkLevel picks one of three query strategies by SDK level: a Bundle query with
 * grouping from R up, a plain image query on Q, and a grouping selection string below Q. Each
 * strategy walks its cursor and keeps one entry per bucket id in first-seen order, so the result
 * follows the query's sort. getAlbums instead reads the files table and filters it by the media
 * type chosen in the constructor.
 */
package albums;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumsProvider {
    private static final String TAG = "Albums";

    /**
     * Equality and hash use only bucketId, so two entries with the same id but different names
     * count as duplicates in list and map lookups.
     */
    public static class BucketEntry {
        public String bucketName;
        public int bucketId;

        public BucketEntry(int id, String name) {
            bucketId = id;
            bucketName = name;
        }

        @Override
        public boolean equals(Object object) {
            if (!(object instanceof BucketEntry))
                return false;
            BucketEntry entry = (BucketEntry) object;
            return bucketId == entry.bucketId;
        }

        @Override
        public int hashCode() {
            return bucketId;
        }

        @Override
        public String toString() {
            // Can return null, because only some loading paths drop rows whose bucket name is
            // null.
            return bucketName;
        }
    }

    /**
     * Bit flags for the constructor's type string. ALL is IMAGE | VIDEO, which is 6, so one mask
     * can test both kinds; getTypeFromPath never yields UNKNOWN.
     */
    public static final int MEDIA_TYPE_UNKNOWN = 1;
    public static final int MEDIA_TYPE_IMAGE = 2;
    public static final int MEDIA_TYPE_VIDEO = 4;
    public static final int MEDIA_TYPE_ALL = MEDIA_TYPE_IMAGE | MEDIA_TYPE_VIDEO;

    /**
     * Static, so every new provider overwrites it with the same files-table URI in its
     * constructor.
     */
    private static Uri mBaseUri ;
    private final static String BUCKET_GROUP_BY = "1) GROUP BY 1,(2";
    /**
     * Used with BUCKET_GROUP_BY in the pre-Q and files-table queries, so groups come back ordered
     * by their newest date taken first.
     */
    private final static String BUCKET_ORDER_BY = "MAX(datetaken) DESC";

    /**
     * Column positions in PROJECTION_BUCKET, read by loadBucketEntries; they must follow that
     * array's order.
     */
    private static final int INDEX_BUCKET_ID = 0;
    private static final int INDEX_MEDIA_TYPE = 1;
    private static final int INDEX_BUCKET_NAME = 2;

    private static final String[] PROJECTION_BUCKET = {
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME};

    /**
     * DISTINCT is prefixed to the first column so the pre-Q query returns each bucket and name
     * pair once.
     */
    private static final String[] PROJECTION_BUCKET_IMAGES = {
            "DISTINCT "+ MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };

    private int mType;
    public AlbumsProvider(String type) {
        mType = getTypeFromPath(type);
        mBaseUri = MediaStore.Files.getContentUri("external");
    }

    /**
     * Throws IllegalArgumentException for any string other than all, image or video, and
     * NullPointerException for null, because toString is called on it.
     */
    private static int getTypeFromPath(String type) {
        if ("all".equals(type)) {
            return MEDIA_TYPE_ALL;
        } else if ("image".equals(type)) {
            return MEDIA_TYPE_IMAGE;
        } else if ("video".equals(type)) {
            return MEDIA_TYPE_VIDEO;
        } else {
            throw new IllegalArgumentException(type.toString());
        }
    }

    private BucketEntry[] loadBucketEntries(Cursor cursor) {
        ArrayList<BucketEntry> buffer = new ArrayList<>();
        // bit mask of the MediaStore media_type values to accept
        int mediaTypes = 0;
        // With mType IMAGE (2), only the image bit is set. MediaStore's image type is 1, so
        // mediaTypes becomes 1 << 1 = 2. A row of type 1 passes because 2 & 2 != 0, and a video
        // row of type 3 gives 8 & 2 = 0 and is skipped.
        if ((mType & MEDIA_TYPE_IMAGE) != 0) {
            mediaTypes |= 1 << MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        }
        if ((mType & MEDIA_TYPE_VIDEO) != 0) {
            mediaTypes |= 1 << MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        }

        try {
            while (cursor.moveToNext()) {
                if (((1 << cursor.getInt(INDEX_MEDIA_TYPE)) & mediaTypes) != 0) {
                    BucketEntry entry = new BucketEntry(
                            cursor.getInt(INDEX_BUCKET_ID),
                            cursor.getString(INDEX_BUCKET_NAME));
                    // contains uses BucketEntry.equals, so only the first row of each bucket id is
                    // kept; each row costs a linear scan of the buffer.
                    if (!buffer.contains(entry)) {
                        buffer.add(entry);
                    }
                }
            }
        } finally {
            // The cursor is closed even when reading a column throws.
            cursor.close();
        }
        return buffer.toArray(new BucketEntry[buffer.size()]);
    }


    /**
     * Load buckets Information into buckets linked list
     */
    private BucketEntry[] loadBucketEntriesPreHoneyComb(Cursor cursor) {
        ArrayList<BucketEntry> buffer = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                BucketEntry entry = new BucketEntry(
                        cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
                // Rows with a null bucket name are dropped here, unlike in loadBucketEntries.
                if (!buffer.contains(entry) && entry.bucketName != null) {
                    buffer.add(entry);
                }
            }
        } finally {
            cursor.close();
        }

        return buffer.toArray(new BucketEntry[buffer.size()]);
    }

    /**
     * get Album info android version < Q.
     */
    public  BucketEntry[] getAlbumsPreQ(Context context) {
        Uri baseUri = mBaseUri;
        Uri contentUri;

        // The URI depends on the SDK level. Only levels below R reach this method through
        // getAlbumsForSdkLevel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        Cursor cursor = context.getContentResolver().query(contentUri,
                PROJECTION_BUCKET_IMAGES, BUCKET_GROUP_BY, null,
                BUCKET_ORDER_BY);
        // A null cursor makes this method return null rather than an empty array, and
        // getAlbumsForSdkLevel passes that null on.
        if (cursor == null) {
            Log.w(TAG, "cannot open local database: " + baseUri);
            return null;
        }
        return loadBucketEntriesPreHoneyComb(cursor);
    }


    /**
     * get Album info from the files table, filtered by media type.
     */
    public  BucketEntry[] getAlbums(Context context) {
        Uri baseUri = mBaseUri;
        // The files table returns rows of every media type, and loadBucketEntries filters them by
        // mType.
        Cursor cursor = context.getContentResolver().query(
                baseUri, PROJECTION_BUCKET, BUCKET_GROUP_BY, null,
                BUCKET_ORDER_BY);
        if (cursor == null) {
            Log.w(TAG, "cannot open local database: " + baseUri);
            return null;
        } else {
            return loadBucketEntries(cursor);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public  BucketEntry[] getAlbumsAndroidR(Context context) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // Projection for the columns we want to fetch
        String[] projection = {
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, // Distinct folder name
                MediaStore.Images.Media.BUCKET_ID             // Folder ID
        };


        // Create a Bundle for the GROUP BY clause
        Bundle queryArgs = new Bundle();
        // Both grouping keys use the bucket id so the provider can return one row per folder; the
        // map check below still keeps one entry per id either way.
        queryArgs.putString(ContentResolver.QUERY_ARG_SQL_GROUP_BY, MediaStore.Images.Media.BUCKET_ID);
        queryArgs.putString(ContentResolver.QUERY_ARG_GROUP_COLUMNS, MediaStore.Images.Media.BUCKET_ID);

        List<BucketEntry> buffer = new ArrayList<>();
        Map<Integer, String> addBucket = new HashMap<>();

        // try-with-resources closes the cursor. A null cursor or an empty result leaves the buffer
        // empty, so this path returns an empty array, never null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, queryArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int folderNameIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int folderIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);

                do {
                    // Get the folder name
                    String folderName = cursor.getString(folderNameIndex);
                    int folderId = cursor.getInt(folderIdIndex);
                    if (!addBucket.containsKey(folderId) && folderName != null) {
                        buffer.add(new BucketEntry(folderId, folderName));
                        addBucket.put(folderId, folderName);
                    }
                } while (cursor.moveToNext());
            }
        }

        return buffer.toArray(new BucketEntry[buffer.size()]);
    }

    public  BucketEntry[] getAlbumsForSdkLevel(Context context) {

        // Checked from newest to oldest: R and later take the Bundle query, Q alone takes
        // getAlbumsQ, and earlier levels take getAlbumsPreQ, the only branch that can return null.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            return getAlbumsAndroidR(context);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            return getAlbumsQ(context);
        }else{
            return getAlbumsPreQ(context);
        }

    }

    /**
     * get Album info android version Q.
     */
    public BucketEntry[] getAlbumsQ(Context context) {

        Map<String, String> foldersMap = new HashMap<>();

        Uri uri  = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID
        };

        List<BucketEntry> buffer = new ArrayList<>();
        Map<Integer, String> addBucket = new HashMap<>();
        // No selection or grouping is given, so every image row is read and duplicates are removed
        // in the loop; the first row seen for a bucket supplies its name.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int folderNameIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int folderIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);

                do {
                    // Get the folder name
                    String folderName = cursor.getString(folderNameIndex);
                    int folderId = cursor.getInt(folderIdIndex);
                    if (!addBucket.containsKey(folderId)&& folderName != null) {
                        buffer.add(new BucketEntry(folderId, folderName));
                        addBucket.put(folderId, folderName);
                    }
                } while (cursor.moveToNext());
            }
        }

        return buffer.toArray(new BucketEntry[buffer.size()]);

    }
}
