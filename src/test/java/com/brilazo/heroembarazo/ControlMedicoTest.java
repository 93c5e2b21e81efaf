/*
 * Robolectric tests for the Control médico section: the visits, ultrasound, weight and
 * contractions tabs. Each test starts the app with a stored profile and opens a tab through abrir.
 * It fills forms through the app's alert and picker dialogs, then checks the rows on screen
 * through filas(View). It also checks stored data by reading the app's SQLite files directly with
 * filas(activity, base, sql). Robolectric shadows record scheduled alarms, content-provider
 * inserts, permission requests and started intents for the remaining checks. The default time zone
 * is saved per test instance and restored after each test, because the contractions test changes
 * it.
 */
package com.brilazo.heroembarazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brilazo.alarmashero.MyReceiverNotification;
import com.brilazo.fragments.Fragment_ControlMedico_MiPeso_Premium;
import com.brilazo.fragments.Fragment_Perfil;
import com.brilazo.pack.Peso;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ControlMedicoTest {

	/**
	 * JUnit builds a new instance for each test method, so this is the zone in force when that
	 * test began.
	 */
	private final TimeZone zona = TimeZone.getDefault();

	@After
	public void restauraLaZona() {
		// Runs after every test, failed ones included, so a changed zone never leaks into later
		// tests.
		TimeZone.setDefault(zona);
	}

	@Test
	public void lasVisitasSeGuardanOrdenadasPorHoraConSuAvisoYSeBorran() {
		MainActivity activity = App.start(App.perfil("visitas-guardar@correo.es", 140));
		View pantalla = abrir(activity, 0);
		Calendar manana = Calendar.getInstance();
		manana.add(Calendar.DAY_OF_YEAR, 1);
		// The 9:00 visit uses type option 1 and no notice; the 16:00 visit uses type option 0 and
		// notice option 3.
		nuevaVisita(activity, "Analítica", manana, 9, 0, 1, 0, "");
		nuevaVisita(activity, "Eco 20", manana, 16, 0, 0, 3, "Llevar informe");
		String dia = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(manana.getTime());
		String fecha = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(manana.getTime());
		// Rows are ordered by time: 09:00 comes before 16:00 even though both fall on the same
		// day.
		List<String> lista = Arrays.asList(dia + " - 09:00\n" + activity.getString(R.string.miembarazo_controlmedico_sangre) + "\nAnalítica\n\n",
				dia + " - 16:00\n" + activity.getString(R.string.miembarazo_controlmedico_eco) + "\nEco 20\nLlevar informe\n");
		assertEquals(lista, filas(pantalla));
		App.click(activity, R.id.btn_ecografias);
		// Leaving for the ultrasound tab and coming back rebuilds the list from storage, which
		// must give the same rows.
		pantalla = abrir(activity, R.id.btn_registrovisitas);
		assertEquals(lista, filas(pantalla));
		// Each stored row reads id|nombre|fecha|tipo, with fecha as yyyyMMddHHmm and tipo equal to
		// the option index picked.
		assertEquals(Arrays.asList("1|Analítica|" + fecha + "0900|1", "2|Eco 20|" + fecha + "1600|0"),
				filas(activity, "HeroEmbarazo.sqlite", "SELECT id, nombre, fecha, tipo FROM VisitasMedico ORDER BY id"));

		ShadowAlarmManager alarmas = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		// Only the visit with a notice option schedules an alarm.
		assertEquals(1, alarmas.getScheduledAlarms().size());
		Calendar aviso = (Calendar) manana.clone();
		// The expected trigger is 14:00 on the visit's day, two hours before the 16:00 visit, with
		// milliseconds cleared.
		aviso.set(manana.get(Calendar.YEAR), manana.get(Calendar.MONTH), manana.get(Calendar.DAY_OF_MONTH), 14, 0, 0);
		aviso.set(Calendar.MILLISECOND, 0);
		assertEquals(aviso.getTimeInMillis(), alarmas.getScheduledAlarms().get(0).getTriggerAtMs());
		// The alarm's PendingIntent keeps the Intent it wraps, so its target and extras can be
		// checked.
		Intent receptor = shadowOf(alarmas.getScheduledAlarms().get(0).operation).getSavedIntent();
		assertEquals(MyReceiverNotification.class.getName(), receptor.getComponent().getClassName());
		assertEquals(activity.getString(R.string.miembarazo_controlmedico_pruebas_alarmatipo1), receptor.getStringExtra("Texto"));
		// The notification record keeps id 42, tipo 0, the 14:00 trigger as yyyyMMddHHmm, and the
		// notice option 3 in previo.
		assertEquals(Arrays.asList("42|0|" + fecha + "1400|3"), filas(activity, "DBNotificaciones", "SELECT id, tipo, data, previo FROM Notificaciones"));

		// Deleting row 1 (Eco 20) must remove its row, its VisitasMedico record and its alarm.
		App.click(fila(pantalla, 1).findViewById(R.id.btn_borrar));
		App.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(lista.subList(0, 1), filas(pantalla));
		assertEquals(Arrays.asList("1"), filas(activity, "HeroEmbarazo.sqlite", "SELECT id FROM VisitasMedico"));
		assertTrue(alarmas.getScheduledAlarms().isEmpty());
	}

	@Test
	public void losDatosDeUnaVisitaSeCompruebanAntesDeGuardarla() {
		MainActivity activity = App.start(App.perfil("visitas-comprobar@correo.es", 140));
		View pantalla = abrir(activity, 0);
		// Saving an empty form gives the mandatory-fields alert.
		App.click(pantalla.findViewById(R.id.btn_guardar));
		assertEquals(activity.getString(R.string.miembarazo_camposobligatorios), alerta(activity));
		Calendar ayer = Calendar.getInstance();
		ayer.add(Calendar.DAY_OF_YEAR, -1);
		// Yesterday at 23:59 is before today, so the date check rejects it.
		nuevaVisita(activity, "Analítica", ayer, 23, 59, 1, 0, "");
		assertEquals(activity.getString(R.string.miembarazo_controlmedico_fechaposterior), alerta(activity));
		Calendar antes = Calendar.getInstance();
		antes.add(Calendar.MINUTE, -1);
		// One minute ago falls on the same day except just after midnight, where the date alert
		// would come instead; the hour case is checked only when it is still today.
		if (antes.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
			nuevaVisita(activity, "Analítica", antes, antes.get(Calendar.HOUR_OF_DAY), antes.get(Calendar.MINUTE), 1, 0, "");
			assertEquals(activity.getString(R.string.miembarazo_controlmedico_horaposterior), alerta(activity));
		}
		// None of the rejected visits was listed or stored.
		assertTrue(filas(pantalla).isEmpty());
		assertTrue(filas(activity, "HeroEmbarazo.sqlite", "SELECT id FROM VisitasMedico").isEmpty());
	}

	@Test
	public void unaVisitaSeCopiaAlCalendarioTrasPedirPermiso() {
		MainActivity activity = App.start(App.perfil("visitas-calendario@correo.es", 140));
		View pantalla = abrir(activity, 0);
		Calendar manana = Calendar.getInstance();
		manana.add(Calendar.DAY_OF_YEAR, 1);
		nuevaVisita(activity, "Orina", manana, 10, 30, 2, 0, "En ayunas");
		App.click(fila(pantalla, 0).findViewById(R.id.btn_calendario));
		// The first tap asks for both calendar permissions; answering with two denials shows the
		// not-granted alert.
		PermissionsRequest pedido = shadowOf(activity).getLastRequestedPermission();
		assertTrue(Arrays.asList(pedido.requestedPermissions).containsAll(Arrays.asList(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)));
		activity.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		App.espera(300);
		assertEquals(activity.getString(R.string.general_permisos_noaceptados), alerta(activity));

		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
		// Once permissions are granted, the calendars query returns a single calendar with id 7.
		shadowOf(activity.getContentResolver()).setCursor(Uri.parse("content://com.android.calendar/calendars"), calendario(7));
		App.click(fila(pantalla, 0).findViewById(R.id.btn_calendario));
		App.espera(500);
		assertEquals(activity.getString(R.string.miembarazo_controlmedico_pruebas_sincrook), alerta(activity));
		ContentValues evento = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
		String tipo = activity.getString(R.string.miembarazo_controlmedico_orina);
		// The expected start is tomorrow at exactly 10:30:00.000, the time entered in the form.
		manana.set(Calendar.HOUR_OF_DAY, 10);
		manana.set(Calendar.MINUTE, 30);
		manana.set(Calendar.SECOND, 0);
		manana.set(Calendar.MILLISECOND, 0);
		// Start and end are equal, and the description joins the type label, the time and the
		// comments.
		assertEquals(Arrays.asList(7, tipo, "Prueba: " + tipo + " - Hora: 10:30-En ayunas", manana.getTimeInMillis(), manana.getTimeInMillis(), 0),
				Arrays.asList(evento.get("calendar_id"), evento.get("title"), evento.get("description"), evento.get("dtstart"), evento.get("dtend"), evento.get("hasAlarm")));
	}

	@Test
	public void unaEcografiaConFotoSeGuardaSeComparteYSeBorra() {
		MainActivity activity = App.start(App.perfil("ecografias@correo.es", 140));
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		View pantalla = abrir(activity, R.id.btn_ecografias);
		// Saving without text gives the text-required alert.
		App.click(pantalla.findViewById(R.id.btn_guardar));
		assertEquals(activity.getString(R.string.miembarazo_controlmedico_ecografias_campotexto), alerta(activity));
		App.click(activity, R.id.btn_aceptar);

		// A capture that comes back with neither thumbnail nor Uri, or with no intent, leaves the form as it was.
		App.click(pantalla.findViewById(R.id.btnfoto));
		MiEmbarazoDiarioTest.respondeSelector(activity, new Intent());
		App.click(pantalla.findViewById(R.id.btnfoto));
		MiEmbarazoDiarioTest.respondeSelector(activity, null);
		// Neither empty result hides the photo button.
		assertEquals(View.VISIBLE, pantalla.findViewById(R.id.btnfoto).getVisibility());

		// A gallery pick that needs storage access: a refusal shows the notice, a grant opens the chooser again.
		Intent elegida = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
		App.click(pantalla.findViewById(R.id.btnfoto));
		MiEmbarazoDiarioTest.respondeSelector(activity, elegida);
		MiEmbarazoDiarioTest.respondePermiso(activity, Manifest.permission.READ_EXTERNAL_STORAGE, false);
		assertEquals(activity.getString(R.string.general_permisos_noaceptados), alerta(activity));
		App.click(activity, R.id.btn_aceptar);
		App.click(pantalla.findViewById(R.id.btnfoto));
		MiEmbarazoDiarioTest.respondeSelector(activity, elegida);
		MiEmbarazoDiarioTest.respondePermiso(activity, Manifest.permission.READ_EXTERNAL_STORAGE, true);
		assertEquals("", alerta(activity));
		// After storage access is granted, the next activity started for a result is a chooser.
		// The test answers it with a 400 x 300 bitmap in the data extra.
		Intent selector = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		shadowOf(activity).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
		App.espera(300);
		// An accepted photo hides the photo button.
		assertEquals(View.INVISIBLE, pantalla.findViewById(R.id.btnfoto).getVisibility());
		((EditText) pantalla.findViewById(R.id.editdiario)).setText("Todo bien");
		App.click(pantalla.findViewById(R.id.btn_guardar));
		List<String> guardadas = filas(activity, "HeroEmbarazo.sqlite", "SELECT texto, isFoto, urlArchivo FROM Ecografias");
		assertEquals(1, guardadas.size());
		// The row reads texto|isFoto|urlArchivo: the text, 1, and a file Uri named
		// diario_<digits>.png under app_MiEmbarazo. The row itself is the failure message.
		assertTrue(guardadas.get(0), guardadas.get(0).matches("Todo bien\\|1\\|file://.*/app_MiEmbarazo/diario_\\d+\\.png"));
		// The third field's path is kept so the file can be checked here and again after the
		// delete.
		File foto = new File(Uri.parse(guardadas.get(0).split("\\|")[2]).getPath());
		assertTrue(foto.exists());
		String hoy = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime());
		// The list row shows today's date followed by the text.
		assertEquals(Arrays.asList(hoy + " Todo bien\n"), filas(pantalla));

		App.click(fila(pantalla, 0).findViewById(R.id.btn_compartir));
		// Sharing starts a chooser that wraps an ACTION_SEND intent; the stream Uri uses the app's
		// provider authority and carries a read grant.
		Intent envio = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		assertEquals("com.brilazo.heroembarazo.embarazo.provider", ((Uri) envio.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
		assertTrue((envio.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

		App.click(fila(pantalla, 0).findViewById(R.id.btn_borrar));
		App.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(filas(pantalla).isEmpty());
		assertTrue(filas(activity, "HeroEmbarazo.sqlite", "SELECT id FROM Ecografias").isEmpty());
		// Deleting the entry also deletes its photo file.
		assertFalse(foto.exists());
	}

	@Test
	public void elPesoDeCadaSemanaSeAnadeSeComparaYSeBorra() {
		MainActivity activity = App.start(App.perfil("peso@correo.es", 140));
		View pantalla = abrir(activity, R.id.btn_peso);
		TextView boton = pantalla.findViewById(R.id.btn_addpeso);
		String anadir = activity.getString(R.string.miembarazo_controlmedico_mipeso_anadirpeso);
		String modificar = activity.getString(R.string.miembarazo_controlmedico_mipeso__modificarpeso);
		// The week number is parsed from the heading "SEMANA n".
		int semana = Integer.parseInt(((TextView) pantalla.findViewById(R.id.numsemana)).getText().toString().replace("SEMANA ", ""));
		assertEquals(anadir, boton.getText());

		App.click(pantalla.findViewById(R.id.btnPreviosWeek));
		// The previous week gets 62 kg, so its button then offers to modify.
		peso(boton, 62);
		assertEquals(modificar, boton.getText());
		App.click(pantalla.findViewById(R.id.btnNextWeek));
		assertEquals(anadir, boton.getText());
		peso(boton, 65);
		// Rows are newest first. Week semana shows 65 KG and +3 KG, its change from 62; the
		// earlier week has no change line.
		assertEquals(Arrays.asList("Semana " + semana + "\n65 KG\n+3 KG\n", "Semana " + (semana - 1) + "\n62 KG\n"), filas(pantalla));
		assertEquals("70 65 60", texto(pantalla, R.id.textmax) + " " + texto(pantalla, R.id.textmiddle) + " " + texto(pantalla, R.id.textbottom));
		// The stored list is indexed by week number: week semana - 1 sits at index semana - 1 (62)
		// and week semana at index semana (65).
		assertEquals(Arrays.asList(62, 65), pesos(activity).subList(semana - 1, semana + 1));

		// Switching to contractions and back rebuilds the weight screen from the stored list.
		App.click(activity, R.id.btn_contracciones);
		pantalla = abrir(activity, R.id.btn_peso);
		assertEquals(modificar, texto(pantalla, R.id.btn_addpeso));
		App.click(fila(pantalla, 0).findViewById(R.id.btn_borrar));
		App.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(anadir, texto(pantalla, R.id.btn_addpeso));
		// Deleting week semana sets its entry to 0 instead of removing it, so the list keeps its
		// week-number indexing.
		assertEquals(Arrays.asList(62, 0), pesos(activity).subList(semana - 1, semana + 1));
		App.click(activity, R.id.btn_contracciones);
		pantalla = abrir(activity, R.id.btn_peso);
		assertEquals(anadir, texto(pantalla, R.id.btn_addpeso));
		assertEquals(Arrays.asList("Semana " + (semana - 1) + "\n62 KG\n"), filas(pantalla));
	}

	@Test
	public void unPeriodoDeHaceMasDeUnAnoMuestraLaUltimaSemana() {
		// Due 120 days ago puts the period 120 + 280 = 400 days back, yet the heading shows week
		// 39.
		MainActivity activity = App.start(App.perfil("peso-anterior@correo.es", -120));
		assertEquals("SEMANA 39", texto(abrir(activity, R.id.btn_peso), R.id.numsemana));
	}

	@Test
	public void sinCorreoElPesoInvitaARegistrarseYAbreElPerfil() {
		// With an empty email, the weight tab shows the premium screen, whose register button
		// opens the profile. It also stores fragmentToReloat 11 and reloadFragment true.
		MainActivity activity = App.start(App.perfil("", 140));
		View pantalla = abrir(activity, R.id.btn_peso);
		assertTrue(App.seccion(activity).getChildFragmentManager().findFragmentById(R.id.fragment_subcontent) instanceof Fragment_ControlMedico_MiPeso_Premium);
		App.click(pantalla.findViewById(R.id.btn_registrar));
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_registro) instanceof Fragment_Perfil);
		assertEquals(11, activity.getAppUtils().getSharedPreferences().getInt("fragmentToReloat", 0));
		assertTrue(activity.getAppUtils().getSharedPreferences().getBoolean("reloadFragment", false));
	}

	@Test
	public void lasContraccionesMuestranDuracionPausaYTotalEnCualquierZona() throws Exception {
		// Contractions are timed once in UTC and again in Asia/Kolkata, whose offset of five and a
		// half hours is not a whole hour. Both runs must give the same 00:00:ss texts.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		MainActivity activity = App.start(App.perfil("contracciones@correo.es", 140));
		View pantalla = abrir(activity, R.id.btn_contracciones);
		cronometra(pantalla);
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		// Switching tabs and back rebuilds the contractions screen under the new zone.
		App.click(activity, R.id.btn_peso);
		pantalla = abrir(activity, R.id.btn_contracciones);
		cronometra(pantalla);

		App.click(fila(pantalla, 0).findViewById(R.id.btn_borrar));
		// Deleting row 0 leaves one row.
		assertEquals(1, filas(pantalla).size());
		App.click(pantalla.findViewById(R.id.btn_iniciar));
		App.click(pantalla.findViewById(R.id.reset));
		// One reset after a new start keeps the row; a second one clears all rows and sets the
		// total to 00:00:00.
		assertEquals(1, filas(pantalla).size());
		App.click(pantalla.findViewById(R.id.btn_iniciar));
		App.click(pantalla.findViewById(R.id.reset));
		assertTrue(filas(pantalla).isEmpty());
		assertEquals("00:00:00", texto(pantalla, R.id.textduracion));
	}

	/** Two contractions of about a second, a second apart; the running chronometer is read at 30.5 s on its clock. */
	private static void cronometra(View pantalla) throws InterruptedException {
		View iniciar = pantalla.findViewById(R.id.btn_iniciar);
		Chronometer cronometro = pantalla.findViewById(R.id.chronometer);
		// Robolectric keeps the window GONE; on a device the shown window lets the chronometer tick.
		cronometro.dispatchWindowVisibilityChanged(View.VISIBLE);
		// The first tap starts a contraction; idling the main looper for 30.5 s moves the
		// chronometer to 00:00:30.
		iniciar.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30500));
		assertEquals("00:00:30", cronometro.getText().toString());
		// The taps alternate stop, start, stop with real one-second gaps, so one contraction, one
		// pause and a second contraction are recorded.
		Thread.sleep(1000);
		iniciar.performClick();
		Thread.sleep(1000);
		iniciar.performClick();
		Thread.sleep(1000);
		iniciar.performClick();
		App.espera(100);
		List<String> lista = filas(pantalla);
		assertEquals(2, lista.size());
		// Which second is shown depends on timing, so the seconds field is matched against 00 to
		// 59. The first row has a duration and a pause; the second row has only a duration.
		assertTrue(lista.toString(), lista.get(0).matches("00:00:[0-5]\\d\n00:00:[0-5]\\d\n"));
		assertTrue(lista.toString(), lista.get(1).matches("00:00:[0-5]\\d\n"));
		assertTrue(texto(pantalla, R.id.textduracion), texto(pantalla, R.id.textduracion).matches("00:00:[0-5]\\d"));
		// After the last stop the chronometer reads zero again.
		assertEquals("00:00:00", texto(pantalla, R.id.chronometer));
	}

	/** Opens Control médico from the side menu and then the tab (0: the visits tab it opens on); returns the tab's content. */
	private static View abrir(MainActivity activity, int pestana) {
		// The side menu is used only when another section is showing; a tab id of 0 keeps the
		// visits tab that opens first.
		if (!(App.seccion(activity) instanceof com.brilazo.fragments.Fragment_ControlMedico)) App.menu(activity, R.id.btn_controlmedico);
		if (pestana != 0) App.click(activity, pestana);
		return activity.findViewById(R.id.fragment_subcontent);
	}

	/**
	 * Type and notice are picked by list index; a notice of 0 skips its dialog and keeps the
	 * form's default. Date and time go through the picker dialogs before saving.
	 */
	private static void nuevaVisita(MainActivity activity, String nombre, Calendar dia, int hora, int minuto, int tipo, int aviso, String comentarios) {
		View pantalla = activity.findViewById(R.id.fragment_subcontent);
		((EditText) pantalla.findViewById(R.id.editnombre)).setText(nombre);
		((EditText) pantalla.findViewById(R.id.editcomentarios)).setText(comentarios);
		elige(pantalla.findViewById(R.id.texttipovisita), tipo);
		if (aviso > 0) elige(pantalla.findViewById(R.id.textnotificar), aviso);
		App.click(pantalla.findViewById(R.id.textfecha));
		DatePickerDialog fecha = (DatePickerDialog) selector(activity);
		fecha.updateDate(dia.get(Calendar.YEAR), dia.get(Calendar.MONTH), dia.get(Calendar.DAY_OF_MONTH));
		App.click(fecha.getButton(DialogInterface.BUTTON_POSITIVE));
		App.click(pantalla.findViewById(R.id.texthora));
		TimePickerDialog reloj = (TimePickerDialog) selector(activity);
		reloj.updateTime(hora, minuto);
		App.click(reloj.getButton(DialogInterface.BUTTON_POSITIVE));
		App.click(pantalla.findViewById(R.id.btn_guardar));
	}

	private static Dialog selector(MainActivity activity) {
		// The date picker and the time picker are both found under the tag "datePicker".
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
	}

	private static void elige(View campo, int opcion) {
		App.click(campo);
		// The option is picked by its index in the latest alert's list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(opcion);
		App.espera(100);
	}

	private static void peso(View boton, int kilos) {
		App.click(boton);
		// The weight list starts at 30 kg, so the index is kilos - 30; for example 62 kg is index
		// 32.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(kilos - 30);
		App.espera(700);
	}

	private static List<Integer> pesos(MainActivity activity) {
		// The weights are kept as JSON under PesoItems in the app's shared preferences.
		List<Peso> lista = new Gson().fromJson(activity.getAppUtils().getSharedPreferences().getString("PesoItems", ""), new TypeToken<List<Peso>>() {}.getType());
		List<Integer> kilos = new ArrayList<>();
		for (Peso p : lista) kilos.add(p.getPeso());
		return kilos;
	}

	private static String texto(View pantalla, int id) {
		return ((TextView) pantalla.findViewById(id)).getText().toString();
	}

	/** The message of the latest alert shown over the app. */
	private static String alerta(MainActivity activity) {
		ViewGroup raiz = activity.findViewById(R.id.reltotalapp);
		// Alerts are added as the last child of reltotalapp. If that child has no textpopup, no
		// alert is showing and "" is returned.
		TextView texto = raiz.getChildAt(raiz.getChildCount() - 1).findViewById(R.id.textpopup);
		return texto == null ? "" : texto.getText().toString();
	}

	/** The texts of each row of the screen's list (R.id.layouttoinflate). */
	private static List<String> filas(View pantalla) {
		ViewGroup lista = (ViewGroup) pantalla.findViewById(R.id.layouttoinflate);
		List<String> filas = new ArrayList<>();
		// Each row's visible texts, one per line, as App.textos collects them.
		for (int i = 0; i < lista.getChildCount(); i++) filas.add(App.textos(lista.getChildAt(i)));
		return filas;
	}

	private static View fila(View pantalla, int i) {
		ViewGroup lista = (ViewGroup) pantalla.findViewById(R.id.layouttoinflate);
		return lista.getChildAt(i);
	}

	private static List<String> filas(MainActivity activity, String base, String sql) {
		// The app's database file is opened read-only by path. Columns are joined with '|', and a
		// null column appears as "null".
		SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath(base).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		List<String> filas = new ArrayList<>();
		try (Cursor c = db.rawQuery(sql, null)) {
			while (c.moveToNext()) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < c.getColumnCount(); i++) sb.append(i > 0 ? "|" : "").append(c.getString(i));
				filas.add(sb.toString());
			}
		}
		db.close();
		return filas;
	}

	/** The phone's calendar list: one calendar with this id. */
	private static BaseCursor calendario(final int id) {
		// The cursor has one row for callers that use moveToFirst, but none for a loop on
		// moveToNext. Every int column returns id and every string column returns "Personal".
		return new BaseCursor() {
			@Override public int getCount() { return 1; }
			@Override public boolean moveToFirst() { return true; }
			@Override public boolean moveToNext() { return false; }
			@Override public int getInt(int columna) { return id; }
			@Override public String getString(int columna) { return "Personal"; }
			@Override public void close() { }
		};
	}
}
