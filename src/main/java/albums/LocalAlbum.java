/*
 * Lists the files of one MediaStore bucket as ImageItem objects. The constructor fixes the query:
 * the image or video table, a selection on the bucket id, and newest-first ordering by date taken,
 * then by id. getFiles runs that query and turns each row into an item with its path, its id and a
 * content Uri built from the table URI and the row id.
 */
package albums;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;

public class LocalAlbum {

    private static final String TAG = "LocalAlbum";

    private static final String[] COUNT_PROJECTION = {"count(*)"};

    static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Images.ImageColumns.LATITUDE,
            MediaStore.Images.ImageColumns.LONGITUDE,
            MediaStore.Files.FileColumns.DATE_TAKEN,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.ORIENTATION,
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT};

    static final String[] PROJECTION_PRE_HONEYCOMB = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Images.ImageColumns.LATITUDE,
            MediaStore.Images.ImageColumns.LONGITUDE,
            MediaStore.Files.FileColumns.DATE_TAKEN,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.ORIENTATION,
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.SIZE};

    private final ContentResolver mResolver;
    private final Uri mBaseUri;
    private final int mBucketId;
    /**
     * Stays null for video albums, which makes the query return all columns.
     */
    private String[] mProjection = null;
    private int mCachedCount = -1;
    private final String mWhereClause;
    private final String mOrderClause;

    public LocalAlbum(Context application, String name, int bucketId,
                      boolean isImage, String bucketName) {
        mResolver = application.getContentResolver();
        mBucketId = bucketId;
        if (isImage) {
            // The bucket id is bound as the single selection argument in getFiles rather than
            // concatenated into the clause.
            mWhereClause = MediaStore.Images.Media.BUCKET_ID + " = ?";
            // Rows with the same date taken are ordered by descending id, so their order is fixed.
            mOrderClause = MediaStore.Images.Media.DATE_TAKEN + " DESC, "
                    + MediaStore.Images.Media._ID + " DESC";
            mBaseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            mProjection = PROJECTION_PRE_HONEYCOMB;
        } else {
            mWhereClause = MediaStore.Video.Media.BUCKET_ID + " = ?";
            mOrderClause = MediaStore.Video.Media.DATE_TAKEN + " DESC, "
                    + MediaStore.Video.Media._ID + " DESC";
            mBaseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
    }

    public ArrayList<ImageItem> getFiles() {

        ArrayList<ImageItem> operableList = new ArrayList<ImageItem>();


        Cursor cursor = mResolver.query(mBaseUri, mProjection, mWhereClause,
                new String[]{String.valueOf(mBucketId)}, mOrderClause);

        // A failed query gives an empty list, not null.
        if (cursor == null) {
            Log.w(TAG, "query fail: " + mBaseUri);
            return operableList;
        }

        int columnIndexPath = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
        int columnIndexId = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);

        // On an empty cursor, moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and an empty list is returned.
        cursor.moveToFirst();

        String path = null;
        String _id = null;
        try {
            while (!cursor.isAfterLast()) {
                path = cursor.getString(columnIndexPath);
                // The id is read twice: as a string for the item and as an int to append to the
                // base Uri. For example, id 42 on the images table gives that table's URI ending
                // in /42.
                _id = cursor.getString(columnIndexId);
                int id = cursor.getInt(columnIndexId);

                Uri uri = ContentUris.withAppendedId(mBaseUri, id);

                // The thumbnail path is not set here and stays null until setThumbPath is called.
                ImageItem imageItem = new ImageItem(_id, path, uri);
                operableList.add(imageItem);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }


        return operableList;
    }

}
