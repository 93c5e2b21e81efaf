package com.brilazo.heroembarazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brilazo.fragments.Fragment_Tutorial;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void primerArranqueCopiaLasBasesYMuestraElTutorial() {
		MainActivity activity = App.start();
		assertTrue(App.seccion(activity) instanceof Fragment_Tutorial);
		assertEquals(0, activity.getGointToTutorial());
		assertTrue(new File(activity.getDatabasePath("HeroEmbarazoNova.db").getPath()).exists());
		assertTrue(new File(activity.getDatabasePath("HeroEmbarazo.sqlite").getPath()).exists());
		assertTrue(App.textos(activity.findViewById(R.id.fragment_content)).contains(activity.getString(R.string.miembarazo_tutorial_btn_saltar)));
	}
}
