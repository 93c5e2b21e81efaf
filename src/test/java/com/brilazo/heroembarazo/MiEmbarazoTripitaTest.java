/*
 * Exercises the photo section reached through btn_mitripita. It covers adding a photo from the
 * picker or from the in-app camera, framing it, labelling it with a week, sharing, exporting and
 * deleting it, and the notice shown to a profile with no e-mail. The helpers tie the UI to
 * storage: hijo returns whichever child fragment fills the section's subcontent slot, guardadas
 * decodes the photo list saved as JSON in shared preferences, and celdas collects the grid cells
 * that hold a photo. Permission requests and dialogs are answered through helpers of
 * MiEmbarazoDiarioTest. A camera shadow makes Camera.open depend on the CAMERA permission.
 */
package com.brilazo.heroembarazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brilazo.fragments.Fragment_MiEmbarazo_Mitripita_Fotos;
import com.brilazo.fragments.Fragment_MiEmbarazo_Mitripita_Fotos_Marcos;
import com.brilazo.fragments.Fragment_MiEmbarazo_Mitripita_Fotos_MakeFotoNew2;
import com.brilazo.fragments.Fragment_MiEmbarazo_Mitripita_Premium;
import com.brilazo.fragments.Fragment_Perfil;
import com.brilazo.pack.MiTripitaElement;
import com.google.gson.Gson;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class MiEmbarazoTripitaTest {

	/**
	 * 140 gives week 20, the week a new photo is stored with, as the asserts on getSemana show.
	 */
	private static MainActivity tripita(String email) {
		MainActivity activity = App.start(App.perfil(email, 140));
		App.click(App.seccion(activity).getView().findViewById(R.id.btn_mitripita));
		return activity;
	}

	/**
	 * The fragment in this slot changes with navigation, so callers look it up again after every
	 * click instead of keeping a reference.
	 */
	private static Fragment hijo(MainActivity activity) {
		return App.seccion(activity).getChildFragmentManager().findFragmentById(R.id.fragment_subcontent);
	}

	private static MiTripitaElement[] guardadas(MainActivity activity) {
		// With nothing saved, the default "[]" decodes to an empty array, so a fresh profile gives
		// length 0 rather than null.
		return new Gson().fromJson(activity.getAppUtils().getSharedPreferences().getString("MiTripitaItems", "[]"), MiTripitaElement[].class);
	}

	/** The photo cells the grid shows (the header row has none). */
	private static java.util.List<View> celdas(MainActivity activity) {
		GridView grid = (GridView) hijo(activity).getView().findViewById(R.id.gridviewFotos);
		java.util.List<View> celdas = new java.util.ArrayList<View>();
		// Only children holding an R.id.foto view count, which drops the header row; a GridView's
		// children are only the cells currently laid out.
		for (int i = 0; i < grid.getChildCount(); i++) if (grid.getChildAt(i).findViewById(R.id.foto) != null) celdas.add(grid.getChildAt(i));
		return celdas;
	}

	/** Adds a photo, opens it, frames and labels it, shares and exports it, then deletes it. */
	@Test
	public void anadirEnmarcarCompartirExportarYBorrarUnaFoto() throws Exception {
		MainActivity activity = tripita("tripita@correo.es");
		// Granted before the photo button is pressed, so this test never meets the denial path
		// that the camera test checks.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		App.click(hijo(activity).getView().findViewById(R.id.btn_foto));
		// The picker's answer carries a 300 × 400 bitmap under the "data" extra; the asserts then
		// require it to be written to an existing file and listed as one photo of week 20.
		MiEmbarazoDiarioTest.respondeSelector(activity, new Intent().putExtra("data", Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)));
		MiTripitaElement[] fotos = guardadas(activity);
		assertEquals(1, fotos.length);
		assertEquals(20, fotos[0].getSemana());
		assertTrue(new File(fotos[0].getRecurso()).exists());
		assertEquals(1, celdas(activity).size());
		// Opening a cell swaps the grid for the frame editor in the same slot, so the view is
		// fetched again through hijo.
		App.click(celdas(activity).get(0));

		View v = hijo(activity).getView();
		assertTrue(hijo(activity) instanceof Fragment_MiEmbarazo_Mitripita_Fotos_Marcos);
		// The frame overlay starts hidden; marco6 and then marco1 leave it hidden, marco3 shows
		// it, and marco3 is later stored as frame type 2.
		assertEquals(View.INVISIBLE, v.findViewById(R.id.marco).getVisibility());
		App.click(v.findViewById(R.id.marco6));
		App.click(v.findViewById(R.id.marco1));
		assertEquals(View.INVISIBLE, v.findViewById(R.id.marco).getVisibility());
		App.click(v.findViewById(R.id.marco3));
		assertEquals(View.VISIBLE, v.findViewById(R.id.marco).getVisibility());
		App.click(v.findViewById(R.id.textselectsemana));
		// Item 12 of the week list gives the label for week 12, so list positions match week
		// numbers; the wait lets the label update before it is read.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(12);
		App.espera(300);
		String semana12 = activity.getString(R.string.miembarazo_miembarazo_mittripitasemana) + " 12";
		assertEquals(semana12, ((TextView) v.findViewById(R.id.textetiquetamarco)).getText().toString());

		App.click(v.findViewById(R.id.relcompartir));
		// Sharing starts a chooser, and the send intent travels inside it as EXTRA_INTENT; its
		// stream must use the content scheme.
		Intent compartir = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, compartir.getAction());
		assertEquals("content", ((Uri) compartir.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

		App.click(v.findViewById(R.id.exportar));
		// The first export is denied and shows the not-accepted alert, which must be dismissed
		// before the second try is granted and gets the saved message.
		MiEmbarazoDiarioTest.respondePermiso(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
		assertEquals(activity.getString(R.string.general_permisos_noaceptados), MiEmbarazoDiarioTest.alerta(activity));
		App.click(activity, R.id.btn_aceptar);
		App.click(v.findViewById(R.id.exportar));
		MiEmbarazoDiarioTest.respondePermiso(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		assertEquals(activity.getString(R.string.miembarazo_miembarazo_mitripita_fotoguardada), MiEmbarazoDiarioTest.alerta(activity));
		App.click(activity, R.id.btn_aceptar);
		// A gallery folder that cannot be made is no saved photo.
		File carpeta = new File(Environment.getExternalStorageDirectory(), "MiEmbarazo");
		// listFiles is not null here because the export just made the folder; it is emptied first
		// since File.delete removes only empty directories, and then a plain file takes its name.
		for (File f : carpeta.listFiles()) f.delete();
		assertTrue(carpeta.delete() && carpeta.createNewFile());
		App.click(v.findViewById(R.id.exportar));
		// alerta gives null: when the folder cannot be made, export shows neither the saved
		// message nor any other alert.
		assertNull(MiEmbarazoDiarioTest.alerta(activity));

		App.click(v.findViewById(R.id.btnatras));
		assertTrue(hijo(activity) instanceof Fragment_MiEmbarazo_Mitripita_Fotos);
		// After leaving the editor, the stored entry holds frame type 2 and week 12, read from the
		// saved JSON rather than from the UI.
		fotos = guardadas(activity);
		assertEquals(2, fotos[0].getTipoMarco());
		assertEquals(12, fotos[0].getSemana());

		App.click(celdas(activity).get(0));
		assertEquals(semana12, ((TextView) hijo(activity).getView().findViewById(R.id.textselectsemana)).getText().toString());
		// Deleting asks for confirmation; the positive button removes the entry, its cell and its
		// image file, and returns to the grid.
		App.click(hijo(activity).getView().findViewById(R.id.releliminar));
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		App.click(dialogo.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(hijo(activity) instanceof Fragment_MiEmbarazo_Mitripita_Fotos);
		assertEquals(0, guardadas(activity).length);
		assertEquals(0, celdas(activity).size());
		// fotos still holds the array read before the delete, so its path names the file that must
		// now be gone.
		assertFalse(new File(fotos[0].getRecurso()).exists());
	}

	/** A camera that, as a phone's, refuses to open without the CAMERA permission. */
	@Implements(Camera.class)
	public static class CamaraConPermiso extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			// Raises the error a device's camera service gives without the permission, so opening
			// the camera before the grant fails in these tests.
			if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) throw new RuntimeException("Fail to connect to camera service");
			return ShadowCamera.open();
		}
	}

	/** The camera button asks for the camera, then opens the in-app camera; its shot is saved and the grid comes back. */
	@Test
	@Config(shadows = CamaraConPermiso.class)
	public void laCamaraPropiaHaceUnaFotoQueLlegaALaRejilla() {
		MainActivity activity = tripita("camara@correo.es");
		App.click(hijo(activity).getView().findViewById(R.id.btn_camara));
		// Denied: the not-accepted alert shows and, once it is dismissed, the grid stays in the
		// slot.
		MiEmbarazoDiarioTest.respondePermiso(activity, Manifest.permission.CAMERA, false);
		assertEquals(activity.getString(R.string.general_permisos_noaceptados), MiEmbarazoDiarioTest.alerta(activity));
		App.click(activity, R.id.btn_aceptar);
		assertTrue(hijo(activity) instanceof Fragment_MiEmbarazo_Mitripita_Fotos);
		App.click(hijo(activity).getView().findViewById(R.id.btn_camara));
		MiEmbarazoDiarioTest.respondePermiso(activity, Manifest.permission.CAMERA, true);
		// Granted: the in-app camera fragment replaces the grid; its shutter saves a week-20 photo
		// file and returns to the grid.
		assertTrue(hijo(activity) instanceof Fragment_MiEmbarazo_Mitripita_Fotos_MakeFotoNew2);
		App.click(hijo(activity).getView().findViewById(R.id.btn_foto));
		MiTripitaElement[] fotos = guardadas(activity);
		assertEquals(1, fotos.length);
		assertEquals(20, fotos[0].getSemana());
		assertTrue(new File(fotos[0].getRecurso()).exists());
		assertTrue(hijo(activity) instanceof Fragment_MiEmbarazo_Mitripita_Fotos);
		assertEquals(1, celdas(activity).size());
		// Once granted, the camera opens at once; after leaving the app briefly it still takes the shot.
		App.click(hijo(activity).getView().findViewById(R.id.btn_camara));
		// No permission step this time: the camera fragment appears straight after the click.
		assertTrue(hijo(activity) instanceof Fragment_MiEmbarazo_Mitripita_Fotos_MakeFotoNew2);
		// The shot taken after this pause and resume must still add a second entry and return to
		// the grid.
		App.controlador.pause().resume();
		App.espera(300);
		App.click(hijo(activity).getView().findViewById(R.id.btn_foto));
		assertEquals(2, guardadas(activity).length);
		assertTrue(hijo(activity) instanceof Fragment_MiEmbarazo_Mitripita_Fotos);
	}

	@Test
	public void unPerfilSinCorreoVeElAvisoYSuBotonAbreElPerfil() {
		MainActivity activity = tripita("");
		// An empty e-mail gets the premium notice instead of the photo grid.
		assertTrue(hijo(activity) instanceof Fragment_MiEmbarazo_Mitripita_Premium);
		App.click(hijo(activity).getView().findViewById(R.id.btn_registrar));
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_registro) instanceof Fragment_Perfil);
		assertTrue(activity.getAppUtils().getSharedPreferences().getBoolean("reloadFragment", false));
		// The read's default is 0, so 4 must have been written under "fragmentToReloat" when the
		// button opened the profile.
		assertEquals(4, activity.getAppUtils().getSharedPreferences().getInt("fragmentToReloat", 0));
	}
}
