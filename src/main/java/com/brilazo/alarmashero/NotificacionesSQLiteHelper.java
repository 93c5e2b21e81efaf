/*
 * Creates and upgrades the Notificaciones table that BootReceiverHero reads by column position:
 * id, titulo, texto, data, tipo, previo.
 */
package com.brilazo.alarmashero;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NotificacionesSQLiteHelper extends SQLiteOpenHelper {

	String sqlCreate = "CREATE TABLE Notificaciones (id INTEGER,titulo TEXT,texto TEXT,data TEXT,tipo INTEGER,previo INTEGER)";

	public NotificacionesSQLiteHelper(Context contexto, String nombre,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(contexto, nombre, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {		
		db.execSQL(sqlCreate);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
		// Any version change drops the table and recreates it empty, so all stored rows are lost.
		db.execSQL("DROP TABLE IF EXISTS Notificaciones");		
		db.execSQL(sqlCreate);
	}
}
