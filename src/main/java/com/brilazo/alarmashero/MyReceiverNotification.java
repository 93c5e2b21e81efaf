/*
 * Turns an alarm broadcast into a status-bar notification. onReceive copies the "Tipo", "Texto"
 * and "Titulo" extras into fields, then createNotification builds a notification from them that
 * opens MainActivity. The tipo branch also sets the "GoSemana" preference and adds
 * "RegisterNotificationEvent" to the opening intent. The tag and the channel id are fixed, while
 * createID derives the id from the current time.
 */
package com.brilazo.alarmashero;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.brilazo.heroembarazo.MainActivity;
import com.brilazo.heroembarazo.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class MyReceiverNotification extends BroadcastReceiver {

	String message = "";
	String titulo;
	Context c;
	boolean tipo = false;

	@Override
	public void onReceive(Context context, Intent i) {
		Log.v("Alarma", "onReceive notification");
		c = context;
		// Any exception from reading the extras or posting ends the call silently, with no
		// notification.
		try{
			Bundle bundle = i.getExtras();
			if (bundle != null) {
				tipo = bundle.getBoolean("Tipo");
				message = bundle.getString("Texto");
				titulo = bundle.getString("Titulo");
			}
			// A missing or empty text skips the notification, even if a title was sent.
			if(message!=null&&!TextUtils.isEmpty(message)){
				createNotification();
			}
		}
		catch(Exception e){
		}
	}

	private void createNotification(){
		Log.i("Alarma", "createNotification");	
		if(tipo){
			// commit writes the flag synchronously, so it is stored before the notification can be
			// tapped.
			SharedPreferences.Editor editor = c.getSharedPreferences("MisPreferenciasEmbarazo", Context.MODE_PRIVATE).edit();
			editor.putBoolean("GoSemana",true);
			editor.commit();

			Bitmap bm = BitmapFactory.decodeResource(c.getResources(), R.drawable.ic_hero);
			Intent mainIntent = new Intent(c, MainActivity.class);
			mainIntent.putExtra("RegisterNotificationEvent", true);
			// Masking the current time before the cast gives a non-negative request code that
			// changes every millisecond, so each tap target is its own PendingIntent.
			// FLAG_ONE_SHOT lets that PendingIntent be used once.
			int notificationID = (int) (System.currentTimeMillis() & 268435455L);
			PendingIntent mainPendingIntent = PendingIntent.getActivity(c, notificationID, mainIntent, PendingIntent.FLAG_ONE_SHOT);
			// The builder's channel id is the app name string, which is the same id the channel
			// gets below on Android O and later.
			Notification notification = new NotificationCompat.Builder(c,c.getString(R.string.app_name))
					.setContentTitle(titulo).setContentText(message).setAutoCancel(true)
					.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
					.setContentIntent(mainPendingIntent)
					.setContentInfo(titulo)
					.setLargeIcon(bm)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(message).setBigContentTitle(titulo))
					.setDefaults(Notification.DEFAULT_VIBRATE)
					.setSmallIcon(R.drawable.ic_notificaciones_peq)
					.build();
			NotificationManager notificationManager=(NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
			// On Android O and later a notification shows only on an existing channel, so the
			// channel is registered before notify. Registering it again with the same id does not
			// change its importance.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				String CHANNEL_ID = c.getString(R.string.app_name);
				NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
						c.getString(R.string.app_name),
						NotificationManager.IMPORTANCE_DEFAULT);
				channel.setDescription(c.getString(R.string.app_name));
				channel.setShowBadge(true);
				channel.canShowBadge();
				channel.enableLights(true);
				channel.enableVibration(true);
				channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
				notificationManager.createNotificationChannel(channel);
			}
			// The tag and createID together form the key, so a second notification posted in the
			// same second replaces the first.
			notificationManager.notify("com.brilazo.heroembarazo", createID(), notification);		
		}
		else{
			// Same as the tipo branch, but without the preference write or the extra on the
			// opening intent.
			Bitmap bm = BitmapFactory.decodeResource(c.getResources(), R.drawable.ic_hero);
			Intent mainIntent = new Intent(c, MainActivity.class);
			int notificationID = (int) (System.currentTimeMillis() & 268435455L);
			PendingIntent mainPendingIntent = PendingIntent.getActivity(c, notificationID, mainIntent, PendingIntent.FLAG_ONE_SHOT);
			Notification notification = new NotificationCompat.Builder(c,c.getString(R.string.app_name))
					.setContentTitle(titulo).setContentText(message).setAutoCancel(true)
					.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
					.setContentIntent(mainPendingIntent)
					.setContentInfo(titulo)
					.setLargeIcon(bm)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(message).setBigContentTitle(titulo))
					.setDefaults(Notification.DEFAULT_VIBRATE)
					.setSmallIcon(R.drawable.ic_notificaciones_peq)
					.build();
			NotificationManager notificationManager=(NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				String CHANNEL_ID = c.getString(R.string.app_name);
				NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
						c.getString(R.string.app_name),
						NotificationManager.IMPORTANCE_DEFAULT);
				channel.setDescription(c.getString(R.string.app_name));
				channel.setShowBadge(true);
				channel.canShowBadge();
				channel.enableLights(true);
				channel.enableVibration(true);
				channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
				notificationManager.createNotificationChannel(channel);
			}
			notificationManager.notify("com.brilazo.heroembarazo", createID(), notification);
		}	
	}

	/**
	 * Formats now as ddHHmmss and parses it, which gives at most eight digits and fits an int. For
	 * example, day 07 at 14:05:09 gives "07140509", parsed as 7140509. The same moment in a later
	 * month gives the same value.
	 */
	public int createID(){
		Date now = new Date();
		return Integer.parseInt(new SimpleDateFormat("ddHHmmss",  Locale.US).format(now));
	}
}
