package com.brilazo.heroembarazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brilazo.alarmashero.MyReceiverNotification;
import com.brilazo.fragments.Fragment_MiEmbarazo;
import com.brilazo.fragments.Fragment_MiEmbarazo_SemanaASemana;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AlarmasTest {

	@Test
	public void registroYPerfilProgramanLasSemanasQueNotificanYAbrenSemanaASemana() throws Exception {
		MainActivity activity = App.start();
		App.click(activity, R.id.btn_saltar);
		// Sign-up, then a second sign-up on the same phone: the first account's weeks are cancelled.
		registrar(activity, "alarmas.a@correo.es", 250);
		assertEquals(semanas(250), alarmas());
		ViewGroup total = activity.findViewById(R.id.reltotalapp);
		App.click(total.getChildAt(total.getChildCount() - 1));
		registrar(activity, "alarmas.b@correo.es", 100);
		assertEquals(semanas(100), alarmas());

		// Profile save with a nearer due date replaces them again.
		activity = App.start();
		App.click(App.seccion(activity).getView().findViewById(R.id.btn_config));
		View perfil = activity.findViewById(R.id.fragment_registro);
		App.click(perfil.findViewById(R.id.textpais));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		fecha(activity, perfil.findViewById(R.id.textfechaprevista), 40);
		App.click(perfil.findViewById(R.id.btn_guardar));
		for (int i = 0; i < 100 && activity.findViewById(R.id.textpopup) == null; i++) App.espera(100);
		assertEquals(activity.getString(R.string.miembarazo_perfil_perfil_ok), ((TextView) activity.findViewById(R.id.textpopup)).getText().toString());
		assertEquals(semanas(40), alarmas());

		// After a reboot the future weeks are set again.
		reiniciar(activity);
		assertEquals(semanas(40), alarmas());

		// The first week fires while the app runs on another section: its notification reopens the week screen.
		App.click(perfil.findViewById(R.id.btnatrasregistro));
		App.menu(activity, R.id.btn_salud);
		Notification n = disparar();
		int semana = 40 - semanas(40).size();
		assertEquals(activity.getString(R.string.miembarazo_miembarazo_mittripitasemana) + " " + semana, n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(activity.getString(R.string.miembarazo_alarmas_semanaasemana), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(preferencias().getBoolean("GoSemana", false));
		Intent toque = shadowOf(n.contentIntent).getSavedIntent();
		assertTrue(toque.getBooleanExtra("RegisterNotificationEvent", false));
		// singleTop: the tap reaches the running activity through onNewIntent.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).launchMode);
		activity.onNewIntent(toque);
		App.espera(700);
		assertSemanaASemana(activity);

		// The next week's notification (a second later: the notification id is the time), tapped with
		// the app closed, starts it on the week screen.
		App.espera(1000);
		toque = shadowOf(disparar().contentIntent).getSavedIntent();
		assertTrue(preferencias().getBoolean("GoSemana", false));
		activity = Robolectric.buildActivity(MainActivity.class, toque).setup().get();
		for (int i = 0; i < 300 && App.seccion(activity) == null; i++) App.espera(20);
		App.espera(600);
		assertSemanaASemana(activity);
	}

	@Test
	public void elAvisoDeUnaVisitaNotificaYVuelveTrasReiniciar() {
		// Due in 270 days (week 2): the weekly notifications take their week numbers, 2 to 39, as ids.
		MainActivity activity = App.start();
		App.click(activity, R.id.btn_saltar);
		registrar(activity, "alarmas.visita@correo.es", 270);
		activity = App.start();
		App.menu(activity, R.id.btn_controlmedico);
		View form = App.seccion(activity).getView();
		Calendar visita = Calendar.getInstance();
		visita.add(Calendar.DAY_OF_YEAR, 3);
		visita.set(Calendar.HOUR_OF_DAY, 10);
		visita.set(Calendar.MINUTE, 0);
		visita.set(Calendar.SECOND, 0);
		visita.set(Calendar.MILLISECOND, 0);
		visitar(activity, form, "Eco", visita, 2);
		Calendar pasada = Calendar.getInstance();
		pasada.add(Calendar.HOUR_OF_DAY, 2);
		visitar(activity, form, "Análisis", pasada, 5);
		Calendar borrada = (Calendar) visita.clone();
		borrada.add(Calendar.DAY_OF_YEAR, 2);
		visitar(activity, form, "Borrada", borrada, 6);
		// The visits 1, 2 and 3 replace no week: each alarm keeps its own title and text.
		String semana = activity.getString(R.string.miembarazo_miembarazo_mittripitasemana) + " ";
		String tipo1 = semana + "1|" + activity.getString(R.string.miembarazo_controlmedico_pruebas_alarmatipo1);
		List<String> esperados = new ArrayList<>(Arrays.asList(tipo1, tipo1, semana + "1|" + activity.getString(R.string.miembarazo_controlmedico_pruebas_alarmatipo1manana)));
		for (int s = 40 - semanas(270).size(); s < 40; s++) esperados.add(semana + s + "|" + activity.getString(R.string.miembarazo_alarmas_semanaasemana));
		assertEquals(41, esperados.size());
		assertEquals(esperados, avisos());

		// A profile save sets the weeks again and leaves the reminders and their rows alone.
		App.click(form.findViewById(R.id.btn_config));
		View perfil = activity.findViewById(R.id.fragment_registro);
		App.click(perfil.findViewById(R.id.textpais));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		App.click(perfil.findViewById(R.id.btn_guardar));
		for (int i = 0; i < 100 && activity.findViewById(R.id.textpopup) == null; i++) App.espera(100);
		assertEquals(activity.getString(R.string.miembarazo_perfil_perfil_ok), ((TextView) activity.findViewById(R.id.textpopup)).getText().toString());
		assertEquals(esperados, avisos());
		App.click(perfil.findViewById(R.id.btnatrasregistro));
		// A reboot sets again all that is still to come: all but the reminder already past.
		reiniciar(activity);
		esperados.remove(0);
		assertEquals(esperados, avisos());

		// Deleting a visit drops its reminder alone, and a reboot does not bring it back.
		ViewGroup lista = App.seccion(activity).getView().findViewById(R.id.layouttoinflate);
		App.click(lista.getChildAt(2).findViewById(R.id.btn_borrar));
		App.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		esperados.remove(1);
		assertEquals(esperados, avisos());
		reiniciar(activity);
		assertEquals(esperados, avisos());
		assertEquals(visita.getTimeInMillis() - 3600000L, (long) alarmas().get(0));

		Notification n = disparar();
		assertEquals(activity.getString(R.string.miembarazo_controlmedico_pruebas_alarmatipo1), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertFalse(shadowOf(n.contentIntent).getSavedIntent().hasExtra("RegisterNotificationEvent"));
		assertFalse(preferencias().getBoolean("GoSemana", false));

		// A broadcast without text shows nothing.
		activity.sendBroadcast(new Intent(activity, MyReceiverNotification.class).setAction("com.brilazo.alarmashero.notification").putExtra("Tipo", true).putExtra("Texto", ""));
		App.espera(300);
		assertEquals(1, shadowOf(gestor()).getAllNotifications().size());
	}

	/** Fills the sign-up form from the access screen and waits for the server's answer. */
	private static void registrar(MainActivity activity, String email, int diasParto) {
		App.click(activity, R.id.btn_registro);
		View form = App.seccion(activity).getView();
		((EditText) form.findViewById(R.id.editemail)).setText(email.replace("@", System.currentTimeMillis() + "@"));
		((EditText) form.findViewById(R.id.editpassword)).setText("clave1");
		App.click(form.findViewById(R.id.relterminos));
		fecha(activity, form.findViewById(R.id.textfechaprevista), diasParto);
		App.click(form.findViewById(R.id.btn_registroahora));
		for (int i = 0; i < 100 && activity.findViewById(R.id.textinfo) == null; i++) App.espera(100);
	}

	/** Picks the day diasParto days from today in the date picker the field opens. */
	private static void fecha(MainActivity activity, View campo, int dias) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, dias);
		App.click(campo);
		DatePickerDialog d = (DatePickerDialog) selector(activity);
		d.getDatePicker().updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		App.click(d.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** Adds a visit with the reminder option aviso through the visit form. */
	private static void visitar(MainActivity activity, View form, String nombre, Calendar cuando, int aviso) {
		((EditText) form.findViewById(R.id.editnombre)).setText(nombre);
		App.click(form.findViewById(R.id.textfecha));
		DatePickerDialog d = (DatePickerDialog) selector(activity);
		d.getDatePicker().updateDate(cuando.get(Calendar.YEAR), cuando.get(Calendar.MONTH), cuando.get(Calendar.DAY_OF_MONTH));
		App.click(d.getButton(DialogInterface.BUTTON_POSITIVE));
		App.click(form.findViewById(R.id.texthora));
		TimePickerDialog t = (TimePickerDialog) selector(activity);
		t.updateTime(cuando.get(Calendar.HOUR_OF_DAY), cuando.get(Calendar.MINUTE));
		App.click(t.getButton(DialogInterface.BUTTON_POSITIVE));
		App.click(form.findViewById(R.id.textnotificar));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(aviso);
		App.click(form.findViewById(R.id.texttipovisita));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		App.click(form.findViewById(R.id.btn_guardar));
	}

	private static android.app.Dialog selector(MainActivity activity) {
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
	}

	/** The weekly alarms expected for a due date diasParto days away: noon of each week start still to come. */
	private static List<Long> semanas(int diasParto) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, diasParto - 280);
		c.set(Calendar.HOUR_OF_DAY, 12);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		int semana = 0;
		for (; c.getTimeInMillis() < System.currentTimeMillis(); semana++) c.add(Calendar.DAY_OF_YEAR, 7);
		List<Long> lista = new ArrayList<>();
		for (; semana < 40; semana++, c.add(Calendar.DAY_OF_YEAR, 7)) lista.add(c.getTimeInMillis());
		return lista;
	}

	/** The trigger times of the alarms set, in order. */
	private static List<Long> alarmas() {
		List<Long> lista = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarmManager()).getScheduledAlarms()) lista.add(a.triggerAtTime);
		Collections.sort(lista);
		return lista;
	}

	/** The title and text of each alarm set, in the order they fire. */
	private static List<String> avisos() {
		List<ShadowAlarmManager.ScheduledAlarm> todas = new ArrayList<>(shadowOf(alarmManager()).getScheduledAlarms());
		todas.sort((x, y) -> Long.compare(x.triggerAtTime, y.triggerAtTime));
		List<String> lista = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm a : todas) lista.add(shadowOf(a.operation).getSavedIntent().getStringExtra("Titulo") + "|" + shadowOf(a.operation).getSavedIntent().getStringExtra("Texto"));
		return lista;
	}

	/** A reboot: the alarms set are lost, then the system sends BOOT_COMPLETED. */
	private static void reiniciar(MainActivity activity) {
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarmManager()).getScheduledAlarms()) alarmManager().cancel(a.operation);
		assertEquals(0, alarmas().size());
		activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		App.espera(300);
	}

	/** Fires the earliest alarm set and returns the notification it posts. */
	private static Notification disparar() {
		int antes = shadowOf(gestor()).getAllNotifications().size();
		shadowOf(alarmManager()).fireAlarm(shadowOf(alarmManager()).peekNextScheduledAlarm());
		App.espera(300);
		List<Notification> todas = shadowOf(gestor()).getAllNotifications();
		assertEquals(antes + 1, todas.size());
		return todas.get(todas.size() - 1);
	}

	private static void assertSemanaASemana(MainActivity activity) {
		Fragment seccion = App.seccion(activity);
		assertTrue(seccion instanceof Fragment_MiEmbarazo);
		assertTrue(seccion.getChildFragmentManager().findFragmentById(R.id.fragment_subcontent) instanceof Fragment_MiEmbarazo_SemanaASemana);
		assertFalse(preferencias().getBoolean("GoSemana", true));
	}

	private static AlarmManager alarmManager() {
		return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
	}

	private static NotificationManager gestor() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static SharedPreferences preferencias() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferenciasEmbarazo", Context.MODE_PRIVATE);
	}
}
