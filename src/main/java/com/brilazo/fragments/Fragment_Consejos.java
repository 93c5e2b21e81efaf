/*
 * Shows the tips screen with three header tabs: preparativos 1, parto 2 and primeros días 3. The
 * selected number lives in numFragment. initColorsAndTypes styles the chosen tab and swaps the
 * matching child fragment into fragment_subcontent. The number is saved under "desti" in
 * onSaveInstanceState and restored in onCreateView, defaulting to 1. After the first layout pass
 * the header buttons are resized to a share of the screen width, and the profile photo is loaded
 * from the profile's file path unless the profile is a guest. On view teardown all child fragments
 * are removed.
 */
package com.brilazo.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brilazo.extendedviews.CircularImageView;
import com.brilazo.heroembarazo.MainActivity;
import com.brilazo.heroembarazo.R;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.Perfil;

import java.util.List;

public class Fragment_Consejos extends Fragment {

	MainActivity activity;
	View view;
	
	Perfil perfil;
	
	RelativeLayout relTotal;
	RelativeLayout relheaderbutton;
	
	// Botones secciones
	
	ImageView btn_home;
	ImageView btn_config;
	
	TextView btn_parto;
	TextView btn_preparativos;
	TextView btn_primerosdias;
	
	/**
	 * Makes makeTamanys run once per view creation; it is reset to false in onCreateView before
	 * the listener is added.
	 */
	boolean isVisible = false;
	
