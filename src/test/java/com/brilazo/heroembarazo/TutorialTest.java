/*
 * Walks the first-run tutorial: swiping its pager changes the text and the Lottie animation on
 * each page. The skip button, which shows the entrar string on the last page, leads to a screen
 * chosen by where the tutorial was opened from and by whether a profile is stored. deslizar fakes
 * a swipe and drives the scroller by hand, and guardarPerfil writes a profile into the preferences
 * the activity reads.
 */
package com.brilazo.heroembarazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.brilazo.fragments.Fragment_Acceso_Nou;
import com.brilazo.fragments.Fragment_MiEmbarazo;
import com.brilazo.fragments.Fragment_Tutorial;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	@Test
	public void deslizarCambiaTextoYAnimacionYSaltarLlevaAlAcceso() {
		MainActivity activity = App.start();
		View tutorial = App.seccion(activity).getView();
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorial_images);
		LottieAnimationView animacion = (LottieAnimationView) tutorial.findViewById(R.id.lottieanimation1);
		int[] textos = {R.string.miembarazo_tutorial_text_1, R.string.miembarazo_tutorial_text_2, R.string.miembarazo_tutorial_text_3, R.string.miembarazo_tutorial_text_4};
		// Each swipe moves one page from page 0; page p shows text p and animation
		// tut_0(p+1).json, so page 1 loads tut_02.json.
		for (int pagina = 1; pagina < 4; pagina++) {
			deslizar(pager);
			assertEquals(pagina, pager.getCurrentItem());
			assertEquals(activity.getString(textos[pagina]), ((TextView) tutorial.findViewById(R.id.text_tutorial)).getText().toString());
			assertEquals(View.VISIBLE, animacion.getVisibility());
			// The file name sits in a private field of LottieAnimationView and is read by
			// reflection; a non-null composition shows the file was loaded.
			assertEquals("tut_0" + (pagina + 1) + ".json", ReflectionHelpers.getField(animacion, "animationName"));
			assertNotNull(animacion.getComposition());
		}
		TextView entrar = (TextView) tutorial.findViewById(R.id.btn_saltar);
		assertEquals(activity.getString(R.string.miembarazo_tutorial_btn_entrar), entrar.getText().toString());
		App.click(entrar);
		assertTrue(App.seccion(activity) instanceof Fragment_Acceso_Nou);

		// From the access screen's link the tutorial leads back there, whatever profile is stored.
		App.click(App.seccion(activity).getView().findViewById(R.id.btn_tutorial));
		assertTrue(App.seccion(activity) instanceof Fragment_Tutorial);
		// Opened from the access screen the flag is 1, and with it skip goes back to access even
		// after a profile is saved.
		assertEquals(1, activity.getGointToTutorial());
		guardarPerfil(activity);
		App.click(App.seccion(activity).getView().findViewById(R.id.btn_saltar));
		assertTrue(App.seccion(activity) instanceof Fragment_Acceso_Nou);
	}

	@Test
	public void saltarConUnPerfilRegistradoLlevaAMiEmbarazo() {
		MainActivity activity = App.start();
		assertEquals(0, activity.getGointToTutorial());
		guardarPerfil(activity);
		App.click(App.seccion(activity).getView().findViewById(R.id.btn_saltar));
		// From a first start (flag 0) with a saved profile, skip goes to the pregnancy section
		// instead.
		assertTrue(App.seccion(activity) instanceof Fragment_MiEmbarazo);
	}

	/** A signed-in profile stored while the tutorial shows. */
	private static void guardarPerfil(MainActivity activity) {
		// commit writes synchronously, so the profile is in the preferences before the next click
		// reads them.
		activity.getSharedPreferences("MisPreferenciasEmbarazo", Context.MODE_PRIVATE).edit()
				.putString("Perfil", new Gson().toJson(App.perfil("tutorial@correo.es", 140))).commit();
	}

	/** A finger swipe from right to left over part of the pager; the pager settles on the next page. */
	private static void deslizar(ViewPager pager) {
		pager.beginFakeDrag();
		// Six drags of a tenth of the width each move the page 60% to the left, past the midpoint,
		// so the pager settles on the next page rather than snapping back.
		for (int i = 0; i < 6; i++) pager.fakeDragBy(-pager.getWidth() / 10f);
		pager.endFakeDrag();
		// Robolectric does not draw, so the frames that let the pager settle are run here.
		for (int i = 0; i < 40; i++) {
			// 40 steps of 20 ms give 800 ms of scrolling, and the final 300 ms wait lets the
			// screen catch up before the asserts.
			App.espera(20);
			pager.computeScroll();
		}
		App.espera(300);
	}
}
