/*
 * Robolectric tests of the Mi bebé tabs: the boy-or-girl calculator, the baby names lists with
 * favourites, and the birth notice form with its shareable cards. abrir starts MainActivity, opens
 * the section and one tab. The tests then drive the date, time and item dialogs directly and read
 * popups from the root layout. List rows are read through the adapter, past its header, and
 * favourites are counted in the SQLite file itself. Birth dates are built from the current year
 * through ANO, so the age arithmetic in the expected results holds in any year the tests run.
 */
package com.brilazo.heroembarazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.brilazo.pack.ElementNombre;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MiBebeTest {

	/**
	 * Read once when the class loads. Tests write birth dates as ANO minus an age so that the age
	 * the calculator derives stays fixed.
	 */
	private static final int ANO = Calendar.getInstance().get(Calendar.YEAR);

	@Test
	public void ninoONinaPrediceConLaTablaChinaYComparteLaImagen() {
		MainActivity activity = abrir(R.id.btn_ninonina, "nino1@correo.es");
		// Nacida en abril de ANO-34: edad 34 + 1 = 35; concepción en marzo: la tabla da 1, niño.
		fecha(activity, R.id.textfechanacimiento, ANO - 34, 3, 10);
		// Months are zero-based as in Calendar: 3 above is April and 2 here is March, and the
		// estimated date falls in the current year.
		fecha(activity, R.id.textfechaestimada, ANO, 2, 5);
		App.click(activity, R.id.btn_calcular);
		App.espera(2600);
		// The result title is read only after App.espera(2600). The btn_compartir inside the
		// reldescripcio result panel then shares an image of it.
		assertEquals(activity.getString(R.string.miembarazo_mibebe_ninonina_felicidadesnino), texto(activity, R.id.titresultat));
		App.click(activity.findViewById(R.id.reldescripcio).findViewById(R.id.btn_compartir));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.brilazo.heroembarazo.embarazo.provider", uri.getAuthority());
		assertTrue(imagen(activity, uri).length() > 0);
		App.click(activity, R.id.btnatras);
		// btnatras empties both date fields, so the next calculation starts from blank.
		assertEquals("", texto(activity, R.id.textfechanacimiento));
		assertEquals("", texto(activity, R.id.textfechaestimada));
	}

	@Test
	public void ninoONinaAvisaDeFechasYSumaDosAnosSiNacioEnEneroOFebrero() {
		MainActivity activity = abrir(R.id.btn_ninonina, "nino2@correo.es");
		App.click(activity, R.id.btn_calcular);
		// With no dates set, the required-fields alert comes first. alerta also removes that
		// popup, so the next alert read is a new one.
		assertEquals(activity.getString(R.string.miembarazo_camposobligatorios), alerta(activity));
		fecha(activity, R.id.textfechanacimiento, ANO - 10, 3, 10);
		// This pair of dates, ten years apart, draws the incorrect-dates alert instead of a
		// result.
		fecha(activity, R.id.textfechaestimada, ANO, 3, 5);
		App.click(activity, R.id.btn_calcular);
		assertEquals(activity.getString(R.string.miembarazo_mibebe_ninonina_fechasincorrectas), alerta(activity));
		// Nacida en febrero de ANO-33: edad 33 + 2 = 35; abril da 0, niña (con +1 sería 34 y niño).
		fecha(activity, R.id.textfechanacimiento, ANO - 33, 1, 10);
		// The estimated date keeps April of ANO from the call before; only the birth date was
		// replaced.
		App.click(activity, R.id.btn_calcular);
		App.espera(2600);
		assertEquals(activity.getString(R.string.miembarazo_mibebe_ninonina_felicidadesnina), texto(activity, R.id.titresultat));
	}

	@Test
	public void nombresFavoritoSeGuardaYSeVeEnRankingYFavoritosDeNinoYNina() {
		MainActivity activity = abrir(R.id.btn_nombres, "nombres1@correo.es");
		ListView ninos = activity.findViewById(R.id.ListNomsNino);
		// Alex is in the boys' list and, further on, in the girls' ranking, so a single favourite
		// must show under both filters.
		assertTrue(nombres(ninos).contains("Alex"));
		corazon(ninos, "Alex");
		// favoritos reads the database file, so this shows the heart wrote a row and did not only
		// change the icon.
		assertEquals(1, favoritos(activity, "Alex"));
		App.click(activity, R.id.btn_top100);
		ListView ranking = activity.findViewById(R.id.ListNomsTop100);
		// The ranking opens unfiltered with Hugo first. The girls filter must then drop Hugo and
		// keep Alex.
		assertEquals("Hugo", nombres(ranking).get(0));
		filtro(ranking, R.id.btn_nina);
		assertTrue(nombres(ranking).contains("Alex") && !nombres(ranking).contains("Hugo"));
		assertTrue(elemento(ranking, "Alex").isFavorito());
		App.click(activity, R.id.btn_favoritos);
		ListView favoritos = activity.findViewById(R.id.ListNomsFavoritos);
		filtro(favoritos, R.id.btn_nina);
		assertEquals("[Alex]", nombres(favoritos).toString());
		filtro(favoritos, R.id.btn_nino);
		assertEquals("[Alex]", nombres(favoritos).toString());
		corazon(favoritos, "Alex");
		// Clearing the heart in the favourites list drops the name from that list and deletes its
		// row, checked next.
		assertEquals("[]", nombres(favoritos).toString());
		assertEquals(0, favoritos(activity, "Alex"));
	}

	@Test
	public void nombresBuscaEnTodasLasListasYLasLetrasSaltan() {
		MainActivity activity = abrir(R.id.btn_nombres, "nombres2@correo.es");
		ListView ninos = activity.findViewById(R.id.ListNomsNino);
		List<String> todos = nombres(ninos);
		String primeroM = null;
		for (String n : todos) if (primeroM == null && n.startsWith("M")) primeroM = n;
		App.click(letra(ninos, "M"));
		// Indexes from nombres skip the header, while getFirstVisiblePosition counts it, hence the
		// +1. The tap must scroll the first M name to the top.
		assertEquals(todos.indexOf(primeroM) + 1, ninos.getFirstVisiblePosition());
		((EditText) ninos.findViewById(R.id.editbuscar)).setText("ma");
		App.espera(300);
		// Each name left must contain "ma" once lower-cased. App.espera(300) comes first so the
		// list is read after the filter ran.
		for (String n : nombres(ninos)) assertTrue(n, n.toLowerCase().contains("ma"));
		assertTrue(nombres(ninos).contains("Manuel"));
		// The letters bar follows the filtered names, so its first letter is now M.
		assertEquals("M", App.textos(ninos.findViewById(R.id.inflatelletres)).substring(0, 1));
		assertFalse(App.textos(ninos).contains("Significado: "));
		// Tapping a row reveals its meaning text, which was absent before.
		App.click(fila(ninos, "Manuel"));
		assertTrue(App.textos(ninos).contains("Significado: "));
		App.click(activity, R.id.btn_nina);
		List<String> ninas = nombres((ListView) activity.findViewById(R.id.ListNomsNina));
		// The search typed in the boys' list still applies after switching to girls: María matches
		// and Lucía does not, until the box is cleared.
		assertTrue(ninas.contains("María") && !ninas.contains("Lucía"));
		((EditText) ((ListView) activity.findViewById(R.id.ListNomsNina)).findViewById(R.id.editbuscar)).setText("");
		App.espera(300);
		assertTrue(nombres((ListView) activity.findViewById(R.id.ListNomsNina)).contains("Lucía"));
	}

	@Test
	public void notificarAgregaBebesPrevisualizaYComparteCadaTarjetaUnaVez() {
		MainActivity activity = abrir(R.id.btn_notificar, "notificar1@correo.es");
		// Camera access is granted beforehand, so the only permission request is the storage one
		// answered below.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		App.click(activity, R.id.btnfoto);
		// A gallery pick that needs storage access, granted: no refusal notice, and the chooser opens again.
		MiEmbarazoDiarioTest.respondeSelector(activity, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		MiEmbarazoDiarioTest.respondePermiso(activity, Manifest.permission.READ_EXTERNAL_STORAGE, true);
		assertNull(alerta(activity));
		// This 400x300 bitmap answers the chooser that reopened after the grant. Clearing the
		// recorded starts afterwards keeps later getNextStartedActivity checks from seeing older
		// intents.
		Intent foto = new Intent().putExtra("data", Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, foto);
		shadowOf(activity).clearNextStartedActivities();
		bebe(activity, "Hugo", 5);
		App.click(activity, R.id.agregar_bebe);
		RecyclerView lista = activity.findViewById(R.id.bebes_list);
		// The 400-pixel-wide photo shows at half that width in the baby's row.
		assertEquals(200, ((ImageView) lista.getChildAt(0).findViewById(R.id.foto)).getDrawable().getIntrinsicWidth());
		// Lucía stays in the form without agregar_bebe, yet the rows and the two shared cards
		// include her, so the preview also takes in the baby being edited.
		bebe(activity, "Lucía", 10);
		App.click(activity, R.id.btn_nina);
		((EditText) activity.findViewById(R.id.editnombremadre)).setText("Ana");
		((EditText) activity.findViewById(R.id.editnombrepadre)).setText("Luis");
		App.click(activity, R.id.btn_previsualizar);
		App.espera(1500);
		String filas = App.textos(lista);
		// Days are written with two digits. The weight and size are the first items of their
		// dialogs, as chosen by bebe.
		assertTrue(filas, filas.contains("Hugo\n05.") && filas.contains("Lucía\n10.") && filas.contains(ANO + " 09:30 · 1.5 kg · 35 cm"));
		String tarjeta = App.textos(activity.findViewById(R.id.pager));
		assertTrue(tarjeta, tarjeta.contains("¡Hugo") && tarjeta.contains("Nació el 5 de ") && tarjeta.contains("Pesó 1.5 kg y midió 35 cm.")
				&& tarjeta.contains("Ana y Luis"));
		// One card is sent per baby.
		assertEquals(2, compartir(activity));
		// Back and a new preview within a second, the first with a share cut short: the pages left capture nothing,
		// the new ones do not share by themselves and share once each.
		App.click(activity, R.id.btnatras);
		// performClick with idleFor of only 400 ms keeps these steps inside the one second
		// described above, so the first preview's timed work is still due when it is left.
		activity.findViewById(R.id.btn_previsualizar).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		activity.findViewById(R.id.reldescripcio).findViewById(R.id.btn_compartir).performClick();
		activity.findViewById(R.id.btnatras).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		App.click(activity, R.id.btn_previsualizar);
		App.espera(1500);
		// Nothing was started while the new pages loaded, so any chooser from here on comes from
		// the explicit share below.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(2, compartir(activity));

		// The Nombres tab and back: the babies and the parents' names are still in the form.
		App.click(activity, R.id.btnatras);
		App.click(activity, R.id.btn_nombres);
		App.click(activity, R.id.btn_notificar);
		lista = activity.findViewById(R.id.bebes_list);
		// The adapter now holds two babies, so the baby taken from the form by the preview stayed
		// in the list after the tab switch.
		assertEquals(2, lista.getAdapter().getItemCount());
		assertEquals("Ana Luis", texto(activity, R.id.editnombremadre) + " " + texto(activity, R.id.editnombrepadre));
		App.click(activity, R.id.btn_previsualizar);
		App.espera(1500);
		assertTrue(App.textos(activity.findViewById(R.id.pager)).contains("Ana y Luis"));
		assertEquals(2, compartir(activity));

		// Four babies, the last page and back to the first: each card is shared once.
		App.click(activity, R.id.btnatras);
		bebe(activity, "Leo", 12);
		App.click(activity, R.id.agregar_bebe);
		bebe(activity, "Alba", 14);
		App.click(activity, R.id.btn_previsualizar);
		App.espera(1500);
		ViewPager2 pager = activity.findViewById(R.id.pager);
		// Pages are visited forward and then back, 1200 ms each, so cards already rendered are met
		// again. The duplicate check in compartir shows each card is still sent only once.
		for (int pagina : new int[] {1, 2, 3, 2, 1, 0}) {
			pager.setCurrentItem(pagina, false);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		}
		assertEquals(4, compartir(activity));
		// Discarding empties the baby list and the parents' names.
		App.click(activity, R.id.btn_descartar);
		assertEquals(0, lista.getAdapter().getItemCount());
		assertEquals("", texto(activity, R.id.editnombremadre));
	}

	@Test
	public void notificarAvisaDeCamposObligatorios() {
		MainActivity activity = abrir(R.id.btn_notificar, "notificar2@correo.es");
		((EditText) activity.findViewById(R.id.editnombrebebe)).setText("Hugo");
		App.click(activity, R.id.agregar_bebe);
		// A baby's name alone is not enough to add the baby; the baby-specific alert is shown.
		assertEquals(activity.getString(R.string.miembarazo_camposobligatorios_bebe), alerta(activity));
		((EditText) activity.findViewById(R.id.editnombremadre)).setText("Ana");
		App.click(activity, R.id.btn_previsualizar);
		// A mother's name with no baby still fails the preview.
		assertEquals(activity.getString(R.string.miembarazo_camposobligatorios), alerta(activity));
		((EditText) activity.findViewById(R.id.editnombremadre)).setText("");
		bebe(activity, "Hugo", 5);
		App.click(activity, R.id.btn_previsualizar);
		// A baby with no mother's name fails with the same general alert.
		assertEquals(activity.getString(R.string.miembarazo_camposobligatorios), alerta(activity));
	}

	/**
	 * Starts the app with a profile for the given email, opens Mi bebé and taps the tab whose id
	 * is pestana.
	 */
	private static MainActivity abrir(int pestana, String email) {
		MainActivity activity = App.start(App.perfil(email, 140));
		App.menu(activity, R.id.btn_mibebe);
		App.click(activity, pestana);
		return activity;
	}

	private static String texto(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The message of the alert on top, which it then closes. */
	private static String alerta(MainActivity activity) {
		// Popups are added as the last child of reltotalapp. If that child has no textpopup, null
		// is returned and nothing is removed, which lets assertNull show that no alert appeared.
		ViewGroup total = activity.findViewById(R.id.reltotalapp);
		View popup = total.getChildAt(total.getChildCount() - 1);
		TextView mensaje = popup.findViewById(R.id.textpopup);
		if (mensaje == null) return null;
		total.removeView(popup);
		return mensaje.getText().toString();
	}

	private static void fecha(MainActivity activity, int campo, int ano, int mes, int dia) {
		App.click(activity, campo);
		// The dialog is found by its fragment tag. onDateSet is called directly rather than
		// through a button tap, and updateDate keeps the picker in step with the values passed.
		DialogFragment dialogo = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker");
		DatePicker picker = ((DatePickerDialog) dialogo.getDialog()).getDatePicker();
		picker.updateDate(ano, mes, dia);
		((DatePickerDialog.OnDateSetListener) dialogo).onDateSet(picker, ano, mes, dia);
		dialogo.dismiss();
		App.espera(100);
	}

	/** Fills the baby form: name, day of this month, 09:30, the first weight and size. */
	private static void bebe(MainActivity activity, String nombre, int dia) {
		((EditText) activity.findViewById(R.id.editnombrebebe)).setText(nombre);
		fecha(activity, R.id.textfecha, ANO, Calendar.getInstance().get(Calendar.MONTH), dia);
		App.click(activity, R.id.texthora);
		// The time dialog is registered under the same datePicker tag as the date dialog.
		DialogFragment dialogo = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker");
		((TimePickerDialog.OnTimeSetListener) dialogo).onTimeSet(new TimePicker(activity), 9, 30);
		dialogo.dismiss();
		App.click(activity, R.id.textpeso);
		// clickOnItem(0) picks the first weight; the same is done below for the size.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		App.click(activity, R.id.texttamano);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		App.espera(100);
	}

	/** Shares the preview and returns how many distinct cards were sent (failing on repeats). */
	private static int compartir(MainActivity activity) {
		// The chooser is read only after App.espera(2500).
		App.click(activity.findViewById(R.id.reldescripcio).findViewById(R.id.btn_compartir));
		App.espera(2500);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// Any repeated Uri makes the set smaller than the list, and the failure message lists the
		// Uris.
		assertEquals(uris.toString(), uris.size(), new HashSet<>(uris).size());
		for (Uri uri : uris) assertTrue(imagen(activity, uri).length() > 0);
		return uris.size();
	}

	/** The file a FileProvider Uri of the app points at (its external files, folder Embarazo). */
	private static File imagen(MainActivity activity, Uri uri) {
		return new File(activity.getExternalFilesDir(null), "Embarazo/" + uri.getLastPathSegment());
	}

	private static List<String> nombres(ListView lista) {
		List<String> nombres = new ArrayList<>();
		// Starts past the header views, so an index in the returned list is lower than its list
		// position by getHeaderViewsCount.
		for (int i = lista.getHeaderViewsCount(); i < lista.getCount(); i++)
			nombres.add(((ElementNombre) lista.getItemAtPosition(i)).getNombre().getNombre());
		return nombres;
	}

	private static ElementNombre elemento(ListView lista, String nombre) {
		// Maps a name back to its list position by adding the header count.
		return (ElementNombre) lista.getItemAtPosition(nombres(lista).indexOf(nombre) + lista.getHeaderViewsCount());
	}

	/** The row view the list's adapter binds for a name. */
	private static View fila(ListView lista, String nombre) {
		// getView with a null convertView builds a new row bound to that name; its click listeners
		// act on that item.
		return lista.getAdapter().getView(nombres(lista).indexOf(nombre) + lista.getHeaderViewsCount(), null, lista);
	}

	private static void corazon(ListView lista, String nombre) {
		App.click(fila(lista, nombre).findViewById(R.id.chechbox));
	}

	/** Taps a gender filter (R.id.btn_todos, btn_nino, btn_nina) in the list's header. */
	private static void filtro(ListView lista, int id) {
		// Adapter position 0 is the header that holds the filters, built fresh on each call.
		App.click(lista.getAdapter().getView(0, null, lista).findViewById(id));
	}

	private static View letra(ListView lista, String letra) {
		// Returns null when no view in the header's letters bar has that text.
		ViewGroup barra = lista.getAdapter().getView(0, null, lista).findViewById(R.id.inflatelletres);
		for (int i = 0; i < barra.getChildCount(); i++)
			if (((TextView) barra.getChildAt(i)).getText().toString().equals(letra)) return barra.getChildAt(i);
		return null;
	}

	private static int favoritos(MainActivity activity, String nombre) {
		// Opens the app's database file read-only and counts the NombresFavoritos rows for the
		// name. It closes the cursor and the database before returning.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("HeroEmbarazo.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM NombresFavoritos WHERE nombre=?", new String[] {nombre});
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}
}
