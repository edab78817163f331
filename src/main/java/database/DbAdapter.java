/*
 * Reads and writes rows of the folder table through one writable database taken from the
 * application class. Writes map a folder object to name, path and is_locked stored as 1 or 0.
 * getFolderArrays reads every row back into folder objects and sorts them with the alphabetical
 * comparator. Single rows are addressed by their _id.
 */
package database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.obbemex.photoLocker.MyApplication;

import comparator.MyComparator;

import folders.CFolder;

import java.util.ArrayList;
import java.util.Collections;

public class DbAdapter {
	public static final String TABLE_USER = "user";
	public static final String TABLE_FOLDER = "folder";
	
	public static final String[] FOLDER_PROJECTION_MAP = new String[] {
		BaseColumns._ID, "name", "is_locked", "path"
	};
	
	private SQLiteDatabase db;
	private static DbAdapter dbAdapter;
	
	public DbAdapter() {
		db = MyApplication.getWritableDatabase();
	}
	
	/**
	 * The first call creates the adapter and opens the database; later calls reuse the same
	 * instance.
	 */
	public static DbAdapter getSingleInstance() {
		if (dbAdapter == null)
			dbAdapter = new DbAdapter();
		return dbAdapter;
	}
	
	public long createFolder(CFolder folder) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("is_locked", folder.isLocked() ? 1 : 0);
		initialValues.put("name", folder.getName());
		initialValues.put("path", folder.getPath());
		// Returns the new row id, or -1 if the insert fails.
		return db.insert(TABLE_FOLDER, null, initialValues);
	}
	
	public boolean deleteFolder(long rowId) {
		// True only when a row was removed, so an unknown id gives false.
		return db.delete(TABLE_FOLDER, BaseColumns._ID + "=" +rowId, null) > 0;
	}
	
	public Cursor getAllFolders() {
		return db.query(
				TABLE_FOLDER, 
				FOLDER_PROJECTION_MAP, 
				null, null, null, null, null);		
	}
	
	public Cursor getFolder(long id) {
		return db.query(TABLE_FOLDER, FOLDER_PROJECTION_MAP, BaseColumns._ID + " = " + id, null, null, null, null);
	}
	
	public ArrayList<CFolder> getFolderArrays() {
		ArrayList<CFolder> folders = new ArrayList<>();
		
		Cursor cur = getAllFolders();
		// On an empty table the cursor is already past the end, so the loop is skipped and an
		// empty list is returned.
		cur.moveToFirst();
		while (!cur.isAfterLast()) { 
			String name = cur.getString(cur.getColumnIndex("name"));
			String path = cur.getString(cur.getColumnIndex("path"));
			// Any stored value other than 1 reads as unlocked.
			boolean isLocked = cur.getInt(cur.getColumnIndex("is_locked")) == 1;
            long id = cur.getLong(cur.getColumnIndex(BaseColumns._ID));
			CFolder folder = new CFolder(id, name, path, isLocked);
            folders.add(folder);
            cur.moveToNext();
		}
		cur.close();
		// The query has no ORDER BY, so ordering is done here in memory.
		Collections.sort(folders, new MyComparator.AlphabeticalSort());
		return folders;
	}
	
	public boolean saveFolder(CFolder folder) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("is_locked", folder.isLocked() ? 1:0);
		initialValues.put("name", folder.getName());
		initialValues.put("path", folder.getPath());
		// An id above 0 updates that row and gives false if no such row exists. An id of 0 or less
		// inserts a new row, and the new id is used only for the success check.
		if (folder.getId() > 0) {
			if (db.update(TABLE_FOLDER, initialValues, BaseColumns._ID + " = " + folder.getId(), null) > 0) {
				return true;				
			}
		} else { // create
			long id = db.insert(TABLE_FOLDER, null, initialValues);
			// insert returns -1 on failure
			if (id != -1)
				return true;
		}
		return false;
	}
}
