/*
 * Exposes a single SQLite table through the ContentProvider interface. init sets the static
 * content URI that clients address. onCreate builds a helper that creates the table the first time
 * battery.db is opened. Every operation ignores the URI's path and works on internet_app.
 */
package com.sys.battery.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.sys.battery.model.InternetApp;

/**
 * Provider of the internet_app table behind DataManager. Selections and their arguments are passed
 * to SQLite as the caller gives them.
 */
public class DataProvider extends ContentProvider {
	/**
	 * Must match the authority under which the provider is declared, or resolvers cannot reach it.
	 */
	public static final String AUTHORITY = "com.sys.battery.control.dataprovider";
	private static final String DATABASE_NAME = "battery.db";
	private static final int DATABASE_VERSION = 1;

	private SQLiteOpenHelper mOpenHelper;

	/**
	 * Sets the table's content URI, which stays null until this runs.
	 */
	public static void init(Context context) {
		// Resolver calls made with CONTENT_URI_INSTALLED_APP before this runs get a null URI.
		InternetApp.CONTENT_URI_INSTALLED_APP = Uri.parse("content://" + AUTHORITY + "/"
				+ InternetApp.TABLE_INTERNET_APP);
	}

	@Override
	public boolean onCreate() {
		// Nothing is opened here; the helper opens or creates the file on the first getReadable or
		// getWritable call.
		mOpenHelper = new SQLiteOpenHelper(getContext(), DATABASE_NAME, null, DATABASE_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Runs only when battery.db does not exist yet.
				InternetApp.createTable(db);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// The uri argument is not read, so every URI reaches the same table.
		return mOpenHelper.getReadableDatabase().query(InternetApp.TABLE_INTERNET_APP, projection,
				selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId = mOpenHelper.getWritableDatabase().insert(InternetApp.TABLE_INTERNET_APP,
				null, values);
		// SQLite reports failure as -1, which becomes null; row 5 on .../internet_app gives
		// .../internet_app/5.
		return rowId == -1 ? null : ContentUris.withAppendedId(uri, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Returns the number of rows changed, which is 0 when the selection matches nothing.
		return mOpenHelper.getWritableDatabase().update(InternetApp.TABLE_INTERNET_APP, values,
				selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mOpenHelper.getWritableDatabase().delete(InternetApp.TABLE_INTERNET_APP,
				selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
