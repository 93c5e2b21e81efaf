/*
 * Checks the health section's food and exercise subscreens, both reached through the menu. Both
 * are built as three trimester tabs over a list that is refilled on each tab, with a detail panel
 * opened from a list item and closed by the back button. The food test checks list sizes, the HTML
 * intro text and that the sliding bar follows the chosen tab; the exercise test checks the lists,
 * the detail text and the images.
 */
package com.brilazo.heroembarazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brilazo.fragments.Fragment_Salud_Ejercicios;
import com.brilazo.pack.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaludTest {

	@Test
	public void alimentacionMuestraCadaTrimestreConSuBarraYSusDetalles() {
		MainActivity activity = App.start(App.perfil("salud-alimentacion@correo.es", 140));
		App.menu(activity, R.id.btn_salud);
		View v = sub(activity).getView();
		ViewGroup lista = v.findViewById(R.id.layouttoinflate);
		View barra = v.findViewById(R.id.barraselected);
		// The first trimester is shown on entry, with 5 items.
		assertEquals(5, lista.getChildCount());
		// Tabs 1 → 2 → 3 → 1: each lists its items, takes a third of the screen (odd pixels aside) and has the bar under it.
		int[] tabs = {R.id.btn_segon, R.id.btn_tercer, R.id.btn_primer};
		int[] items = {5, 3, 5};
		int[] intros = {R.string.miembarazo_salud_alimentacion_2dotrimestre_text, R.string.miembarazo_salud_alimentacion_3ertrimestre_text,
				R.string.miembarazo_salud_alimentacion_1ertrimestre_text};
		// tabs, items and intros are parallel arrays indexed together; the loop ends on the first
		// tab, so the item clicked afterwards is a first-trimester one.
		for (int i = 0; i < 3; i++) {
			View tab = v.findViewById(tabs[i]);
			App.click(tab);
			assertEquals(items[i], lista.getChildCount());
			// Intros are stored as HTML, so the expected value goes through Html.fromHtml and both
			// sides are compared as plain text.
			assertEquals(Html.fromHtml(activity.getString(intros[i])).toString(), ((TextView) v.findViewById(R.id.texttit)).getText().toString());
			// A third of AppUtils.screenWidth with a 2-pixel tolerance for integer division: 1081
			// / 3 gives 360 and leaves one pixel over.
			assertEquals(AppUtils.screenWidth / 3, tab.getWidth(), 2);
			assertEquals(tab.getWidth(), barra.getWidth(), 2);
			// The bar moves by translationX, not by layout, so its on-screen left is getLeft plus
			// the translation.
			assertEquals(tab.getLeft(), barra.getLeft() + barra.getTranslationX(), 2);
		}
		App.click(lista.getChildAt(0));
		assertEquals(View.VISIBLE, v.findViewById(R.id.reldescripcio).getVisibility());
		assertEquals(activity.getString(R.string.miembarazo_salud_alimentacion_1ertrimestre_detalle_1_titulo),
				((TextView) v.findViewById(R.id.titdescripcio)).getText().toString());
		assertEquals(Html.fromHtml(activity.getString(R.string.miembarazo_salud_alimentacion_1ertrimestre_detalle_1_descripcion)).toString(),
				((TextView) v.findViewById(R.id.textdescripcio)).getText().toString());
		App.click(v.findViewById(R.id.btnatras));
		// Back hides the panel as GONE, not INVISIBLE.
		assertEquals(View.GONE, v.findViewById(R.id.reldescripcio).getVisibility());
	}

	@Test
	public void ejerciciosListaCategoriasYEjerciciosDeLaBaseYAbrenSuDetalle() {
		MainActivity activity = App.start(App.perfil("salud-ejercicios@correo.es", 140));
		App.menu(activity, R.id.btn_salud);
		App.click(App.seccion(activity).getView().findViewById(R.id.btn_ejercicios));
		assertTrue(sub(activity) instanceof Fragment_Salud_Ejercicios);
		View v = sub(activity).getView();
		ViewGroup lista = v.findViewById(R.id.layouttoinflate);
		// The first trimester lists a title, a description and one line per exercise, in that
		// order.
		assertEquals("Primer trimestre\nEjercicios suaves para mantenerte activa.\nCaminar\nRespiración abdominal\n", App.textos(lista));
		App.click(v.findViewById(R.id.btn_tercer));
		assertEquals("Tercer trimestre\nEjercicios para preparar el parto.\nBalanceo en pelota\nSentadilla con apoyo\n", App.textos(lista));
		App.click(v.findViewById(R.id.btn_primer));
		// Child 1 is Caminar, the first exercise listed.
		App.click(lista.getChildAt(1));
		View detalle = v.findViewById(R.id.reldescripcio);
		assertEquals(View.VISIBLE, detalle.getVisibility());
		assertEquals("Caminar", ((TextView) v.findViewById(R.id.titdescripcio)).getText().toString());
		String texto = ((TextView) v.findViewById(R.id.textdescripcio)).getText().toString();
		// (?s) lets .* cross the line breaks in the steps, \s+ accepts any spacing between
		// headings and their text, and the text is passed as the message so a mismatch prints it.
		assertTrue(texto, texto.matches("(?s)Beneficios\\s+Mejora la circulación y el ánimo\\.\\s+Paso a paso\\s+Camina a paso ligero.*Frecuencia\\s+30 minutos al día\\."));
		ViewGroup imagenes = v.findViewById(R.id.layoutimagenes);
		assertEquals(2, imagenes.getChildCount());
		// getCreatedFromResId gives the drawable resource each image came from, so the two images
		// are checked in order.
		assertEquals(R.drawable.ejercicios_1_1, shadowOf(((ImageView) imagenes.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ejercicios_1_2, shadowOf(((ImageView) imagenes.getChildAt(1)).getDrawable()).getCreatedFromResId());
		App.click(v.findViewById(R.id.btnatras));
		assertEquals(View.GONE, detalle.getVisibility());
	}

	private static Fragment sub(MainActivity activity) {
		return App.seccion(activity).getChildFragmentManager().findFragmentById(R.id.fragment_subcontent);
	}
}
