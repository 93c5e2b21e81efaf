/*
 * When this receiver gets a broadcast, it reads future rows from the Notificaciones table and
 * hands each one to AlarmManager, so that MyReceiverNotification later receives a broadcast with
 * that row's title, text and tipo. onReceive keeps the Context in c. crearAlarmas then builds the
 * AlarmManager, the database helper and the preferences that the query methods depend on. Rows
 * with tipo=1 are scheduled only when the "notificaciones" preference is true, which is the
 * default. Rows with tipo=0 are always scheduled.
 */
package com.brilazo.alarmashero;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class BootReceiverHero extends BroadcastReceiver {
	public static final String NotificationText = "com.brilazo.alarmashero.notification";
	SharedPreferences prefs;
	AlarmManager alarmManager;
	Context c;

	NotificacionesSQLiteHelper usdbh;
	private boolean notificaciones = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("Alarma", "BootReceiverHero alarmas");
		// Any exception while scheduling is only logged, so the broadcast ends without alarms
		// instead of crashing the receiver.
		try{
			c=context;		
			crearAlarmas();
		}
		catch(Exception e){
			Log.v("Alarma", "Crear alarmas hero exception= "+e.getMessage());
		}
	}

	private List<Alarma> getAlarmasSemanales(){
		List<Alarma> lstAlarmas = new ArrayList<Alarma>();
		// data holds fixed-width yyyyMMddHHmm digits, so comparing it as a string against the
		// current time in the same format follows time order. The strict > leaves out rows due in
		// the current minute.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
		String timestamp = df.format(new Date());
		SQLiteDatabase db = usdbh.getWritableDatabase();
		// In this method c is the cursor, which shadows the Context field.
		Cursor c = db.rawQuery("SELECT id,titulo,texto,data,tipo,previo FROM Notificaciones WHERE tipo=1 AND data>'"+timestamp+"'", new String[]{});
		if (c.moveToFirst()) {
			do {
				Alarma alarma = new Alarma();
				alarma.setId(c.getInt(0));
				alarma.setTitulo(c.getString(1));
				alarma.setTexto(c.getString(2));
				try {
					alarma.setFecha(df.parse(c.getString(3)));
				} catch (ParseException e) {
					// A data value that cannot be parsed falls back to now, so that alarm is set
					// in the past and fires right away.
					alarma.setFecha(new Date());
					e.printStackTrace();
				}
				alarma.setTipo(c.getInt(4)==1?true:false);
				alarma.setTiempoPrevio(c.getInt(5));
				lstAlarmas.add(alarma);
			} while(c.moveToNext());
		}		
		c.close();
		// Each query opens and closes its own database handle, so the two fetches in crearAlarmas
		// do not share one.
		db.close();
		return lstAlarmas;		
	}

	private List<Alarma> getAlarmasPruebas(){
		List<Alarma> lstAlarmas = new ArrayList<Alarma>();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
		String timestamp = df.format(new Date());
		SQLiteDatabase db = usdbh.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT id,titulo,texto,data,tipo,previo FROM Notificaciones WHERE tipo=0 AND data>'"+timestamp+"'", new String[]{});
		if (c.moveToFirst()) {
			do {
				Alarma alarma = new Alarma();
				alarma.setId(c.getInt(0));
				alarma.setTitulo(c.getString(1));
				alarma.setTexto(c.getString(2));
				try {
					alarma.setFecha(df.parse(c.getString(3)));
				} catch (ParseException e) {
					alarma.setFecha(new Date());
					e.printStackTrace();
				}
				alarma.setTipo(c.getInt(4)==1?true:false);
				alarma.setTiempoPrevio(c.getInt(5));
				lstAlarmas.add(alarma);
			} while(c.moveToNext());
		}
		c.close();
		db.close();
		return lstAlarmas;		
	}

	/**
	 * Must run before either query, because it sets usdbh and alarmManager, which the other
	 * methods use without checks.
	 */
	private void crearAlarmas(){
		alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		usdbh = new NotificacionesSQLiteHelper(c, "DBNotificaciones", null, 1);	
		prefs = c.getSharedPreferences("MisPreferenciasEmbarazo", Context.MODE_PRIVATE);
		notificaciones =prefs.getBoolean("notificaciones", true);	
		if(notificaciones){
			crearAlarmasSemanales();
		}
		crearAlarmasPruebas();
	}

	private void crearAlarmasSemanales(){
		List<Alarma> lstAlarmas = new ArrayList<Alarma>();
		lstAlarmas = getAlarmasSemanales();
		if(lstAlarmas!=null&&lstAlarmas.size()>0){
			crearAlarma(lstAlarmas);
		}
	}

	private void crearAlarmasPruebas(){
		List<Alarma> lstAlarmas = new ArrayList<Alarma>();
		lstAlarmas = getAlarmasPruebas();
		if(lstAlarmas!=null&&lstAlarmas.size()>0){
			crearAlarma(lstAlarmas);
		}
	}

	private void crearAlarma(List<Alarma> lstAlarmas){
		Log.v("Alarma", "crearAlarma");
		for(Alarma alarma:lstAlarmas){
			Log.v("Alarma", "Nova Alarma= "+alarma.getFecha().toString());
			Intent myIntent = new Intent(c, MyReceiverNotification.class); 
			myIntent.setAction(NotificationText);
			Date fecha  = alarma.getFecha();
			Calendar calendar = Calendar.getInstance();  
			calendar.setTimeInMillis(fecha.getTime());  

			myIntent.putExtra("Tipo", alarma.getTipo());
			myIntent.putExtra("Texto", alarma.getTexto());
			myIntent.putExtra("Titulo", alarma.getTitulo());

			// The row id is the request code, so each id maps to one PendingIntent. Scheduling the
			// same id again replaces the earlier alarm. With flags 0, an existing PendingIntent
			// for that id is reused and keeps its earlier extras.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(c, alarma.getId(), myIntent, 0); 
			// From KitKat on, set() may be deferred, so setExact is used to keep the firing time
			// at the stored minute.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
			}
			else {
				alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
			}		
		}
	}
}
