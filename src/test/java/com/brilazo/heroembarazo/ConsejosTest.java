/*
 * Robolectric tests that drive the tips section of MainActivity through the App helpers. Each test
 * starts the app with a stored profile due in 140 days and opens the section from the side menu.
 * It then taps rows and buttons and checks both the rows on screen and the records read back
 * through getDatabaseVella. The helpers anade, acepta and sub cover three shared steps: the add
 * popup, confirming the latest alert dialog, and finding the child fragment shown in
 * fragment_subcontent. Assertions come right after App.click or acepta, whose waits let
 * animations, tasks and transactions finish first.
 */
package com.brilazo.heroembarazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brilazo.fragments.Fragment_Consejos_Preparativos;
import com.brilazo.fragments.Fragment_ControlMedico;
import com.brilazo.fragments.Fragment_ControlMedico_Contracciones;
import com.brilazo.pack.Gestion;
import com.brilazo.pack.Preparativo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConsejosTest {

	@Test
	public void preparativosSeMarcanAnadenYBorranEnLaBase() {
		MainActivity activity = App.start(App.perfil("consejos-preparativos@correo.es", 140));
		App.menu(activity, R.id.btn_consejos);
		// An extra 1.5 s beyond the menu click's own wait gives the category list time to be
		// filled before its children are counted.
		App.espera(1500);
		ViewGroup categorias = sub(activity).getView().findViewById(R.id.liniearInflate);
		assertEquals(8, categorias.getChildCount());
		// Tapping the child at index 0 must give the next child, the item list backed by category
		// 1, a nonzero height.
		App.click(categorias.getChildAt(0));
		ViewGroup bolsa = (ViewGroup) categorias.getChildAt(1);
		assertTrue(bolsa.getHeight() > 0);
		// Ticking and unticking a bundled item writes ListaPreparativos.checked.
		App.click(bolsa.getChildAt(0).findViewById(R.id.chechbox));
		assertTrue(activity.getDatabaseVella().getPreparativosPorCategoria(1).get(0).getChecked());
		App.click(bolsa.getChildAt(0).findViewById(R.id.chechbox));
		assertFalse(activity.getDatabaseVella().getPreparativosPorCategoria(1).get(0).getChecked());
		// The last row of the list is the add row, so filas - 1 is its index before anything is
		// added.
		int filas = bolsa.getChildCount();
		anade(activity, bolsa.getChildAt(filas - 1), "Cargador del móvil", R.string.miembarazo_consejos_preparativos_preparativo_noname);
		List<Preparativo> lista = activity.getDatabaseVella().getPreparativosPorCategoria(1);
		Preparativo nuevo = lista.get(lista.size() - 1);
		assertEquals("Cargador del móvil", nuevo.getNombre());
		// The new item takes index filas - 1, ahead of the add row, so the list grows by one; its
		// row shows only its name.
		assertEquals(filas + 1, bolsa.getChildCount());
		View fila = bolsa.getChildAt(filas - 1);
		assertEquals("Cargador del móvil\n", App.textos(fila));
		App.click(fila.findViewById(R.id.chechbox));
		// The added item is the last record of category 1, at index lista.size() - 1.
		assertTrue(activity.getDatabaseVella().getPreparativosPorCategoria(1).get(lista.size() - 1).getChecked());
		// Deleting the added item and a bundled one removes their rows and database rows.
		int primero = lista.get(0).getId();
		App.click(fila.findViewById(R.id.borrar));
		acepta();
		App.click(bolsa.getChildAt(0).findViewById(R.id.borrar));
		acepta();
		// One row was added and two deleted: filas + 1 - 2 = filas - 1 rows remain.
		assertEquals(filas - 1, bolsa.getChildCount());
		for (Preparativo p : activity.getDatabaseVella().getPreparativosPorCategoria(1))
			assertTrue(p.getId() != primero && p.getId() != nuevo.getId());
		assertEquals(lista.size() - 2, activity.getDatabaseVella().getPreparativosPorCategoria(1).size());
	}

	@Test
	public void partoMuestraLosOnceConsejosYLlevaAContraccionesYAPreparativos() {
		MainActivity activity = App.start(App.perfil("consejos-parto@correo.es", 140));
		App.menu(activity, R.id.btn_consejos);
		App.click(App.seccion(activity).getView().findViewById(R.id.btn_parto));
		View v = sub(activity).getView();
		ViewGroup lista = v.findViewById(R.id.layouttoinflate);
		assertEquals(11, lista.getChildCount());
		App.click(lista.getChildAt(10));
		assertEquals(activity.getString(R.string.miembarazo_consejo_parto_11_titulo), ((TextView) v.findViewById(R.id.titdescripcio)).getText().toString());
		// The description is stored as HTML, so the expected text is passed through Html.fromHtml
		// to compare plain text.
		assertEquals(Html.fromHtml(activity.getString(R.string.miembarazo_consejo_parto_11_descripcion)).toString(),
				((TextView) v.findViewById(R.id.textdescripcio)).getText().toString());
		// Tip 11 links nowhere, so its go-to button stays hidden.
		assertEquals(View.GONE, v.findViewById(R.id.btn_ira).getVisibility());
		App.click(v.findViewById(R.id.btnatras));
		assertEquals(View.GONE, v.findViewById(R.id.reldescripcio).getVisibility());
		// Tip 3 (index 2) links to the preparations screen.
		App.click(lista.getChildAt(2));
		TextView irA = v.findViewById(R.id.btn_ira);
		assertEquals(activity.getString(R.string.miembarazo_consejos_preparativos_parto_irapreparativos), irA.getText().toString());
		App.click(irA);
		assertTrue(sub(activity) instanceof Fragment_Consejos_Preparativos);
		App.click(App.seccion(activity).getView().findViewById(R.id.btn_parto));
		// Returning to the birth tab replaces the child fragment, so v is read again before its
		// rows are used.
		v = sub(activity).getView();
		App.click(((ViewGroup) v.findViewById(R.id.layouttoinflate)).getChildAt(0));
		irA = v.findViewById(R.id.btn_ira);
		assertEquals(activity.getString(R.string.miembarazo_consejos_preparativos_parto_iracontracciones), irA.getText().toString());
		// Tip 1 links to contractions, which switches the whole section to Control médico with its
		// contractions sub-screen.
		App.click(irA);
		assertTrue(App.seccion(activity) instanceof Fragment_ControlMedico);
		assertTrue(sub(activity) instanceof Fragment_ControlMedico_Contracciones);
	}

	@Test
	public void primerosDiasMarcaAnadeYBorraGestionesSinQueVuelvanYMuestraLosDosConsejos() {
		MainActivity activity = App.start(App.perfil("consejos-primerosdias@correo.es", 140));
		App.menu(activity, R.id.btn_consejos);
		App.click(App.seccion(activity).getView().findViewById(R.id.btn_primerosdias));
		View v = sub(activity).getView();
		ViewGroup lista = v.findViewById(R.id.layouttoinflate);
		// Seven stored tasks plus the add row at index 7 give eight rows.
		assertEquals(8, lista.getChildCount());
		App.click(lista.getChildAt(0).findViewById(R.id.chechbox));
		assertTrue(activity.getDatabaseVella().getGestiones().get(0).getChecked());
		App.click(lista.getChildAt(0).findViewById(R.id.chechbox));
		assertFalse(activity.getDatabaseVella().getGestiones().get(0).getChecked());
		// The first task is kept before it is deleted, so its title and description can be checked
		// for later.
		Gestion registro = activity.getDatabaseVella().getGestiones().get(0);
		App.click(lista.getChildAt(0));
		assertEquals(registro.getTitulo(), ((TextView) v.findViewById(R.id.titdescripcio)).getText().toString());
		assertEquals(registro.getDescripcion(), ((TextView) v.findViewById(R.id.textdescripcio)).getText().toString());
		App.click(v.findViewById(R.id.btnatras));
		anade(activity, lista.getChildAt(7), "Libro de familia", R.string.miembarazo_consejos_gestiones_noname);
		List<Gestion> gestiones = activity.getDatabaseVella().getGestiones();
		assertEquals("Libro de familia", gestiones.get(gestiones.size() - 1).getTitulo());
		// Seven tasks, one added, plus the add row: nine rows.
		assertEquals(9, lista.getChildCount());
		App.click(lista.getChildAt(0).findViewById(R.id.borrar));
		acepta();
		// 7 + 1 added - 1 deleted = 7 records.
		assertEquals(7, activity.getDatabaseVella().getGestiones().size());
		assertFalse(App.textos(lista).contains(registro.getTitulo()));
		// The tips tab, then back: the deleted item stays gone and the added one stays.
		App.click(v.findViewById(R.id.btn_consejos));
		// The tips tab refills the same layouttoinflate container with exactly two titles.
		assertEquals(activity.getString(R.string.miembarazo_consejo_primerosdias_1_titulo) + "\n"
				+ activity.getString(R.string.miembarazo_consejo_primerosdias_2_titulo) + "\n", App.textos(lista));
		App.click(lista.getChildAt(1));
		assertEquals(Html.fromHtml(activity.getString(R.string.miembarazo_consejo_primerosdias_2_descripcion)).toString(),
				((TextView) v.findViewById(R.id.textdescripcio)).getText().toString());
		App.click(v.findViewById(R.id.btnatras));
		App.click(v.findViewById(R.id.btn_gestiones));
		// Coming back rebuilds the rows from the database: seven tasks and the add row, without
		// the deleted one.
		assertEquals(8, lista.getChildCount());
		assertFalse(App.textos(lista).contains(registro.getTitulo()));
		assertTrue(App.textos(lista).contains("Libro de familia"));
	}

	/** Opens the add popup from its row, tries an empty name (alert), then adds nombre. */
	private static void anade(MainActivity activity, View filaAnadir, String nombre, int alertaSinNombre) {
		// The first add press has no name, so the popup's alert text must match alertaSinNombre;
		// btn_aceptar dismisses it. Once the name is set, a second press closes the popup, so
		// editpreparativo is no longer found.
		App.click(filaAnadir);
		App.click(activity, R.id.btn_addpreparativo);
		assertEquals(activity.getString(alertaSinNombre), ((TextView) activity.findViewById(R.id.textpopup)).getText().toString());
		App.click(activity, R.id.btn_aceptar);
		((EditText) activity.findViewById(R.id.editpreparativo)).setText(nombre);
		App.click(activity, R.id.btn_addpreparativo);
		assertNull(activity.findViewById(R.id.editpreparativo));
	}

	private static void acepta() {
		// The button is pressed directly, not through App.click, so the same 700 ms wait follows
		// it here.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.espera(700);
	}

	private static Fragment sub(MainActivity activity) {
		// The sub-screen is a child of the current section's fragment, not of the activity's
		// fragment manager.
		return App.seccion(activity).getChildFragmentManager().findFragmentById(R.id.fragment_subcontent);
	}
}
