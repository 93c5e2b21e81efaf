package com.brilazo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the content database copied from the assets by DatabaseNova. The schema comes with the
 * copied file, so the lifecycle callbacks do nothing.
 */
public class DataBaseHelperNova extends SQLiteOpenHelper {

	public DataBaseHelperNova(Context context) {
		super(context, "HeroEmbarazoNova.db", null, 1);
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
