/*
 * Robolectric tests that drive MainActivity through the account flows: sign-up, sign-in, password
 * recovery, profile editing, log-out and account deletion. Most tests make a unique address with
 * correo, often create the account first by posting to the account service with servidor, then tap
 * and type through App helpers. After any action that may reach the service, esperaRespuesta waits
 * out the progress dialog; aviso then reads and dismisses the topmost popup, so each expected
 * message is read exactly once. Results are checked in the stored Perfil, in the section shown and
 * in the service's own login answer. Dates are computed relative to today by fecha and
 * elegirFecha.
 */
package com.brilazo.heroembarazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brilazo.fragments.Fragment_Acceso_Nou;
import com.brilazo.fragments.Fragment_Acceso_Password;
import com.brilazo.fragments.Fragment_MiEmbarazo;
import com.brilazo.fragments.Fragment_NotaLegal_Nou;
import com.brilazo.fragments.Fragment_Perfil;
import com.brilazo.fragments.Fragment_Registro_Nou;
import com.brilazo.fragments.Fragment_Salud;
import com.brilazo.pack.Perfil;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Sign-up, sign-in, password recovery and the profile panel, through the account stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccesoTest {

	@Test
	public void unaUsuariaNuevaSeRegistraYVuelveAlAcceso() throws Exception {
		// A unique address keeps the sign-up from hitting an account left by an earlier run.
		String email = correo("registro");
		MainActivity activity = App.start();
		// Skipping the first screen lands on the access screen, from which btn_registro opens
		// sign-up.
		App.click(activity, R.id.btn_saltar);
		App.click(activity, R.id.btn_registro);
		assertTrue(App.seccion(activity) instanceof Fragment_Registro_Nou);
		escribir(activity, R.id.editemail, email);
		escribir(activity, R.id.editpassword, "clave1");
		App.click(activity, R.id.textfechaprevista);
		// A date 100 days ahead is accepted; the next test shows that a date 3 days in the past is
		// refused.
		elegirFecha(activity, 100);
		// Ticks the terms; without it the form stops with miembarazo_camposobligatorios_aviso.
		App.click(activity, R.id.relterminos);
		App.click(activity, R.id.btn_registroahora);
		esperaRespuesta();
		Perfil perfil = activity.getAppUtils().getPerfil();
		assertEquals(email, perfil.getEmail());
		assertEquals("clave1", perfil.getPassword());
		// The stored profile keeps yyyyMMdd while the service answers yyyy-MM-dd; both
		// expectations come from the same 100-day offset, so they name the same day.
		assertEquals(fecha("yyyyMMdd", 100), perfil.getFechaParto());
		assertEquals(fecha("yyyy-MM-dd", 100), servidor("login", "email", email, "password", "clave1").getString("fecha_parto"));
		// Weeks 27 to 40 of a pregnancy due in 100 days are still ahead: one alarm each.
		assertEquals(14, shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
		assertEquals(activity.getString(R.string.miembarazo_registro_mensaje), aviso(activity));
		assertTrue(App.seccion(activity) instanceof Fragment_Acceso_Nou);
	}

	@Test
	public void losDatosDeRegistroIncorrectosMuestranSuAviso() throws Exception {
		String email = correo("repetido");
		// Pre-registers the address so the last, otherwise valid attempt fails as an existing
		// account.
		servidor("register", "email", email, "password", "clave1", "fecha_parto", fecha("yyyy-MM-dd", 100));
		MainActivity activity = App.start();
		App.click(activity, R.id.btn_saltar);
		App.click(activity, R.id.btn_registro);
		// The checks run in this order: each attempt corrects one field, fields keep their text,
		// and the next message shows which check comes after.
		registrarConAviso(activity, R.string.miembarazo_recordar_contrasenya_email_vacio);
		escribir(activity, R.id.editemail, "ana.correo.es");
		registrarConAviso(activity, R.string.miembarazo_camposobligatorios_emailincorrecto);
		escribir(activity, R.id.editemail, email);
		registrarConAviso(activity, R.string.miembarazo_perfil_camposobligatorios_nopassword);
		// "cla" is refused as too short, while "clave1" is accepted.
		escribir(activity, R.id.editpassword, "cla");
		registrarConAviso(activity, R.string.miembarazo_campos_password_corto);
		escribir(activity, R.id.editpassword, "clave1");
		registrarConAviso(activity, R.string.miembarazo_camposobligatorios_aviso);
		App.click(activity, R.id.relterminos);
		registrarConAviso(activity, R.string.miembarazo_camposobligatorios_nofecha);
		App.click(activity, R.id.textfechaprevista);
		// A date three days in the past is refused with its own message.
		elegirFecha(activity, -3);
		registrarConAviso(activity, R.string.miembarazo_camposobligatorios_fechaparto);
		App.click(activity, R.id.textfechaprevista);
		elegirFecha(activity, 100);
		registrarConAviso(activity, R.string.miembarazo_registro_mensaje_error_ya_existe);
		assertTrue(App.seccion(activity) instanceof Fragment_Registro_Nou);
	}

	@Test
	public void losDatosDeAccesoIncorrectosMuestranSuAviso() throws Exception {
		String email = correo("acceso");
		servidor("register", "email", email, "password", "clave1", "fecha_parto", fecha("yyyy-MM-dd", 100));
		MainActivity activity = App.start();
		App.click(activity, R.id.btn_saltar);
		// Each row is email, password and the name of the expected string; texto resolves the name
		// at run time, so a misspelt name fails only when the test runs.
		String[][] casos = {{"", "", "miembarazo_recordar_contrasenya_email_vacio"}, {"ana.correo.es", "", "miembarazo_camposobligatorios_emailincorrecto"},
				{email, "", "miembarazo_perfil_camposobligatorios_nopassword"}, {email, "cla", "miembarazo_campos_password_corto"},
				{email, "clave9", "acceso_error"}, {correo("nadie"), "clave1", "miembarazo_email_noexiste"}};
		// Both fields are overwritten every round, so rows don't depend on each other; only the
		// last two reach the service with a well-formed pair, clave9 as a wrong password and a
		// fresh address as unknown.
		for (String[] caso : casos) {
			escribir(activity, R.id.editemail, caso[0]);
			escribir(activity, R.id.editpassword, caso[1]);
			App.click(activity, R.id.btn_acceder);
			esperaRespuesta();
			assertEquals(texto(activity, caso[2]), aviso(activity));
		}
		assertTrue(App.seccion(activity) instanceof Fragment_Acceso_Nou);
		// No failed attempt may leave a stored profile.
		assertNull(activity.getAppUtils().getPerfil());
	}

	@Test
	public void recuperarLaContrasenaLaEnviaPorCorreo() throws Exception {
		String email = correo("olvido");
		servidor("register", "email", email, "password", "clave1", "fecha_parto", fecha("yyyy-MM-dd", 100));
		MainActivity activity = App.start();
		App.click(activity, R.id.btn_saltar);
		App.click(activity, R.id.btn_olvidado);
		assertTrue(App.seccion(activity) instanceof Fragment_Acceso_Password);
		// Only the last row's address is registered, so only it yields the success message.
		String[][] casos = {{"", "miembarazo_recordar_contrasenya_email_vacio"}, {"ana.correo.es", "miembarazo_camposobligatorios_emailincorrecto"},
				{correo("nadie"), "miembarazo_email_noexiste"}, {email, "miembarazo_recordar_contrasenya_ok"}};
		for (String[] caso : casos) {
			escribir(activity, R.id.editemail, caso[0]);
			App.click(activity, R.id.btn_enviar);
			esperaRespuesta();
			assertEquals(texto(activity, caso[1]), aviso(activity));
		}
		// Closing the message leaves the recovery screen for the access screen.
		assertTrue(App.seccion(activity) instanceof Fragment_Acceso_Nou);
	}

	@Test
	public void editarElPerfilLoGuardaEnLaCuentaYRecargaLaSeccion() throws Exception {
		String email = correo("perfil");
		servidor("register", "email", email, "password", "clave1", "fecha_parto", fecha("yyyy-MM-dd", 140));
		// The camera permission is granted before start so the photo flow does not stop at a
		// camera request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// Due in 140 days: (280 - 140) / 7 = 20, the week checked next.
		MainActivity activity = App.start(App.perfil(email, 140));
		TextView semana = (TextView) activity.findViewById(R.id.numsemana);
		assertEquals("SEMANA 20", semana.getText().toString());
		App.click(App.seccion(activity).getView().findViewById(R.id.btn_config));
		// The profile panel lives in the fragment_registro container over the section, so its
		// fields are searched there, not in the section view.
		View panel = activity.findViewById(R.id.fragment_registro);
		escribir(panel, R.id.editnombre, "Lucía");
		App.click(panel.findViewById(R.id.textpais));
		// Item 2 of the country list; the saved profile below shows it is Chile.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		App.click(panel.findViewById(R.id.textfechaprevista));
		// Due in 70 days: (280 - 70) / 7 = 30, the week expected after the panel closes.
		elegirFecha(activity, 70);
		App.click(panel.findViewById(R.id.foto));
		// A gallery pick that needs storage access goes on to the chooser once granted.
		MiEmbarazoDiarioTest.respondeSelector(activity, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// Granting storage answers the request raised by the gallery choice; no alert may remain
		// afterwards.
		MiEmbarazoDiarioTest.respondePermiso(activity, Manifest.permission.READ_EXTERNAL_STORAGE, true);
		assertNull(MiEmbarazoDiarioTest.alerta(activity));
		Intent elegirFoto = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The chooser result is a 400 x 300 bitmap in the data extra; the section later shows it
		// at width 200.
		shadowOf(activity).receiveResult(elegirFoto, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
		App.click(panel.findViewById(R.id.btn_cambiar_contrasenya));
		escribir(panel, R.id.editpasswordnuevo, "clave2");
		escribir(panel, R.id.editrepeatnuevopassword, "clave2");
		// Inside the panel relterminos sets the option the service reports as auth_comercial YES.
		App.click(panel.findViewById(R.id.relterminos));
		App.click(panel.findViewById(R.id.btn_guardar));
		esperaRespuesta();
		assertEquals(activity.getString(R.string.miembarazo_perfil_perfil_ok), aviso(activity));
		Perfil perfil = activity.getAppUtils().getPerfil();
		// One joined string checks four fields in a single assertion; the profile keeps yyyyMMdd.
		assertEquals("Lucía Chile clave2 " + fecha("yyyyMMdd", 70), perfil.getNombre() + " " + perfil.getPais() + " " + perfil.getPassword() + " " + perfil.getFechaParto());
		// The chosen picture is written to a file whose path the profile keeps in recurso.
		assertTrue(new File(perfil.getRecurso()).exists());
		// Logging in with clave2 proves the new password reached the service, not only the local
		// profile.
		JSONObject cuenta = servidor("login", "email", email, "password", "clave2");
		assertEquals("Lucía Chile YES " + fecha("yyyy-MM-dd", 70), cuenta.getString("nombre") + " " + cuenta.getString("pais") + " "
				+ cuenta.getString("auth_comercial") + " " + cuenta.getString("fecha_parto"));

		// Closing the panel reloads Mi embarazo with the new due date and photo.
		App.click(panel.findViewById(R.id.btnatrasregistro));
		assertEquals("SEMANA 30", ((TextView) activity.findViewById(R.id.numsemana)).getText().toString());
		assertEquals(200, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.fotobabyconfig)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void losDatosDelPerfilIncorrectosMuestranSuAviso() {
		Perfil sinPais = App.perfil(correo("datos"), 140);
		// An empty country is the first check the panel makes, ahead of any password check.
		sinPais.setPais("");
		MainActivity activity = App.start(sinPais);
		App.click(App.seccion(activity).getView().findViewById(R.id.btn_config));
		View panel = activity.findViewById(R.id.fragment_registro);
		App.click(panel.findViewById(R.id.btn_guardar));
		assertEquals(activity.getString(R.string.miembarazo_camposobligatorios_pais), aviso(activity));
		App.click(panel.findViewById(R.id.textpais));
		// Any country lets the save go on to the password checks.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Rows are old, new and repeated password plus the expected string name: empty repeat,
		// mismatch, wrong old password, and a three-letter new one.
		String[][] casos = {{"clave1", "clave2", "", "miembarazo_perfil_camposobligatorios_nopassword"}, {"clave1", "clave2", "clave3", "miembarazo_camposobligatorios_passwords_diferentes"},
				{"otra", "clave2", "clave2", "miembarazo_perfil_password_incorrecto"}, {"clave1", "abc", "abc", "miembarazo_campos_password_corto"}};
		App.click(panel.findViewById(R.id.btn_cambiar_contrasenya));
		// No wait follows the save, so each of these messages must show without a request.
		for (String[] caso : casos) {
			escribir(panel, R.id.editpasswordantic, caso[0]);
			escribir(panel, R.id.editpasswordnuevo, caso[1]);
			escribir(panel, R.id.editrepeatnuevopassword, caso[2]);
			App.click(panel.findViewById(R.id.btn_guardar));
			assertEquals(texto(activity, caso[3]), aviso(activity));
		}
	}

	@Test
	public void cerrarSesionVuelveAlAccesoYEntrarGuardaElPerfilDeLaCuenta() throws Exception {
		String email = correo("sesion");
		servidor("register", "email", email, "password", "clave1", "fecha_parto", fecha("yyyy-MM-dd", 100));
		MainActivity activity = App.start(App.perfil(email, 140));
		// Log-out starts from Salud so the test can check afterwards that the menu returns to Mi
		// embarazo.
		App.menu(activity, R.id.btn_salud);
		App.click(App.seccion(activity).getView().findViewById(R.id.btn_config));
		App.click(activity.findViewById(R.id.fragment_registro).findViewById(R.id.btncerrarsession));
		assertTrue(App.textos(activity.findViewById(R.id.reltotalapp)).contains(activity.getString(R.string.miembarazo_perfil_cerrar_sesion_message)));
		App.click(activity, R.id.btn_aceptar);
		// Log-out leaves the Perfil preference as an empty string rather than removing it, so the
		// null default is not what comes back.
		assertEquals("", activity.getAppUtils().getSharedPreferences().getString("Perfil", null));
		assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_registro));
		assertTrue(App.seccion(activity) instanceof Fragment_Acceso_Nou);

		escribir(activity, R.id.editemail, email);
		escribir(activity, R.id.editpassword, "clave1");
		App.click(activity, R.id.btn_acceder);
		esperaRespuesta();
		// A successful sign-in opens Mi embarazo directly.
		assertTrue(App.seccion(activity) instanceof Fragment_MiEmbarazo);
		Perfil perfil = activity.getAppUtils().getPerfil();
		// The account's 100-day date replaces the 140-day one the session started with, showing
		// the profile is rebuilt from the service answer.
		assertEquals(email + " clave1 " + fecha("yyyyMMdd", 100), perfil.getEmail() + " " + perfil.getPassword() + " " + perfil.getFechaParto());
		// The menu marks Mi embarazo again, so the section shown before the log-out opens once more.
		assertEquals(1, activity.getControllerMenu().selectedMenu);
		App.menu(activity, R.id.btn_salud);
		assertTrue(App.seccion(activity) instanceof Fragment_Salud);
	}

	@Test
	public void eliminarLaCuentaLaBorraDelServidor() throws Exception {
		String email = correo("baja");
		servidor("register", "email", email, "password", "clave1", "fecha_parto", fecha("yyyy-MM-dd", 140));
		MainActivity activity = App.start(App.perfil(email, 140));
		App.click(App.seccion(activity).getView().findViewById(R.id.btn_config));
		// A save without a new password keeps the current one, which the deletion then sends.
		App.click(activity.findViewById(R.id.fragment_registro).findViewById(R.id.btn_guardar));
		esperaRespuesta();
		assertEquals(activity.getString(R.string.miembarazo_perfil_perfil_ok), aviso(activity));
		App.click(activity.findViewById(R.id.fragment_registro).findViewById(R.id.btn_eliminar_cuenta));
		assertTrue(App.textos(activity.findViewById(R.id.reltotalapp)).contains(activity.getString(R.string.miembarazo_perfil_eliminar_message)));
		// Confirming the dialog sends the deletion request.
		App.click(activity, R.id.btn_aceptar);
		esperaRespuesta();
		assertTrue(App.seccion(activity) instanceof Fragment_Acceso_Nou);
		assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_registro));
		// Both the panel and the stored profile are gone after deletion.
		assertNull(activity.getAppUtils().getPerfil());

		escribir(activity, R.id.editemail, email);
		escribir(activity, R.id.editpassword, "clave1");
		App.click(activity, R.id.btn_acceder);
		esperaRespuesta();
		// Signing in again fails as an unknown address, proving the account left the service.
		assertEquals(activity.getString(R.string.miembarazo_email_noexiste), aviso(activity));
	}

	@Test
	public void elPanelDePerfilTapaLaSeccionYLasCondicionesSeVenEncima() {
		MainActivity activity = App.start(App.perfil(correo("condiciones"), 140));
		View config = App.seccion(activity).getView().findViewById(R.id.btn_config);
		App.click(config);
		Fragment perfil = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_registro);
		assertTrue(perfil instanceof Fragment_Perfil);
		// A tap where the section's config button lies stays in the panel.
		tocar(activity, config);
		assertSame(perfil, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_registro));

		App.click(perfil.getView().findViewById(R.id.textterminos));
		Fragment nota = null;
		// The terms screen sits in no container checked here, so it is found by type among the
		// active fragments; the last match wins.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (f instanceof Fragment_NotaLegal_Nou) nota = f;
		// Its back button, tapped where it shows, leaves the terms and keeps the profile panel.
		tocar(activity, nota.getView().findViewById(R.id.btnatrasregistro));
		assertTrue(!nota.isAdded());
		assertSame(perfil, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_registro));
	}

	/**
	 * System.nanoTime makes each address differ between calls and runs, so accounts made by
	 * earlier runs do not clash.
	 */
	private static String correo(String nombre) {
		return nombre + System.nanoTime() + "@correo.es";
	}

	/**
	 * Adds dias to today, going back when negative, and formats with the default locale; callers
	 * pass yyyyMMdd for the profile and yyyy-MM-dd for the service.
	 */
	private static String fecha(String formato, int dias) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, dias);
		return new SimpleDateFormat(formato, Locale.getDefault()).format(c.getTime());
	}

	private static String texto(MainActivity activity, String nombre) {
		// An unknown name gives id 0, and getString then throws Resources.NotFoundException.
		return activity.getString(activity.getResources().getIdentifier(nombre, "string", activity.getPackageName()));
	}

	private static void escribir(MainActivity activity, int id, String texto) {
		// Writes into the current section's view; the View overload serves the profile panel,
		// which is not the section.
		escribir(App.seccion(activity).getView(), id, texto);
	}

	private static void escribir(View pantalla, int id, String texto) {
		((TextView) pantalla.findViewById(id)).setText(texto);
	}

	/** Picks the day that is dias from today in the open date picker and accepts it. */
	private static void elegirFecha(MainActivity activity, int dias) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, dias);
		// The picker must already be open: callers tap a date field first, and with no datePicker
		// tag this line throws a NullPointerException.
		DatePickerDialog dialogo = (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
		// Calendar months are zero-based like the picker's, so they pass straight through.
		dialogo.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		App.click(dialogo.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	private static void registrarConAviso(MainActivity activity, int aviso) {
		App.click(activity, R.id.btn_registroahora);
		esperaRespuesta();
		assertEquals(activity.getString(aviso), aviso(activity));
	}

	/** Waits while the progress dialog of a request to the account service shows. */
	private static void esperaRespuesta() {
		// The latest dialog is taken as the progress dialog; when a form is refused before any
		// dialog shows, the loop ends at once.
		Dialog progreso = ShadowDialog.getLatestDialog();
		// At most 300 polls of 50 ms, about 15 s, then 300 ms more for the message popup to
		// appear.
		for (int i = 0; i < 300 && progreso != null && progreso.isShowing(); i++) App.espera(50);
		App.espera(300);
	}

	/** The message of the popup on top of the app, which is then tapped away; null when none shows. */
	private static String aviso(MainActivity activity) {
		ViewGroup total = (ViewGroup) activity.findViewById(R.id.reltotalapp);
		// The popup is taken to be the last child of the app's root layout.
		View popup = total.getChildAt(total.getChildCount() - 1);
		// Two popup layouts exist, one with textpopup and one with textinfo; when neither holds a
		// text view, null is returned and nothing is tapped.
		TextView texto = (TextView) popup.findViewById(popup.findViewById(R.id.textpopup) != null ? R.id.textpopup : R.id.textinfo);
		if (texto == null) return null;
		// Tapping dismisses it, so a second call reads the next popup and each message can be read
		// only once.
		App.click(popup);
		return texto.getText().toString();
	}

	/** A finger tap on the middle of the view, delivered through the window as the screen does. */
	private static void tocar(MainActivity activity, View view) {
		int[] xy = new int[2];
		view.getLocationInWindow(xy);
		// The centre in window coordinates, e.g. a view at x 100 that is 50 wide gives x 125.
		float x = xy[0] + view.getWidth() / 2f, y = xy[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point 80 ms apart, sent through the decor view so whatever lies
		// on top at that point receives them.
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
		// 700 ms lets the resulting fragment change finish.
		App.espera(700);
	}

	/** Posts a form to the account stand-in, as the app does, and returns its JSON answer. */
	private static JSONObject servidor(String php, String... campos) throws Exception {
		// The host comes from the app's host string and the path is the action name plus .php,
		// such as login or register.
		HttpURLConnection conn = (HttpURLConnection) new URL("https://" + RuntimeEnvironment.getApplication().getString(R.string.host) + "/" + php + ".php").openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		StringBuilder form = new StringBuilder();
		// campos alternates names and values; only values are URL-encoded, and an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < campos.length; i += 2) form.append(i > 0 ? "&" : "").append(campos[i]).append('=').append(URLEncoder.encode(campos[i + 1], "UTF-8"));
		conn.getOutputStream().write(form.toString().getBytes("UTF-8"));
		try (Scanner respuesta = new Scanner(conn.getInputStream(), "UTF-8")) {
			// The \A delimiter makes next() return the whole body as one token; an empty body
			// throws NoSuchElementException.
			return new JSONObject(respuesta.useDelimiter("\\A").next());
		}
	}
}
