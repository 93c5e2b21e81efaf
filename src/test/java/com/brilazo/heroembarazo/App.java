package com.brilazo.heroembarazo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test support: starts MainActivity as the launcher does and reads what the screen shows. */
public class App {

	public static MainActivity start() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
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
