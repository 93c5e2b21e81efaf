package com.brilazo.heroembarazo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brilazo.db.DatabaseNova;
import com.brilazo.db.DatabaseVella;
import com.brilazo.fragments.Fragment_Consejos;
import com.brilazo.fragments.Fragment_ControlMedico;
import com.brilazo.fragments.Fragment_HeroBaby;
import com.brilazo.fragments.Fragment_MiBebe;
import com.brilazo.fragments.Fragment_MiEmbarazo;
import com.brilazo.fragments.Fragment_NotaLegal;
import com.brilazo.fragments.Fragment_Perfil;
import com.brilazo.fragments.Fragment_Salud;
import com.brilazo.fragments.Fragment_Tutorial;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.Perfil;

/**
 * The only activity. It owns the side menu, the two databases and the state the screens share, and
 * shows the first screen once both databases are ready.
 */
public class MainActivity extends AppCompatActivity {

	AppUtils appUtils;
	DatabaseNova databaseNova;
	DatabaseVella databaseVella;
	ControllerMenu controllerMenu = new ControllerMenu();

	boolean novaLista, vellaLista, iniciada;
	int numFragment, gointToTutorial, elementMiTripita;
	boolean goToContracciones, frontCamera, loadingPreparativosMenu, registroFromTripita, comparteFacebook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		appUtils = new AppUtils(this);
		databaseVella = new DatabaseVella(this);
		databaseNova = new DatabaseNova(this);

