/*
 * Checks the launch and navigation of MainActivity: a first start with no profile, the menu
 * reaching each section, and the settings button's profile overlay. App.seccion gives the section
 * fragment in the main slot, while the profile screen sits in the separate fragment_registro
 * container above it.
 */
package com.brilazo.heroembarazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brilazo.fragments.Fragment_Consejos;
import com.brilazo.fragments.Fragment_ControlMedico;
import com.brilazo.fragments.Fragment_HeroBaby;
import com.brilazo.fragments.Fragment_MiBebe;
import com.brilazo.fragments.Fragment_MiEmbarazo;
import com.brilazo.fragments.Fragment_NotaLegal;
import com.brilazo.fragments.Fragment_Perfil;
import com.brilazo.fragments.Fragment_Salud;
import com.brilazo.fragments.Fragment_Tutorial;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void primerArranqueCopiaLasBasesYMuestraElTutorial() {
		// With no profile the launch shows the tutorial with getGointToTutorial at 0, and both
		// database files must already exist at their database paths.
		MainActivity activity = App.start();
		assertTrue(App.seccion(activity) instanceof Fragment_Tutorial);
		assertEquals(0, activity.getGointToTutorial());
		assertTrue(new File(activity.getDatabasePath("HeroEmbarazoNova.db").getPath()).exists());
		assertTrue(new File(activity.getDatabasePath("HeroEmbarazo.sqlite").getPath()).exists());
		assertTrue(App.textos(activity.findViewById(R.id.fragment_content)).contains(activity.getString(R.string.miembarazo_tutorial_btn_saltar)));
	}

	@Test
	public void elMenuAbreCadaSeccion() {
		MainActivity activity = App.start(App.perfil("ana@correo.es", 140));
		assertTrue(App.seccion(activity) instanceof Fragment_MiEmbarazo);
		// Entries and expected classes are parallel arrays; the last entry returns to
		// Fragment_MiEmbarazo, the section shown at start.
		int[] entradas = {R.id.btn_controlmedico, R.id.btn_salud, R.id.btn_consejos, R.id.btn_mibebe, R.id.btn_herobaby, R.id.btn_notalegal, R.id.btn_miembarazo};
		Class<?>[] secciones = {Fragment_ControlMedico.class, Fragment_Salud.class, Fragment_Consejos.class, Fragment_MiBebe.class, Fragment_HeroBaby.class, Fragment_NotaLegal.class, Fragment_MiEmbarazo.class};
		for (int i = 0; i < entradas.length; i++) {
			App.menu(activity, entradas[i]);
			assertEquals(secciones[i], App.seccion(activity).getClass());
		}
	}

	@Test
	public void elBotonDeConfiguracionAbreYCierraElPerfil() {
		MainActivity activity = App.start(App.perfil("ana@correo.es", 140));
		App.menu(activity, R.id.btn_salud);
		App.click(App.seccion(activity).getView().findViewById(R.id.btn_config));
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_registro) instanceof Fragment_Perfil);
		App.click(activity.findViewById(R.id.fragment_registro).findViewById(R.id.btnatrasregistro));
		// Closing removes the profile fragment from its container entirely, and the section below
		// is still Salud rather than the start section.
		assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_registro));
		assertTrue(App.seccion(activity) instanceof Fragment_Salud);
	}
}
