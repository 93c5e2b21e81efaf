/*
 * Robolectric tests of the pregnancy diary and of the photo flow it shares with the bump tab. They
 * cover saving, sharing and deleting entries, exporting them to a PDF sent by mail, and answering
 * the storage permission after a gallery pick. Entries are set up either through the UI or through
 * activity.getDatabaseVella(). They are then checked in the database, the inflated rows and the
 * exported file. MiBebeTest also calls respondeSelector and respondePermiso to answer the photo
 * chooser and the permission request in the same way.
 */
package com.brilazo.heroembarazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brilazo.pack.Diario;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MiEmbarazoDiarioTest {

	private static View diario(MainActivity activity) {
		// Taps the diary tab and returns the section's view, which holds the diary views once the
		// tab is shown.
		App.click(App.seccion(activity).getView().findViewById(R.id.btn_midiario));
		return App.seccion(activity).getView();
	}

	/** Answers the photo chooser the fragment opened (request 203) with this result. */
	static void respondeSelector(MainActivity activity, Intent data) {
		ShadowActivity.IntentForResult pedido = shadowOf(activity).getNextStartedActivityForResult();
		// Only a chooser is accepted, so the helper fails if the tap started anything else.
		assertEquals(Intent.ACTION_CHOOSER, pedido.intent.getAction());
		shadowOf(activity).receiveResult(pedido.intent, Activity.RESULT_OK, data);
		App.espera(300);
	}

	/** Answers the last permission request of the activity. */
	static void respondePermiso(MainActivity activity, String permiso, boolean concedido) {
		ShadowActivity.PermissionsRequest pedido = shadowOf(activity).getLastRequestedPermission();
		assertEquals(permiso, pedido.requestedPermissions[0]);
		// The grant is recorded in the shadow application before the result is dispatched, so a
		// permission check made in the callback already sees it.
		if (concedido) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permiso);
		Intent respuesta = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", pedido.requestedPermissions)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {concedido ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
		// Delivers the answer as a requestPermissions result, with the permission names and their
		// results in the extras, so the activity's permission callback runs.
		shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", pedido.requestCode, Activity.RESULT_OK, respuesta);
		App.espera(300);
	}

	static String alerta(MainActivity activity) {
		View texto = activity.findViewById(R.id.textpopup);
		// Unlike MiBebeTest.alerta, this finds textpopup anywhere and does not remove the popup;
		// tests close it with btn_aceptar.
		return texto == null ? null : ((android.widget.TextView) texto).getText().toString();
	}

	@Test
	public void anadirUnaEntradaConFotoCompartirlaYBorrarla() {
		MainActivity activity = App.start(App.perfil("diario@correo.es", 140));
		View v = diario(activity);
		App.click(v.findViewById(R.id.btn_exportar));
		// Exporting with no entries starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
		App.click(v.findViewById(R.id.btn_guardar));
		assertEquals(activity.getString(R.string.miembarazo_miembarazo_diario_campotexto), alerta(activity));
		App.click(activity, R.id.btn_aceptar);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		((EditText) v.findViewById(R.id.editdiario)).setText("Primera patada");
		App.click(v.findViewById(R.id.btnfoto));
		// The camera answer carries the bitmap in the data extra. While a photo is attached, the
		// photo button is invisible.
		respondeSelector(activity, new Intent().putExtra("data", Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)));
		assertEquals(View.INVISIBLE, v.findViewById(R.id.btnfoto).getVisibility());
		// Discarding drops both the text and the attached photo.
		App.click(v.findViewById(R.id.textdescartar));
		assertEquals("", ((EditText) v.findViewById(R.id.editdiario)).getText().toString());
		assertEquals(View.VISIBLE, v.findViewById(R.id.btnfoto).getVisibility());
		((EditText) v.findViewById(R.id.editdiario)).setText("Primera patada");
		App.click(v.findViewById(R.id.btnfoto));
		respondeSelector(activity, new Intent().putExtra("data", Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)));
		App.click(v.findViewById(R.id.btn_guardar));
		List<Diario> filas = activity.getDatabaseVella().getEntradasDiario();
		assertEquals(1, filas.size());
		assertEquals("Primera patada", filas.get(0).getTexto());
		// getUrlimagen holds a file path, and deleting the entry must remove this file as well.
		File foto = new File(filas.get(0).getUrlimagen());
		assertTrue(foto.exists());
		ViewGroup lista = (ViewGroup) v.findViewById(R.id.layouttoinflate);
		assertEquals(1, lista.getChildCount());
		// A row reads today's date as dd.MM.yyyy, then the text.
		assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()) + " Primera patada\n", App.textos(lista));
		assertEquals("", ((EditText) v.findViewById(R.id.editdiario)).getText().toString());

		App.click(lista.getChildAt(0).findViewById(R.id.btn_compartir));
		Intent selector = shadowOf(activity).getNextStartedActivity();
		Intent compartir = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, compartir.getAction());
		Uri uri = compartir.getParcelableExtra(Intent.EXTRA_STREAM);
		// The photo is shared as a content Uri from the app's FileProvider, not as a file path.
		assertEquals("content", uri.getScheme());
		assertEquals("com.brilazo.heroembarazo.embarazo.provider", uri.getAuthority());

		App.click(lista.getChildAt(0).findViewById(R.id.btn_borrar));
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.miembarazo_miembarazo_diario_borrar), shadowOf(dialogo).getMessage().toString());
		// Confirming must remove the row, the database entry and the photo file, all three checked
		// below.
		App.click(dialogo.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(0, lista.getChildCount());
		assertTrue(activity.getDatabaseVella().getEntradasDiario().isEmpty());
		assertFalse(foto.exists());
	}

	/** An entry saved while a later-dated one exists takes its own id: deleting it leaves the other. */
	@Test
	public void unaEntradaNuevaBorraSuPropiaFila() {
		MainActivity activity = App.start(App.perfil("diario.ids@correo.es", 140));
		Diario posterior = new Diario();
		posterior.setTexto("Más adelante");
		// Dates are stored as yyyyMMddHHmmss, the form the export test shows as 01.03.2026. This
		// one lies after the day the test runs.
		posterior.setFecha("20991231100000");
		activity.getDatabaseVella().anadirEntradaDiario(posterior);
		View v = diario(activity);
		((EditText) v.findViewById(R.id.editdiario)).setText("Hoy");
		// The first row is deleted. The test passes only if that removes the entry just saved and
		// leaves the 2099 entry.
		App.click(v.findViewById(R.id.btn_guardar));
		App.click(((ViewGroup) v.findViewById(R.id.layouttoinflate)).getChildAt(0).findViewById(R.id.btn_borrar));
		App.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		List<Diario> filas = activity.getDatabaseVella().getEntradasDiario();
		assertEquals(1, filas.size());
		assertEquals("Más adelante", filas.get(0).getTexto());
	}

	/** The PDF lists the oldest entry first on every export, and each export opens one mail chooser. */
	@Test
	public void exportarDosVecesMantieneElOrdenYAbreUnSoloCorreo() throws Exception {
		MainActivity activity = App.start(App.perfil("pdf@correo.es", 140));
		// Inserted oldest first; the PDF must keep this order on both exports.
		String[] fechas = {"20260301100000", "20260402100000", "20260503100000"};
		for (int i = 0; i < 3; i++) {
			Diario d = new Diario();
			d.setTexto("Entrada " + i);
			d.setFecha(fechas[i]);
			activity.getDatabaseVella().anadirEntradaDiario(d);
		}
		View v = diario(activity);
		for (int vez = 0; vez < 2; vez++) {
			App.click(v.findViewById(R.id.btn_exportar));
			Intent selector = null;
			// Polls up to 60 times, waiting 500 ms each time, for the export to start its chooser.
			for (int i = 0; i < 60 && (selector = shadowOf(activity).getNextStartedActivity()) == null; i++) App.espera(500);
			App.espera(500);
			assertNotNull(selector);
			// The extra wait and this null check catch a second chooser started by the same
			// export.
			assertNull(shadowOf(activity).getNextStartedActivity());
			Intent correo = selector.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, correo.getAction());
			assertEquals("diario.pdf", ((Uri) correo.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
			// The PDF is read from the MiEmbarazoPDf folder of the external files dir, and the
			// text of all pages is joined before the dates are compared.
			PdfReader pdf = new PdfReader(new File(activity.getExternalFilesDir(null), "MiEmbarazoPDf/diario.pdf").getPath());
			String texto = "";
			for (int p = 1; p <= pdf.getNumberOfPages(); p++) texto += PdfTextExtractor.getTextFromPage(pdf, p);
			pdf.close();
			assertTrue(texto, texto.indexOf("01.03.2026") < texto.indexOf("02.04.2026"));
			assertTrue(texto, texto.indexOf("02.04.2026") < texto.indexOf("03.05.2026"));
			assertTrue(texto.contains("Entrada 0"));
		}
		View primera = ((ViewGroup) v.findViewById(R.id.layouttoinflate)).getChildAt(0);
		// The on-screen list shows the newest entry first. These entries have no image, and their
		// share button is invisible.
		assertEquals("03.05.2026 Entrada 2\n", App.textos(primera));
		assertEquals(View.INVISIBLE, primera.findViewById(R.id.btn_compartir).getVisibility());
	}

	/** A picked photo that needs storage access: a grant goes on to the chooser, a denial shows the notice. */
	@Test
	public void elPermisoDeLecturaConcedidoSigueYDenegadoAvisa() {
		MainActivity activity = App.start(App.perfil("permiso@correo.es", 140));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// The diary and the bump tab run the same flow; only their photo button ids differ.
		for (int tab : new int[] {R.id.btn_midiario, R.id.btn_mitripita}) {
			View v = App.seccion(activity).getView();
			App.click(v.findViewById(tab));
			App.click(v.findViewById(tab == R.id.btn_midiario ? R.id.btnfoto : R.id.btn_foto));
			Intent elegida = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
			respondeSelector(activity, elegida);
			respondePermiso(activity, Manifest.permission.READ_EXTERNAL_STORAGE, true);
			assertNull(alerta(activity));
			// The storage grant from the first pass is revoked, so the next pick asks again.
			shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
			// No tap is needed here: the chooser opened again after the grant, and this answers
			// it.
			respondeSelector(activity, elegida);
			respondePermiso(activity, Manifest.permission.READ_EXTERNAL_STORAGE, false);
			assertEquals(activity.getString(R.string.general_permisos_noaceptados), alerta(activity));
			// Closing the notice keeps it from being read by the next tab's alert check.
			App.click(activity, R.id.btn_aceptar);
		}
	}
}