		// The menu reads its width and the logo's height, so it starts after the first layout pass.
		final RelativeLayout relTotalApp = (RelativeLayout) findViewById(R.id.reltotalapp);
		relTotalApp.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				relTotalApp.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				controllerMenu.init(MainActivity.this, relTotalApp);
			}
		});
		setVisibilityBarraButtons();
		registrarNotificacion(getIntent());

		iniciada = savedInstanceState != null;
		vellaLista = databaseVella.comprovarBasedeDades(new DatabaseVella.onEndCopyDatabaseVella() {
			@Override
			public void onCopyDatabaseEnd() {
				vellaLista = true;
				iniciar();
			}
		});
		novaLista = databaseNova.comprovarBasedeDades(new DatabaseNova.onEndCopyDatabaseNova() {
			@Override
			public void onCopyDatabaseEnd() {
				novaLista = true;
				iniciar();
			}
		});
		iniciar();
	}

	/** The first screen: Mi embarazo for a signed-in profile, the tutorial for anyone else. */
	private void iniciar() {
		if (iniciada || !novaLista || !vellaLista) return;
		iniciada = true;
		Fragment primer;
		if (isRegistrada()) {
			appUtils.getSharedPreferences().edit().putBoolean("GoSemana", false).commit();
			primer = new Fragment_MiEmbarazo();
		} else {
			gointToTutorial = 0;
			primer = new Fragment_Tutorial();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, primer).commit();
	}

	private boolean isRegistrada() {
		Perfil perfil = appUtils.getPerfil();
		return perfil != null && !perfil.isPregenerated() && !TextUtils.isEmpty(perfil.getPassword());
	}

	/** A tap on a weekly notification while the app runs opens the week by week screen. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		registrarNotificacion(intent);
		SharedPreferences prefs = appUtils.getSharedPreferences();
		if (iniciada && prefs.getBoolean("GoSemana", false) && isRegistrada()) {
			prefs.edit().putBoolean("GoSemana", false).commit();
			abrirMiEmbarazo();
		}
	}

	/** Opens Mi embarazo through the menu when another entry is selected, so that its selection follows. */
	public void abrirMiEmbarazo() {
		if (controllerMenu.selectedMenu != 1) controllerMenu.setMenuMiembarazo();
		else getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new Fragment_MiEmbarazo()).commit();
	}

	private void registrarNotificacion(Intent intent) {
		if (intent != null && intent.getBooleanExtra("RegisterNotificationEvent", false))
			trackEventAppsCategoria("Notificaciones", "Abrir notificación semanal", "Abrir notificación semanal");
	}

	/**
	 * Opens the profile panel over the content, or closes it and, when a section asked for it through
	 * "reloadFragment" and "fragmentToReloat", reloads that section with the new profile.
	 */
	public void openCloseRegistro(boolean open, Fragment fragment) {
		if (open) {
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_registro, new Fragment_Perfil()).commit();
			return;
		}
		if (fragment != null) getSupportFragmentManager().beginTransaction().remove(fragment).commit();
		SharedPreferences prefs = appUtils.getSharedPreferences();
		if (prefs.getBoolean("reloadFragment", false)) {
			Fragment seccion = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
			switch (prefs.getInt("fragmentToReloat", 0)) {
			case 4: if (seccion instanceof Fragment_MiEmbarazo) ((Fragment_MiEmbarazo) seccion).reloadPerfilAnContent(); break;
			case 11: if (seccion instanceof Fragment_ControlMedico) ((Fragment_ControlMedico) seccion).reloadPerfilAnContent(); break;
			case 16: if (seccion instanceof Fragment_Salud) ((Fragment_Salud) seccion).reloadPerfilAnContent(); break;
			case 18: if (seccion instanceof Fragment_Consejos) ((Fragment_Consejos) seccion).reloadPerfilAnContent(); break;
			case 24: if (seccion instanceof Fragment_MiBebe) ((Fragment_MiBebe) seccion).reloadPerfilAnContent(); break;
			case 27: if (seccion instanceof Fragment_HeroBaby) ((Fragment_HeroBaby) seccion).reloadPerfilAnContent(); break;
			case 37: if (seccion instanceof Fragment_NotaLegal) ((Fragment_NotaLegal) seccion).reloadPerfilAnContent(); break;
			}
			prefs.edit().putBoolean("reloadFragment", false).commit();
		}
	}

	/** Hides the system navigation bar again (keyboards, dialogs and pickers bring it back). */
	@SuppressWarnings("deprecation")
	public void setVisibilityBarraButtons() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/** Analytics are not sent anywhere: pages and events are only logged. */
	public void trackPage(String pagina) {
		Log.i("Analytics", "page: " + pagina);
	}

	public void trackEventAppsCategoria(String categoria, String accion, String etiqueta) {
		Log.i("Analytics", "event: " + categoria + " / " + accion + " / " + etiqueta);
	}

	public AppUtils getAppUtils() {
		return appUtils;
	}

	public DatabaseNova getDatabaseNova() {
		return databaseNova;
	}

	public DatabaseVella getDatabaseVella() {
		return databaseVella;
	}

	public ControllerMenu getControllerMenu() {
		return controllerMenu;
	}

	public void setNumFragment(int numFragment) {
		this.numFragment = numFragment;
	}

	public int getNumFragment() {
		return numFragment;
	}

	public void setGointToTutorial(int gointToTutorial) {
		this.gointToTutorial = gointToTutorial;
	}

	public int getGointToTutorial() {
		return gointToTutorial;
	}

	public void goToContracciones(boolean goToContracciones) {
		this.goToContracciones = goToContracciones;
	}

	public boolean isGoToContracciones() {
		return goToContracciones;
	}

	public void setFrontCamera(boolean frontCamera) {
		this.frontCamera = frontCamera;
	}

	public boolean isFrontCamera() {
		return frontCamera;
	}

	public void setElementMiTripita(int elementMiTripita) {
		this.elementMiTripita = elementMiTripita;
	}

	public int getElementMiTripita() {
		return elementMiTripita;
	}

	public void setLoadingPreparativosMenu(boolean loadingPreparativosMenu) {
		this.loadingPreparativosMenu = loadingPreparativosMenu;
	}

	public boolean isLoadingPreparativosMenu() {
		return loadingPreparativosMenu;
	}

	public void setRegistroFromTripita(boolean registroFromTripita) {
		this.registroFromTripita = registroFromTripita;
	}

	/** No Facebook sharing is offered; the flag is kept for the screens that switch it off. */
	public void comparteFacebook(boolean comparteFacebook) {
		this.comparteFacebook = comparteFacebook;
	}
}
