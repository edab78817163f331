/*
 * Opens a version-1 SQLite database and, when it is first created, builds a user table and a
 * folder table. In the folder table, is_locked defaults to 0 and _id autoincrements.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	protected static final String DATABASE_NAME = "Photo Locker";
	protected static final int DATABASE_VERSION = 1;

	protected static final String DATABASE_CREATE_TABLE_USER = "create table user "
			+ "(_id integer primary key autoincrement, " + "login_id text, "
			+ "password text, "
			+ "email text) ";

	protected static final String DATABASE_CREATE_TABLE_FOLDER = "create table folder "
			+ "(_id integer primary key autoincrement, " + "name text, "
			+ "is_locked Integer default 0, " 
			+ "path text) ";

	protected Context mCtx;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mCtx = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE_TABLE_USER);
		db.execSQL(DATABASE_CREATE_TABLE_FOLDER);				
		// Running onUpgrade from version 1 right after creation gives a fresh database the same
		// steps as an upgraded one; its empty body adds nothing here.
		onUpgrade(db, 1, DATABASE_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
