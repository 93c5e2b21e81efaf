/*
 * Robolectric tests of the HeroBaby section and the legal notice. Each test starts MainActivity
 * with a profile from App.perfil and opens a menu entry through App.menu. It then taps views and
 * checks what the screen shows, which URL its WebView last loaded, or which Intent the activity
 * started. The store, links and share screens sit in a child fragment of the current section.
 * sub() reaches that child fragment, so each test reads those views only after the tap that opens
 * the screen.
 */
package com.brilazo.heroembarazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brilazo.extendedviews.CustomTypefaceSpan;
import com.brilazo.fragments.Fragment_Perfil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeroBabyTest {

	@Test
	public void tiendaResaltaSuTextoYAbreLaTiendaEnLaWeb() {
		// No tab is tapped before sub is read, so the store texts and buttons checked below are on
		// the screen HeroBaby opens with.
		MainActivity activity = App.start(App.perfil("club-tienda@correo.es", 140));
		App.menu(activity, R.id.btn_herobaby);
		View v = sub(activity);
		Spanned texto = (Spanned) ((TextView) v.findViewById(R.id.text1)).getText();
		assertEquals(activity.getString(R.string.miembarazo_herobaby_tienda_text1), texto.toString());
		// There must be exactly one CustomTypefaceSpan. Its start and end must enclose the whole
		// search string, so the bold part is checked by its text rather than by fixed offsets.
		CustomTypefaceSpan[] negrita = texto.getSpans(0, texto.length(), CustomTypefaceSpan.class);
		assertEquals(1, negrita.length);
		assertEquals(activity.getString(R.string.miembarazo_herobaby_tienda_text1_search),
				texto.subSequence(texto.getSpanStart(negrita[0]), texto.getSpanEnd(negrita[0])).toString());
		App.click(v.findViewById(R.id.btn_iratienda));
		// The store opens in the WebView inside the reldescripcio overlay, not in an outside app.
		// btnatras hides the overlay again.
		assertEquals(View.VISIBLE, v.findViewById(R.id.reldescripcio).getVisibility());
		assertEquals("https://www.store.example/products.html", shadowOf((WebView) v.findViewById(R.id.webviewhospitales)).getLastLoadedUrl());
		App.click(v.findViewById(R.id.btnatras));
		assertEquals(View.GONE, v.findViewById(R.id.reldescripcio).getVisibility());
	}

	@Test
	public void entornoAbreSusEnlacesEnLaWebYElVideoEnYoutubeOEnLaTienda() {
		MainActivity activity = App.start(App.perfil("club-entorno@correo.es", 140));
		App.menu(activity, R.id.btn_herobaby);
		App.click(App.seccion(activity).getView().findViewById(R.id.btn_entorno));
		View v = sub(activity);
		WebView web = v.findViewById(R.id.webviewhospitales);
		// enlaces and urls are parallel arrays: the button at index i must load urls[i], so both
		// must keep the same order and length.
		int[] enlaces = {R.id.btnwebherobaby, R.id.btnwebherobloq, R.id.siguenosfacebook, R.id.siguenostwitter, R.id.siguenosinstagram,
				R.id.siguenosyoutube, R.id.siguenosgoogle};
		String[] urls = {"https://www.acme.example/", "https://club.acme.example/", "https://facebook.com/acme", "https://twitter.com/acme",
				"https://www.instagram.com/acme/?hl=en", "https://www.youtube.com/user/acme", "https://plus.google.com/000000000000000000000"};
		for (int i = 0; i < enlaces.length; i++) {
			App.click(v.findViewById(enlaces[i]));
			assertEquals(View.VISIBLE, v.findViewById(R.id.reldescripcio).getVisibility());
			assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
			App.click(v.findViewById(R.id.btnatras));
			assertEquals(View.GONE, v.findViewById(R.id.reldescripcio).getVisibility());
			// Going back loads about:blank, so on the next turn getLastLoadedUrl cannot match the
			// URL left by the previous link.
			assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
		}
		// Without the YouTube app the video link opens its Play Store page; with it, the playlist in the app.
		App.click(v.findViewById(R.id.btnlocurapadres));
		Intent abierto = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, abierto.getAction());
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.youtube"), abierto.getData());
		// Registering a launcher ResolveInfo for the YouTube package makes the package manager
		// report the app as present. That switches the second tap from the Play Store page to the
		// in-app playlist.
		ResolveInfo youtube = new ResolveInfo();
		youtube.activityInfo = new ActivityInfo();
		youtube.activityInfo.packageName = "com.google.android.youtube";
		youtube.activityInfo.name = "com.google.android.youtube.HomeActivity";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.google.android.youtube"), youtube);
		App.click(v.findViewById(R.id.btnlocurapadres));
		abierto = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.google.android.youtube", abierto.getPackage());
		assertEquals(Uri.parse("https://www.youtube.com/playlist?list=PLAYLIST_ID"), abierto.getData());
	}

	@Test
	public void compartirEnviaLaImagenDeLaAppPorFileProvider() {
		MainActivity activity = App.start(App.perfil("club-comparte@correo.es", 140));
		App.menu(activity, R.id.btn_herobaby);
		App.click(App.seccion(activity).getView().findViewById(R.id.btn_compartir));
		App.click(sub(activity).findViewById(R.id.titcompartir));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		assertEquals("image/*", envio.getType());
		assertEquals(activity.getString(R.string.compartir_missatge_mail_titulo), envio.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(activity.getString(R.string.compartir_missatge_mail_texto), envio.getStringExtra(Intent.EXTRA_TEXT));
		// The receiving app can read the content Uri only through this read grant, since the file
		// sits behind the FileProvider authority checked next.
		assertTrue((envio.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Uri imagen = envio.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.brilazo.heroembarazo.embarazo.provider", imagen.getAuthority());
		// The Uri's last segment names the file under the Embarazo folder of the external files
		// dir. A non-empty file shows the image was written before the share started.
		assertTrue(new File(activity.getExternalFilesDir(null), "Embarazo/" + imagen.getLastPathSegment()).length() > 0);
	}

	@Test
	public void notaLegalMuestraSuTextoYSuBotonAbreElPerfil() {
		MainActivity activity = App.start(App.perfil("notalegal@correo.es", 140));
		App.menu(activity, R.id.btn_notalegal);
		assertTrue(App.textos(App.seccion(activity).getView()).contains(activity.getString(R.string.fragment_notalegal_texto)));
		// btn_config puts the profile screen into the fragment_registro container, checked here by
		// the fragment's type.
		App.click(App.seccion(activity).getView().findViewById(R.id.btn_config));
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_registro) instanceof Fragment_Perfil);
	}

	/**
	 * The screen inside the current section is its child fragment in fragment_subcontent. Callers
	 * read it after the tap that puts it there.
	 */
	private static View sub(MainActivity activity) {
		return App.seccion(activity).getChildFragmentManager().findFragmentById(R.id.fragment_subcontent).getView();
	}
}
