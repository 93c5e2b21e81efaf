package com.brilazo.heroembarazo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brilazo.pack.Perfil;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test support: starts MainActivity as the launcher does and reads what the screen shows. */
public class App {

	/** The controller of the activity the last start launched (to pause and resume it). */
	public static ActivityController<MainActivity> controlador;

	/** A signed-in profile whose due date is diasParto days from today. */
	public static Perfil perfil(String email, int diasParto) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, diasParto);
		Perfil perfil = new Perfil();
		perfil.setNombre("Ana");
		perfil.setApellido("García");
		perfil.setEmail(email);
		perfil.setPassword("clave1");
		perfil.setPais("España");
		perfil.setFechaParto(f.format(c.getTime()));
		c.add(Calendar.DAY_OF_YEAR, -280);
		perfil.setFechaPeriodo(f.format(c.getTime()));
		return perfil;
	}

	/** Starts the app with this profile stored, as after an earlier sign-in. */
	public static MainActivity start(Perfil perfil) {
		RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferenciasEmbarazo", Context.MODE_PRIVATE).edit()
				.putString("Perfil", new Gson().toJson(perfil)).commit();
		return start();
	}

	public static MainActivity start() {
		controlador = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controlador.get();
		for (int i = 0; i < 300 && seccion(activity) == null; i++) espera(20);
		espera(600);
		return activity;
	}

	/** Lets background tasks finish and runs what they posted to the main thread, animations included. */
	public static void espera(long ms) {
		long fin = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			try { Thread.sleep(10); } catch (InterruptedException e) { }
		} while (System.currentTimeMillis() < fin);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a view and lets what it starts run (animations, tasks, transactions). */
	public static void click(View view) {
		view.performClick();
		espera(700);
	}

	public static void click(MainActivity activity, int id) {
		click(activity.findViewById(id));
	}

	/** Opens the side menu from the section's home button and picks an entry (R.id.btn_salud, ...). */
	public static void menu(MainActivity activity, int entrada) {
		click(App.seccion(activity).getView().findViewById(R.id.btn_home));
		click(activity, entrada);
	}

	public static Fragment seccion(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
	}

	/** The texts of the visible text views under a view, one per line. */
	public static String textos(View view) {
		StringBuilder sb = new StringBuilder();
		if (view == null || view.getVisibility() != View.VISIBLE) return "";
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) sb.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(textos(((ViewGroup) view).getChildAt(i)));
		return sb.toString();
	}
}
