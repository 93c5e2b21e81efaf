package com.brilazo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the user database copied from the assets by DatabaseVella. The schema comes with the
 * copied file, so the lifecycle callbacks do nothing.
 */
public class DataBaseHelperVella extends SQLiteOpenHelper {

	public DataBaseHelperVella(Context context) {
		super(context, "HeroEmbarazo.sqlite", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
