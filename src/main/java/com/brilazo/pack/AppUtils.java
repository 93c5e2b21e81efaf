/*
 * The constructor opens the private preference file, reads the host string, measures the real
 * display into static fields and loads three typefaces from assets. Those statics are overwritten
 * by each new instance, and getPixelsByResolution reads density from them, so it returns 0 until
 * an instance exists. The instance methods serve the preferences, the decoded profile, popup
 * alerts over reltotalapp and a connectivity check.
 */
package com.brilazo.pack;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilazo.heroembarazo.R;
import com.google.gson.Gson;

/**
 * Shared by every screen through MainActivity.getAppUtils(): preferences, profile, typefaces, alerts
 * and the screen metrics, which are filled when the activity creates it.
 */
public class AppUtils {

	public static String HOST;

	public static int screenWidth, screenHeight;
	public static boolean isMdpi, isHdpi, isTvdpi, isXhdpi, isXxhdpi, isXxxhdpi;
	public static boolean isLargeScreen, isXLargeScreen, isTablet;
	static float density;

	Activity activity;
	SharedPreferences preferences;
	Typeface tipoRegular, tipoSemiBold, tipoBold;

	public AppUtils(Activity activity) {
		this.activity = activity;
		preferences = activity.getSharedPreferences("MisPreferenciasEmbarazo", Context.MODE_PRIVATE);
		HOST = activity.getString(R.string.host);

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		density = metrics.density;
		// The thresholds 200, 220, 280, 400 and 560 leave no gap, so exactly one flag is set; e.g.
		// 320 dpi sets only isXhdpi.
		int dpi = metrics.densityDpi;
		isMdpi = dpi < 200;
		isTvdpi = dpi >= 200 && dpi < 220;
		isHdpi = dpi >= 220 && dpi < 280;
		isXhdpi = dpi >= 280 && dpi < 400;
		isXxhdpi = dpi >= 400 && dpi < 560;
		isXxxhdpi = dpi >= 560;
		// Only the size bits count, so small or normal screens leave both large flags and isTablet
		// false.
		int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		isLargeScreen = size == Configuration.SCREENLAYOUT_SIZE_LARGE;
		isXLargeScreen = size == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		isTablet = isLargeScreen || isXLargeScreen;

		tipoRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Raleway-Regular.ttf");
		tipoSemiBold = Typeface.createFromAsset(activity.getAssets(), "fonts/Raleway-SemiBold.ttf");
		tipoBold = Typeface.createFromAsset(activity.getAssets(), "fonts/Raleway-Bold.ttf");
	}

	public SharedPreferences getSharedPreferences() {
		return preferences;
	}

	/** The stored profile, or null when there is none or it cannot be read. */
	public Perfil getPerfil() {
		try {
			// Gson returns null for the empty default, and malformed JSON throws into the catch,
			// so both cases end as null.
			return new Gson().fromJson(preferences.getString("Perfil", ""), Perfil.class);
		} catch (Exception e) {
			return null;
		}
	}

	public Typeface getTipoRegular() {
		return tipoRegular;
	}

	public Typeface getTipoSemiBold() {
		return tipoSemiBold;
	}

	public Typeface getTipoBold() {
		return tipoBold;
	}

	/** Shows the message over the whole app; its button or a tap anywhere on it removes it. */
	public void callAlert(String mensaje) {
		final RelativeLayout reltotalapp = (RelativeLayout) activity.findViewById(R.id.reltotalapp);
		// The popup is inflated with the parent's layout params but not attached; addView below
		// attaches it as the last, topmost child.
		final RelativeLayout relpopup = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.popup_alert, reltotalapp, false);
		TextView textpopup = (TextView) relpopup.findViewById(R.id.textpopup);
		textpopup.setTypeface(tipoRegular);
		textpopup.setText(mensaje);
		Button btnaceptar = (Button) relpopup.findViewById(R.id.btn_aceptar);
		btnaceptar.setTypeface(tipoBold);
		View.OnClickListener cerrar = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reltotalapp.removeView(relpopup);
			}
		};
		btnaceptar.setOnClickListener(cerrar);
		// Each call adds a new overlay, so repeated alerts stack and each one needs its own tap.
		relpopup.setOnClickListener(cerrar);
		reltotalapp.addView(relpopup);
	}

	public boolean getConnexio(Context context) {
		// With no active network the call yields null, hence the check before isConnected.
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** {start, end} of toFind inside text; {0, 0} when it is not there. */
	public int[] searchText(String toFind, String text) {
		// E.g. "ab" in "abc" gives {0, 2}, and an empty toFind also gives {0, 0}, just like a
		// miss.
		int inicio = text.indexOf(toFind);
		return inicio < 0 ? new int[] {0, 0} : new int[] {inicio, inicio + toFind.length()};
	}

	/** Scales a size made for xhdpi (density 2) to this screen. */
	public static float getPixelsByResolution(float valor) {
		// E.g. density 3 turns 100 into 150, and density 2 leaves the value unchanged.
		return valor * density / 2f;
	}

	/** Releases the drawables of a view tree that is being destroyed. */
	public static void unbindDrawables(View view) {
		if (view == null) return;
		// Clearing the callback stops the drawable from holding a reference to this view.
		if (view.getBackground() != null) view.getBackground().setCallback(null);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				unbindDrawables(group.getChildAt(i));
		}
	}
}
