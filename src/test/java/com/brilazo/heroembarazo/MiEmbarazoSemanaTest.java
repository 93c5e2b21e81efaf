/*
 * Drives the week-by-week pregnancy screen through a started MainActivity and checks the texts it
 * shows. Each test builds a profile with App.perfil, starts the activity with it and reads views
 * of the section fragment by id through texto. Clicks on the arrow and tab buttons then change
 * which week and which tab the same view shows. The asserts pin the week number, the "week and
 * days" line, the date range and the per-week string resources, plus the edge cases: week 0, the
 * last week, and a period date the screen cannot use.
 */
package com.brilazo.heroembarazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brilazo.fragments.Fragment_MiEmbarazo_SemanaASemana;
import com.brilazo.fragments.Fragment_Perfil;
import com.brilazo.pack.Perfil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MiEmbarazoSemanaTest {

	/**
	 * Fails with a ClassCastException if the view with that id is not a TextView, and with a
	 * NullPointerException if raiz has no view with that id.
	 */
	private static String texto(View raiz, int id) {
		return ((TextView) raiz.findViewById(id)).getText().toString();
	}

	/** 143 days after the period: SEMANA 20, 3 days into it; the arrows and tabs change the texts. */
	@Test
	public void laSemanaActualSusDiasLasFlechasYLasPestanas() {
		// 143 = 20 × 7 + 3 is where SEMANA 20 and the 3 extra days come from.
		MainActivity activity = App.start(App.perfil("semana@correo.es", 137));
		View v = App.seccion(activity).getView();
		assertEquals("SEMANA 20", texto(v, R.id.numsemana));
		assertEquals("Semana 20 y 3 días", texto(v, R.id.textoquedan));
		// The current week began 3 days ago, so the range must open on that day, written as the
		// day number, " de " and the full Spanish month name; the day is not zero-padded because
		// Calendar.get returns a plain int.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -3);
		SimpleDateFormat mes = new SimpleDateFormat("MMMM", new Locale("es", "ES"));
		String inicio = c.get(Calendar.DAY_OF_MONTH) + " de " + mes.format(c.getTime());
		assertTrue(texto(v, R.id.semanaperiodo).startsWith(inicio + " - "));
		// Content strings run one ahead of the shown number: SEMANA 20 shows the semana_21
		// resources, and SEMANA 19 later shows semana_20.
		assertEquals(activity.getString(R.string.semana_21_peso), texto(v, R.id.textpeso));
		assertEquals(activity.getString(R.string.miembarazo_miembarazo_tamanotalones), texto(v, R.id.tipotamano));
		// Before any tab is chosen the content area shows the baby text; btn_tuparto switches it
		// to the body text and btn_consejos to the advice text.
		assertEquals(activity.getString(R.string.semana_21_tubebe), texto(v, R.id.text_content));
		App.click(v.findViewById(R.id.btn_tuparto));
		assertEquals(activity.getString(R.string.semana_21_tucuerpo), texto(v, R.id.text_content));
		App.click(v.findViewById(R.id.btn_consejos));
		assertEquals(activity.getString(R.string.semana_21_consejos), texto(v, R.id.text_content));

		// The chosen tab survives a week change: after moving to SEMANA 21 the content is still
		// the advice text, now from semana_22.
		App.click(v.findViewById(R.id.btnNextWeek));
		assertEquals("SEMANA 21", texto(v, R.id.numsemana));
		// The "week and days" line belongs only to the current week, so it is hidden while another
		// week is shown and is visible again on returning to SEMANA 20.
		assertEquals(View.INVISIBLE, v.findViewById(R.id.textoquedan).getVisibility());
		assertEquals(activity.getString(R.string.semana_22_peso), texto(v, R.id.textpeso));
		assertEquals(activity.getString(R.string.semana_22_consejos), texto(v, R.id.text_content));
		// Two steps back from 21 land on 19, so each arrow moves exactly one week.
		App.click(v.findViewById(R.id.btnPreviosWeek));
		App.click(v.findViewById(R.id.btnPreviosWeek));
		assertEquals("SEMANA 19", texto(v, R.id.numsemana));
		assertEquals(activity.getString(R.string.semana_20_tama), texto(v, R.id.texttamano));
		assertEquals(activity.getString(R.string.miembarazo_miembarazo_tamanotrasero), texto(v, R.id.tipotamano));
		App.click(v.findViewById(R.id.btnNextWeek));
		assertEquals("Semana 20 y 3 días", texto(v, R.id.textoquedan));
		assertEquals(View.VISIBLE, v.findViewById(R.id.textoquedan).getVisibility());
	}

	/** Hands, feet and size open the activity's popup on their card, the cross closes it; week 0 has none. */
	@Test
	public void elDetalleDeManosPiesYTamanoYLaSemanaCero() {
		// Here the texts show 8 days since the period: 8 = 7 + 1, so SEMANA 1 and "1 día" in the
		// singular.
		MainActivity activity = App.start(App.perfil("detalle@correo.es", 272));
		View v = App.seccion(activity).getView();
		assertEquals("SEMANA 1", texto(v, R.id.numsemana));
		assertEquals("Semana 1 y 1 día", texto(v, R.id.textoquedan));
		// The popup and its pager live in the activity layout, not in the section view, so they
		// are looked up on the activity and reused after each close.
		View popup = activity.findViewById(R.id.popupdetalle);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.info_pager);
		App.click(v.findViewById(R.id.btn_pies));
		assertEquals(View.VISIBLE, popup.getVisibility());
		// The pager holds three pages and each button opens it at its own page: feet at page 1,
		// size at page 2.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertTrue(App.textos(pager).contains(activity.getString(R.string.miembarazo_semana1_8_pies)));
		App.click(activity, R.id.closepopup);
		assertEquals(View.INVISIBLE, popup.getVisibility());
		App.click(v.findViewById(R.id.btn_tamano));
		assertEquals(2, pager.getCurrentItem());
		assertTrue(App.textos(pager).contains(activity.getString(R.string.miembarazo_semana1_tamano)));
		App.click(activity, R.id.closepopup);

		// Week 0 is the lower end: the back arrow hides so no lower week can be reached, the
		// extra-info buttons hide, and the popup pager has no pages.
		App.click(v.findViewById(R.id.btnPreviosWeek));
		assertEquals("SEMANA 0", texto(v, R.id.numsemana));
		assertEquals(View.INVISIBLE, v.findViewById(R.id.btnPreviosWeek).getVisibility());
		assertEquals(View.INVISIBLE, v.findViewById(R.id.relselectinfoextra).getVisibility());
		assertEquals(0, pager.getAdapter().getCount());
	}

	/** A period more than a year ago is past the pregnancy: the week stays at its last, SEMANA 39. */
	@Test
	public void unPeriodoDeHaceMasDeUnAnoQuedaEnLaUltimaSemana() {
		// SEMANA 39 shows that a week count past the end is clamped to the last week instead of
		// growing.
		MainActivity activity = App.start(App.perfil("anterior@correo.es", -120));
		assertEquals("SEMANA 39", texto(App.seccion(activity).getView(), R.id.numsemana));
	}

	/**
	 * The week fragment still loads in its slot, while the profile screen opens in the separate
	 * registration container.
	 */
	@Test
	public void unaFechaDePeriodoIlegibleLlevaAlPerfil() {
		Perfil perfil = App.perfil("ilegible@correo.es", 137);
		// Replaces only the period date; the rest of the profile is the kind that worked in the
		// first test.
		perfil.setFechaPeriodo("12/05/2026");
		MainActivity activity = App.start(perfil);
		assertTrue(App.seccion(activity).getChildFragmentManager().findFragmentById(R.id.fragment_subcontent) instanceof Fragment_MiEmbarazo_SemanaASemana);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_registro) instanceof Fragment_Perfil);
	}
}