	/**
	 * Currently selected tab, 1 to 3; also the value saved and restored under "desti".
	 */
	int numFragment = 1;
	/**
	 * Divisor applied to the screen width when sizing the header buttons.
	 */
	int numButtons = 3;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_consejos, container, false);
		int destino = 1;
		// When the fragment is recreated the last tab is restored; a missing key falls back to tab
		// 1.
		if (savedInstanceState != null) destino = savedInstanceState.getInt("desti", 1);
		activity = (MainActivity)getActivity();
		// 18 is also the value the config button writes as fragmentToReloat.
		activity.setNumFragment(18);
		activity.comparteFacebook(false);
		activity.setVisibilityBarraButtons();
		activity.trackPage("Consejos detalle");
		perfil = activity.getAppUtils().getPerfil();
		
		relTotal = (RelativeLayout)view.findViewById(R.id.relconsejos);
		relheaderbutton = (RelativeLayout)view.findViewById(R.id.relheaderbutton);
		
		// Botón home
		
		btn_home = (ImageView)view.findViewById(R.id.btn_home);
		btn_home.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.getControllerMenu().openCloseMenu(true);
			}
		});
		
		// Botón config
		
		btn_config = (ImageView)view.findViewById(R.id.btn_config);
		btn_config.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Before registration opens, shared preferences record that fragment 18 should be
				// reloaded. commit writes synchronously, so the values are stored before
				// openCloseRegistro runs.
				activity.getAppUtils().getSharedPreferences().edit()
					.putBoolean("reloadFragment", true)
					.putInt("fragmentToReloat", 18).commit();
				activity.openCloseRegistro(true, null);

			}
		});
		
		TextView titulo = (TextView)view.findViewById(R.id.titulo);
		titulo.setTypeface(activity.getAppUtils().getTipoBold());
		
		// Botones parto, preparativos y primeros días
		
		btn_preparativos = (TextView)view.findViewById(R.id.btn_preparativos);
		btn_preparativos.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.setVisibilityBarraButtons();
				// A tap on the tab that is already selected only calls setVisibilityBarraButtons,
				// so the child fragment is not rebuilt.
				if (numFragment != 1) initColorsAndTypes(1);
			}
		});
		btn_parto = (TextView)view.findViewById(R.id.btn_parto);
		btn_parto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.setVisibilityBarraButtons();
				if (numFragment != 2) initColorsAndTypes(2);
			}
		});
		btn_primerosdias = (TextView)view.findViewById(R.id.btn_primerosdias);
		btn_primerosdias.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.setVisibilityBarraButtons();
				if (numFragment != 3) initColorsAndTypes(3);
			}
		});
		
		// ColorsAndTypes
		
		initColorsAndTypes(destino);
		
		// Listener layout
		
		isVisible = false;
		// Sizing waits for the first global layout so that the header views are laid out. The
		// listener removes itself, using the pre-Jelly-Bean method name on older versions.
		relTotal.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				if (!isVisible) {
					isVisible = true;
					makeTamanys();
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) relTotal.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					else relTotal.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});
		
		// Guest profiles, and profiles without an image path, keep the layout's default photo.
		if (!perfil.isInvitada() && !TextUtils.isEmpty(perfil.getRecurso())) setImagePerfil();
		
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Written before super so that the selected tab survives recreation.
		outState.putInt("desti", numFragment);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Mostramos la imagen del perfil
	 */
	private void setImagePerfil() {
		CircularImageView fotobaby = (CircularImageView)view.findViewById(R.id.fotobabyconfig);
		// Decodes the image file at the profile's path at full size.
		Bitmap bitmap = BitmapFactory.decodeFile(perfil.getRecurso());
		fotobaby.setImageBitmap(bitmap);
	}
	
	/**
	 * Volvemos a cargar el contenido y el perfil
	 */
	public void reloadPerfilAnContent() {
		// Refreshes only the profile photo. Guests get the image cleared, and others get the image
		// from their file path when one is set; the tab content is left as it is.
		perfil = activity.getAppUtils().getPerfil();
		if (perfil.isInvitada()) {
			CircularImageView fotobaby = (CircularImageView)view.findViewById(R.id.fotobabyconfig);
			fotobaby.setImageBitmap(null);
		}
		else {
			if (!perfil.isInvitada() && !TextUtils.isEmpty(perfil.getRecurso())) setImagePerfil();
		}
	}
	
	/**
	 * Init types, colours and fragment
	 */
	private void initColorsAndTypes(int destino) {
		// The selected tab gets semi-bold white text on green (139,189,98); the other two get
		// regular grey (130,130,130) text on white. Each case then replaces fragment_subcontent
		// with that tab's child fragment. A value outside 1–3 still updates numFragment but
		// changes nothing on screen.
		numFragment = destino;
		Fragment frag;
		// Types and colours
		switch (numFragment) {
		case 1:
			btn_preparativos.setTypeface(activity.getAppUtils().getTipoSemiBold());
			btn_preparativos.setTextColor(Color.argb(255, 255, 255, 255));
			btn_preparativos.setBackgroundColor(Color.argb(255, 139, 189, 98));
			btn_parto.setTypeface(activity.getAppUtils().getTipoRegular());
			btn_parto.setTextColor(Color.argb(255, 130, 130, 130));
			btn_parto.setBackgroundColor(Color.argb(255, 255, 255, 255));
			btn_primerosdias.setTypeface(activity.getAppUtils().getTipoRegular());
			btn_primerosdias.setTextColor(Color.argb(255, 130, 130, 130));
			btn_primerosdias.setBackgroundColor(Color.argb(255, 255, 255, 255));
			
			frag = new Fragment_Consejos_Preparativos();
			this.getChildFragmentManager().beginTransaction().replace(R.id.fragment_subcontent, frag).commit();
			
			break;
		case 2:
			btn_parto.setTypeface(activity.getAppUtils().getTipoSemiBold());
			btn_parto.setTextColor(Color.argb(255, 255, 255, 255));
			btn_parto.setBackgroundColor(Color.argb(255, 139, 189, 98));
			btn_preparativos.setTypeface(activity.getAppUtils().getTipoRegular());
			btn_preparativos.setTextColor(Color.argb(255, 130, 130, 130));
			btn_preparativos.setBackgroundColor(Color.argb(255, 255, 255, 255));
			btn_primerosdias.setTypeface(activity.getAppUtils().getTipoRegular());
			btn_primerosdias.setTextColor(Color.argb(255, 130, 130, 130));
			btn_primerosdias.setBackgroundColor(Color.argb(255, 255, 255, 255));
			
			frag = new Fragment_Consejos_Parto();
			this.getChildFragmentManager().beginTransaction().replace(R.id.fragment_subcontent, frag).commit();
			
			break;
		case 3:
			btn_primerosdias.setTypeface(activity.getAppUtils().getTipoSemiBold());
			btn_primerosdias.setTextColor(Color.argb(255, 255, 255, 255));
			btn_primerosdias.setBackgroundColor(Color.argb(255, 139, 189, 98));
			btn_preparativos.setTypeface(activity.getAppUtils().getTipoRegular());
			btn_preparativos.setTextColor(Color.argb(255, 130, 130, 130));
			btn_preparativos.setBackgroundColor(Color.argb(255, 255, 255, 255));
			btn_parto.setTypeface(activity.getAppUtils().getTipoRegular());
			btn_parto.setTextColor(Color.argb(255, 130, 130, 130));
			btn_parto.setBackgroundColor(Color.argb(255, 255, 255, 255));
			
			frag = new Fragment_Consejos_PrimerosDias();
			this.getChildFragmentManager().beginTransaction().replace(R.id.fragment_subcontent, frag).commit();
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Buttons header
	 */
	private void makeTamanys() {
		// For example, a screenWidth of 1080 with numButtons 3 gives 360 per button. The loop
		// counts only TextView children and stops after the second, so at most two buttons get
		// this width.
		int anchobuttons = AppUtils.screenWidth/numButtons;
		int x = 0;
		for (int i=0; i<relheaderbutton.getChildCount(); i++) {
			if (relheaderbutton.getChildAt(i) instanceof TextView) {
				TextView boton = (TextView)relheaderbutton.getChildAt(i);
				RelativeLayout.LayoutParams rellp = (RelativeLayout.LayoutParams)boton.getLayoutParams();
				rellp.width = anchobuttons;
				boton.setLayoutParams(rellp);
				x++;
				if (x == 2) break;
			}
		}
	}
	
	/**
	 * Borrar fragments anteriores
	 */
	private void deletePreviousFragments() {
		// Removes every child fragment in one transaction. commitAllowingStateLoss lets this run
		// after the state has been saved without throwing.
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		if (fragments != null && fragments.size() > 0) {
			Fragment fragment = null;
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			for (int i=0; i<fragments.size(); i++) {
				fragment = fragments.get(i);
				ft.remove(fragment);
			}
			ft.commitAllowingStateLoss();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Child fragments are cleared during teardown, then the drawables under the root layout
		// are released.
		deletePreviousFragments();
		if (relTotal != null) AppUtils.unbindDrawables(relTotal);
	}
	
	/**
	 * Switches to tab 1 unconditionally, rebuilding its child fragment even when that tab is
	 * already shown.
	 */
	public void goToPreparativos() {
		initColorsAndTypes(1);
	}
	
}
