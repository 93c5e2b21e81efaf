/*
 * Hosts the baby section: three tab buttons swap one child fragment into fragment_subcontent, and
 * numFragment records which tab is showing. initColorsAndTypes restyles the buttons, closes
 * keyboards in the outgoing child and replaces it, then stores the new tab number; this order
 * matters because closeAllKeyboardsInSubFragments still reads the old number. A one-shot layout
 * listener sizes the tab buttons from the screen width, and the profile photo is loaded from a
 * file path for non-guest profiles. onDestroyView removes all child fragments and unbinds
 * drawables.
 */
package com.brilazo.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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

public class Fragment_MiBebe extends Fragment {
	
	View view;
	MainActivity mainActivity;
	Perfil perfil;
	
	TextView btn_notificar,btn_nombres,btn_ninonina;
	ImageView btn_home,btn_config;
	
	RelativeLayout relTotal,relheaderbutton;
	/**
	 * Guards the layout listener so that makeTamanys runs once, on the first layout.
	 */
	boolean isVisible = false;
	/**
	 * numFragment starts at 1 to match the first tab loaded at the end of onCreateView; numButtons
	 * divides the screen width in makeTamanys.
	 */
	int numFragment = 1, numButtons = 3;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_mibebe, container,false);
	
		mainActivity = ((MainActivity) getActivity());
		mainActivity.setNumFragment(24);
		mainActivity.comparteFacebook(false);
		mainActivity.setVisibilityBarraButtons();
		
        perfil = mainActivity.getAppUtils().getPerfil();
        
        relTotal = (RelativeLayout) view.findViewById(R.id.relmibebe);
        relheaderbutton = (RelativeLayout) view.findViewById(R.id.relheaderbutton);
        
        btn_home = (ImageView) view.findViewById(R.id.btn_home);
        btn_home.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Keyboards in the current child are closed before the menu opens over it.
				closeAllKeyboardsInSubFragments();
				mainActivity.getControllerMenu().openCloseMenu(true);
			}
		});
        
        btn_config = (ImageView) view.findViewById(R.id.btn_config);
        btn_config.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Both preference values are written synchronously with commit before the
				// registration screen opens.
				mainActivity.getAppUtils().getSharedPreferences().edit().putBoolean("reloadFragment", true)
					.putInt("fragmentToReloat", 24).commit();
				mainActivity.openCloseRegistro(true,null);
			}
		});
        
        TextView titulo = (TextView) view.findViewById(R.id.titulo);
        titulo.setTypeface(mainActivity.getAppUtils().getTipoBold());
        
        btn_ninonina = (TextView) view.findViewById(R.id.btn_ninonina);
        btn_ninonina.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mainActivity.setVisibilityBarraButtons();
				// Tapping the tab that is already selected does nothing, so the child is not
				// recreated.
				if(numFragment!=1) {
					initColorsAndTypes(1);
				}
			}
		});
        
        btn_nombres = (TextView) view.findViewById(R.id.btn_nombres);
        btn_nombres.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mainActivity.setVisibilityBarraButtons();
				if(numFragment!=2) {
					initColorsAndTypes(2);
				}
			}
		});
        
        btn_notificar = (TextView) view.findViewById(R.id.btn_notificar);
        btn_notificar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mainActivity.setVisibilityBarraButtons();
				if(numFragment!=3) {
					initColorsAndTypes(3);
				}
			}
		});
        
        // At this point numFragment is already 1, so the keyboard closing inside does nothing on
        // the first call.
        initColorsAndTypes(1);
 
        // Widths are set after the first layout pass, and the listener then removes itself.
        relTotal.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override 
			public void onGlobalLayout() {
				if(!isVisible){
					isVisible = true;
					
					makeTamanys();
					
					// Below Jelly Bean only the older removeGlobalOnLayoutListener name exists.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) { 
						relTotal.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				    } else {relTotal.getViewTreeObserver().removeOnGlobalLayoutListener(this);}
				}
			}
		});
        
        // Guest profiles and profiles with an empty image path keep the layout's default image.
        if(!perfil.isInvitada()) {
        	if(!TextUtils.isEmpty(perfil.getRecurso())) {
        		setImagePerfil();
        	}
        }
		
		return view;
	}

	private void setImagePerfil() {
		CircularImageView configPerfil = (CircularImageView) view.findViewById(R.id.fotobabyconfig);
		// decodeFile returns null for a missing or unreadable file, in which case the view shows
		// no bitmap.
		Bitmap bitmap = BitmapFactory.decodeFile(perfil.getRecurso());
		configPerfil.setImageBitmap(bitmap);		
	}
	
	/**
	 * Re-reads the profile from AppUtils; a guest profile clears the photo, and any other profile
	 * reloads it only when its path is not empty.
	 */
	public void reloadPerfilAnContent(){
		perfil = mainActivity.getAppUtils().getPerfil();
		if(perfil.isInvitada()){
			CircularImageView configPerfil = (CircularImageView) view.findViewById(R.id.fotobabyconfig);
			configPerfil.setImageBitmap(null);
		} else {
			if(!perfil.isInvitada()) {
	        	if(!TextUtils.isEmpty(perfil.getRecurso())) {
	        		setImagePerfil();
	        	}
	        }
		}
		
	}
	
	/**
	 * Each case applies the same pattern: the selected button gets a semibold typeface, white text
	 * and a green background, and the other two get a regular typeface, grey text and a white
	 * background.
	 */
	private void initColorsAndTypes(int numFrag) {
		switch (numFrag) {
		case 1:
			btn_ninonina.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
			btn_ninonina.setTextColor(Color.argb(255, 255, 255, 255));	
			btn_ninonina.setBackgroundColor(Color.argb(255, 139, 189, 98));	
			
			btn_nombres.setTypeface(mainActivity.getAppUtils().getTipoRegular());
			btn_nombres.setTextColor(Color.argb(255, 130, 130, 130));	
			btn_nombres.setBackgroundColor(Color.argb(255, 255, 255, 255));				
			
			btn_notificar.setTypeface(mainActivity.getAppUtils().getTipoRegular());
			btn_notificar.setTextColor(Color.argb(255, 130, 130, 130));
			btn_notificar.setBackgroundColor(Color.argb(255, 255, 255, 255));				
			
			// Runs before the replace, while numFragment still holds the previous tab, so the
			// outgoing child's keyboards are the ones closed.
			closeAllKeyboardsInSubFragments();
			
			// Any exception from the transaction is swallowed, but the buttons are already
			// restyled and numFragment is still updated below.
			try{getChildFragmentManager().beginTransaction().replace(R.id.fragment_subcontent, new Fragment_MiBebe_NinooNina()).commit();
			}catch(Exception e){}
			
			break;		
		case 2:
			btn_nombres.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
			btn_nombres.setTextColor(Color.argb(255, 255, 255, 255));	
			btn_nombres.setBackgroundColor(Color.argb(255, 139, 189, 98));	
			
			btn_ninonina.setTypeface(mainActivity.getAppUtils().getTipoRegular());
			btn_ninonina.setTextColor(Color.argb(255, 130, 130, 130));	
			btn_ninonina.setBackgroundColor(Color.argb(255, 255, 255, 255));				
			
			btn_notificar.setTypeface(mainActivity.getAppUtils().getTipoRegular());
			btn_notificar.setTextColor(Color.argb(255, 130, 130, 130));	
			btn_notificar.setBackgroundColor(Color.argb(255, 255, 255, 255));				
			
			closeAllKeyboardsInSubFragments();
			
			try{getChildFragmentManager().beginTransaction().replace(R.id.fragment_subcontent, new Fragment_MiBebe_Nombres()).commit();
			}catch(Exception e){}
			
			break;		
		case 3:
			btn_notificar.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
			btn_notificar.setTextColor(Color.argb(255, 255, 255, 255));	
			btn_notificar.setBackgroundColor(Color.argb(255, 139, 189, 98));	
			
			btn_nombres.setTypeface(mainActivity.getAppUtils().getTipoRegular());
			btn_nombres.setTextColor(Color.argb(255, 130, 130, 130));		
			btn_nombres.setBackgroundColor(Color.argb(255, 255, 255, 255));				
			
			btn_ninonina.setTypeface(mainActivity.getAppUtils().getTipoRegular());
			btn_ninonina.setTextColor(Color.argb(255, 130, 130, 130));
			btn_ninonina.setBackgroundColor(Color.argb(255, 255, 255, 255));				
			
			closeAllKeyboardsInSubFragments();
			
			try{getChildFragmentManager().beginTransaction().replace(R.id.fragment_subcontent, new Fragment_MiBebe_Notificar()).commit();
			}catch(Exception e){}
			
			break;		
		default:
			break;
		}
		// Also runs for values outside 1–3, which restyle nothing and load no child.
		numFragment = numFrag;
	}

	private void closeAllKeyboardsInSubFragments() {
		try{
			// Only tabs 2 and 3 have children with keyboards, so tab 1 needs nothing here.
			if (numFragment==2) {
				((Fragment_MiBebe_Nombres)getChildFragmentManager().findFragmentById(R.id.fragment_subcontent)).closeAllKeyboards();	
			} else if (numFragment==3) {
				// the cast fails (and is caught) if the current sub-fragment is not Notificar
				((Fragment_MiBebe_Notificar)getChildFragmentManager().findFragmentById(R.id.fragment_subcontent)).closeAllKeyboards();	
			}
		} catch (Exception e) {}
	}

	/**
	 * With a screen width of 1080 and numButtons 3, each resized button becomes 360 wide; only
	 * TextView children count, and the loop stops after the second one.
	 */
	private void makeTamanys() {
		int widthoffset = AppUtils.screenWidth /numButtons;
		int count = 0;
		for(int i=0;i<relheaderbutton.getChildCount();i++){
			View v = relheaderbutton.getChildAt(i);
			if(v instanceof TextView){
				RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) v.getLayoutParams();
				rl.width = widthoffset;
				v.setLayoutParams(rl);
				count++;
			}
			if(count == 2)break;
		}		
		
	}
	
	private void deletePreviousFragments() {
		
		// Every child is removed in one transaction, and commitAllowingStateLoss does not throw if
		// state has already been saved during teardown.
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		if(fragments!=null&&fragments.size()>0){
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			for(Fragment frag:fragments) {
				ft.remove(frag);
			}
			ft.commitAllowingStateLoss();
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			((Fragment_MiBebe_Notificar) getChildFragmentManager().findFragmentById(R.id.fragment_subcontent)).onActivityResult(requestCode, resultCode, data);
		}catch(Exception e){}
	}
	 
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // Child fragments are removed before the root's drawables are unbound.
        deletePreviousFragments();
		
        if(relTotal!=null)AppUtils.unbindDrawables(relTotal);
    }

	/**
	 * Calls initColorsAndTypes directly, skipping the click handler's check, so tab 1 is reloaded
	 * even if it is already showing.
	 */
	public void goToPreparativos() {
		initColorsAndTypes(1);
	}
	
}
