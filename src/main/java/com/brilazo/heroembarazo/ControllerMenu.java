/*
 * Runs the app's slide-out side menu. init looks up the menu rows, icons and titles inside the
 * root layout, wires each row to a numbered section, sizes the rows and hides the menu. Choosing a
 * new section goes through setSelectedMenu to setIconosAndTypefaces, which resets every row to the
 * normal look, highlights the chosen one, swaps that section's fragment into fragment_content and
 * closes the menu. openCloseMenu slides the content sideways by qttTranslate while fading the
 * overlay and close button. The shared isAnimatingMenu flag makes open and close requests do
 * nothing while an animation runs.
 */
package com.brilazo.heroembarazo;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilazo.fragments.Fragment_Consejos;
import com.brilazo.fragments.Fragment_ControlMedico;
import com.brilazo.fragments.Fragment_HeroBaby;
import com.brilazo.fragments.Fragment_MiBebe;
import com.brilazo.fragments.Fragment_MiEmbarazo;
import com.brilazo.fragments.Fragment_NotaLegal;
import com.brilazo.fragments.Fragment_Salud;
import com.brilazo.pack.AppUtils;

public class ControllerMenu {
	
	/**
	 * Host activity, cast from the Context given to init. It supplies the fonts, the fragment
	 * manager and the other screen actions called here.
	 */
	MainActivity mainActivity;
	
	/**
	 * relTotalApp is the root that every view is looked up from. relContent and frameContent are
	 * the views that slide, and relMenu is the panel whose rows are resized and shown or hidden.
	 */
	RelativeLayout relTotalApp, relContent, relMenu;
	
	RelativeLayout btn_miembarazo,btn_controlmedico,btn_salud,btn_consejos,btn_mibebe,btn_herobaby,btn_notalegal;
	TextView menutit_embarazo,menutit_controlmedico,menutit_salud,menutit_consejos,menutit_mibebe,menutit_herobaby,menutit_notalegal;
	/**
	 * imageFront is the overlay that fades in over the content while the menu is open.
	 */
	ImageView iconomiembarazo,iconocontrolmedico,iconocsalud,iconoconsejos,iconobebe,iconoherobaby,icononotalegal, imageFront;
	ImageView btn_closeMenu;
	
	FrameLayout frameContent;
	
	// para desplazamiento menu
	int qttTranslate = 0;
	/**
	 * Pixels taken off each menu row's height in makeTamanys. The default 6 stays only when no
	 * device branch there assigns a value.
	 */
	int qttRestMenu = 6;
	
	/**
	 * Number of the section now shown: 1 Fragment_MiEmbarazo, 2 Fragment_ControlMedico, 3
	 * Fragment_Salud, 4 Fragment_Consejos, 6 Fragment_MiBebe, 7 Fragment_HeroBaby, 8
	 * Fragment_NotaLegal. No code here assigns 5. It starts at 1, so init highlights the first row
	 * and a tap on that row is ignored.
	 */
	int selectedMenu = 1;
	/**
	 * Set when an open or close animation starts and cleared in that animation's onAnimationEnd.
	 * While it is true, openCloseMenu starts nothing.
	 */
	boolean isAnimatingMenu = false;
	
	/**
	 * Must run before any other method, because every view field is null until it does. A Context
	 * that is not a MainActivity makes the cast throw ClassCastException.
	 */
	public void init(Context context, RelativeLayout _relTotalApp) {
		
		mainActivity = (MainActivity) context;
		relTotalApp = _relTotalApp;
		
		imageFront = (ImageView) relTotalApp.findViewById(R.id.frontclickable);
		
		btn_closeMenu = (ImageView) relTotalApp.findViewById(R.id.btnhomefront);
		// Stays hidden until the opening animation's onAnimationStart makes it visible.
		btn_closeMenu.setVisibility(View.GONE);
		btn_closeMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// openCloseMenu checks the flag too, but it calls comparteFacebook before that
				// check, so this test also skips that call during an animation.
				if (!isAnimatingMenu) 
					openCloseMenu(false);
			}
		});
		
		// atributos menu
		relContent = (RelativeLayout) relTotalApp.findViewById(R.id.relcontent);
		frameContent = (FrameLayout) relTotalApp.findViewById(R.id.fragment_content);
		
		relMenu = (RelativeLayout) relTotalApp.findViewById(R.id.relMenu);
		
		// botones menu
		btn_miembarazo = (RelativeLayout) relTotalApp.findViewById(R.id.btn_miembarazo);
		btn_miembarazo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setMenuMiembarazo();
			}
		});
		
		btn_controlmedico = (RelativeLayout) relTotalApp.findViewById(R.id.btn_controlmedico);
		btn_controlmedico.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setMenuControlMedico();
			}
		});
		
		btn_salud = (RelativeLayout) relTotalApp.findViewById(R.id.btn_salud);
		btn_salud.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setMenuSalud();
			}
		});
		
		btn_consejos = (RelativeLayout) relTotalApp.findViewById(R.id.btn_consejos);
		btn_consejos.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setMenuConsejos();
			}
		});
		
		
		btn_mibebe = (RelativeLayout) relTotalApp.findViewById(R.id.btn_mibebe);
		btn_mibebe.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setMenuMibebe();
			}
		});
		
		btn_herobaby = (RelativeLayout) relTotalApp.findViewById(R.id.btn_herobaby);
		btn_herobaby.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setMenuHerobaby();
			}
		});
		
		btn_notalegal = (RelativeLayout) relTotalApp.findViewById(R.id.btn_notalegal);
		btn_notalegal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setMenuNotaLegal();
			}
		});
		
		iconomiembarazo = (ImageView) relTotalApp.findViewById(R.id.iconomiembarazo);
		iconocontrolmedico = (ImageView) relTotalApp.findViewById(R.id.iconocontrolmedico);
		iconocsalud = (ImageView) relTotalApp.findViewById(R.id.iconocsalud);
		iconoconsejos = (ImageView) relTotalApp.findViewById(R.id.iconoconsejos);
		iconobebe = (ImageView) relTotalApp.findViewById(R.id.iconobebe);
		iconoherobaby = (ImageView) relTotalApp.findViewById(R.id.iconoherobaby);
		icononotalegal = (ImageView) relTotalApp.findViewById(R.id.icononotalegal);
		
		menutit_embarazo = (TextView) relTotalApp.findViewById(R.id.menutit_embarazo);
		// The first title gets bold to match selectedMenu's starting value of 1.
		// setIconosAndTypefaces below applies the same fonts again.
		menutit_embarazo.setTypeface(mainActivity.getAppUtils().getTipoBold());
		menutit_controlmedico = (TextView) relTotalApp.findViewById(R.id.menutit_controlmedico);
		menutit_controlmedico.setTypeface(mainActivity.getAppUtils().getTipoRegular());
		menutit_salud = (TextView) relTotalApp.findViewById(R.id.menutit_salud);
		menutit_salud.setTypeface(mainActivity.getAppUtils().getTipoRegular());
		menutit_consejos = (TextView) relTotalApp.findViewById(R.id.menutit_consejos);
		menutit_consejos.setTypeface(mainActivity.getAppUtils().getTipoRegular());
		menutit_mibebe = (TextView) relTotalApp.findViewById(R.id.menutit_mibebe);
		menutit_mibebe.setTypeface(mainActivity.getAppUtils().getTipoRegular());
		menutit_herobaby = (TextView) relTotalApp.findViewById(R.id.menutit_herobaby);
		menutit_herobaby.setTypeface(mainActivity.getAppUtils().getTipoRegular());
		menutit_notalegal = (TextView) relTotalApp.findViewById(R.id.menutit_notalegal);
		menutit_notalegal.setTypeface(mainActivity.getAppUtils().getTipoRegular());
		
		// With false, section 1 is highlighted without a fragment commit. It still ends in
		// openCloseMenu(false), which starts a close animation and sets isAnimatingMenu until that
		// ends. qttTranslate is still 0 at this point, so that slide runs from 0 to 0.
		setIconosAndTypefaces(false);
		
		// Runs after the highlighting and reads measured view sizes, which are 0 if layout has not
		// happened yet.
		makeTamanys();
		
		// The menu only becomes visible again when the opening animation starts.
		relMenu.setVisibility(View.GONE);
	}
	
	/**
	 * Eventos de seleccion
	 */
	public void setMenuMiembarazo() {
		setSelectedMenu(1);
	}
	public void setMenuSalud() {
		setSelectedMenu(3);
	}
	public void setMenuConsejos() {
		setSelectedMenu(4);
	}
	public void setMenuMibebe() {
		setSelectedMenu(6);
	}
	public void setMenuHerobaby() {
		setSelectedMenu(7);
	}
	public void setMenuControlMedico() {
		setSelectedMenu(2);
	}
	public void setMenuNotaLegal() { 
		setSelectedMenu(8); 
	}
	
	/**
	 * Tapping the row that is already selected does nothing: no fragment reload and no menu close.
	 */
	private void setSelectedMenu(int selectedM) {
		if (selectedMenu != selectedM) {
			selectedMenu = selectedM;
			setIconosAndTypefaces(true);
		}
	}

	/**
	 * Every row's icon and font is reset first, so only the selected row stays highlighted. Any
	 * selectedMenu value outside the seven cases leaves all rows normal. A fragment commit that
	 * throws is swallowed, so the highlight can move while the old fragment stays. The menu closes
	 * in every case.
	 */
	private void setIconosAndTypefaces(boolean replaceFrag) {
		iconomiembarazo.setImageResource(R.drawable.ic_mi_embarazo_normal);
		iconocontrolmedico.setImageResource(R.drawable.ic_control_medico_normal);
		iconocsalud.setImageResource(R.drawable.ic_salud_normal);
		iconoconsejos.setImageResource(R.drawable.ic_consejos_normal);
		iconobebe.setImageResource(R.drawable.ic_mibebe_normal);
		iconoherobaby.setImageResource(R.drawable.ic_heronabyclub_normal);
		icononotalegal.setImageResource(R.drawable.ic_notalegal_normal);
		
		menutit_embarazo.setTypeface(mainActivity.getAppUtils().getTipoRegular());
		menutit_controlmedico.setTypeface(mainActivity.getAppUtils().getTipoRegular());
		menutit_salud.setTypeface(mainActivity.getAppUtils().getTipoRegular());
		menutit_consejos.setTypeface(mainActivity.getAppUtils().getTipoRegular());
		menutit_mibebe.setTypeface(mainActivity.getAppUtils().getTipoRegular());
		menutit_herobaby.setTypeface(mainActivity.getAppUtils().getTipoRegular());
		menutit_notalegal.setTypeface(mainActivity.getAppUtils().getTipoRegular());
		
		switch(selectedMenu) {
		case 1: 
			iconomiembarazo.setImageResource(R.drawable.ic_mi_embarazo_selected);
			menutit_embarazo.setTypeface(mainActivity.getAppUtils().getTipoBold());
			// Each case commits a new fragment instance, so a section starts from a fresh fragment
			// every time it is opened.
			if (replaceFrag) 
				try {
					mainActivity.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fragment_content, new Fragment_MiEmbarazo()).commit();
				} catch (Exception ex) {}
			break;
		case 2: 
			iconocontrolmedico.setImageResource(R.drawable.ic_control_medico_selected);
			menutit_controlmedico.setTypeface(mainActivity.getAppUtils().getTipoBold());
			if (replaceFrag) 
				try {
					mainActivity.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fragment_content, new Fragment_ControlMedico()).commit();
				} catch (Exception ex) {}
			break;
		case 3: 
			iconocsalud.setImageResource(R.drawable.ic_salud_selected);
			menutit_salud.setTypeface(mainActivity.getAppUtils().getTipoBold());
			if (replaceFrag) 
				try {
					mainActivity.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fragment_content, new Fragment_Salud()).commit();
				} catch (Exception ex) {}
			break;
		case 4: 
			iconoconsejos.setImageResource(R.drawable.ic_consejos_selected);
			menutit_consejos.setTypeface(mainActivity.getAppUtils().getTipoBold());
			// Only section 4 calls setLoadingPreparativosMenu(true), and it does so even when
			// replaceFrag is false.
			mainActivity.setLoadingPreparativosMenu(true);
			if (replaceFrag) 
				try {
					mainActivity.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fragment_content, new Fragment_Consejos()).commit();
				} catch (Exception ex) {}
			break;
		case 6: 
			iconobebe.setImageResource(R.drawable.ic_mibebe_selected);
			menutit_mibebe.setTypeface(mainActivity.getAppUtils().getTipoBold());
			if (replaceFrag) 
				try {
					mainActivity.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fragment_content, new Fragment_MiBebe()).commit();
				} catch (Exception ex) {}
			break;
		case 7: 
			iconoherobaby.setImageResource(R.drawable.ic_herobabyclub_selected);
			menutit_herobaby.setTypeface(mainActivity.getAppUtils().getTipoBold());
			if (replaceFrag) 
				try {
					mainActivity.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fragment_content, new Fragment_HeroBaby()).commit();
				} catch (Exception ex) {}
			break;
		case 8: 
			icononotalegal.setImageResource(R.drawable.ic_notalegal_selected);
			menutit_notalegal.setTypeface(mainActivity.getAppUtils().getTipoBold());
			if (replaceFrag) 
				try {
					mainActivity.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fragment_content, new Fragment_NotaLegal()).commit();
				} catch (Exception ex) {}
			break;
		} 
		
		// If an animation is running this call does nothing, and the menu ends wherever that
		// animation leaves it.
		openCloseMenu(false);
	}
	
	/**
	 * calculos de tamanyos
	 */
	private void makeTamanys() {
		
		// Phones get 6 at xhdpi or higher densities and 4 otherwise. Large tablets get 15 at tvdpi
		// and 9 at mdpi. Xlarge tablets get 1 at mdpi and 12 at hdpi. Any other tablet combination
		// keeps the current value.
		if (!AppUtils.isTablet) {
			// phones mdpi 4
			// phones hdpi 4
			// phones xhdpi 6
			// phones xxhdpi 6
			if (AppUtils.isXhdpi || AppUtils.isXxhdpi || AppUtils.isXxxhdpi) 
				qttRestMenu = 6;
			else qttRestMenu = 4;
		} else {
			if (AppUtils.isLargeScreen) {
				if (AppUtils.isTvdpi) qttRestMenu = 15;
				else if (AppUtils.isMdpi) qttRestMenu = 9;
			} else if (AppUtils.isXLargeScreen) {
				if (AppUtils.isMdpi) qttRestMenu = 1;
				else if (AppUtils.isHdpi) qttRestMenu = 12;
			}
		}
		
		// The slide distance is relMenu's width, read only while qttTranslate is 0. If relMenu has
		// not been measured yet, the value stays 0 and the open and close animations move nothing.
		if (qttTranslate == 0)
			qttTranslate = relMenu.getWidth();
		
		Log.v("makeTamanys", "makeTamanys");
		
		ImageView logo = (ImageView) relTotalApp.findViewById(R.id.logo);
		// The logo's height counts as the space above the first menu row.
		int topFitstElement = logo.getHeight(); 
		Log.v("makeTamanys", "topFitstElement= " + topFitstElement);
		
		// Example: with screenHeight 1920 and a logo 320 high, (1920 - 320) / 8 = 200. With
		// qttRestMenu 6, each row becomes 194 px. Integer division drops any remainder.
		int tamanyAux = (AppUtils.screenHeight - topFitstElement) / 8;

		
		int tamanyLayout = tamanyAux - qttRestMenu;
		Log.v("makeTamanys", "tamanyLayout= " + tamanyLayout);
		// Only RelativeLayout children of relMenu are resized; other child types keep their
		// height.
		for (int i = 0 ; i < relMenu.getChildCount() ; i++) {
			View v = relMenu.getChildAt(i);
			if (v instanceof RelativeLayout) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
				params.height = tamanyLayout;
				v.setLayoutParams(params);
			}
		}
	}
	
	/**
	 * Abrimos o cerramos el menu
	 * @param openClose
	 */
	public void openCloseMenu(boolean openClose) {
		
		// This runs on every call, even when an animation is in progress and nothing else happens.
		mainActivity.comparteFacebook(false);
		
		if (!isAnimatingMenu) { 
			isAnimatingMenu = true;
			// Opening moves content and frame from 0 to qttTranslate over 500 ms at a steady rate.
			// The overlay and close button fade from 0 to 1 at the same time.
			if (openClose) {
				mainActivity.setVisibilityBarraButtons();
				ObjectAnimator translate_content = ObjectAnimator.ofFloat(relContent, "translationX", 0, qttTranslate).setDuration(500);
				translate_content.setInterpolator(new LinearInterpolator());
				ObjectAnimator translate_frame = ObjectAnimator.ofFloat(frameContent, "translationX", 0, qttTranslate).setDuration(500);
				translate_frame.setInterpolator(new LinearInterpolator());
				
				ObjectAnimator alpha_front = ObjectAnimator.ofFloat(imageFront, "alpha", 0, 1).setDuration(500);
				alpha_front.setInterpolator(new LinearInterpolator());
				
				ObjectAnimator alpha_back = ObjectAnimator.ofFloat(btn_closeMenu, "alpha", 0, 1).setDuration(500);
				alpha_back.setInterpolator(new LinearInterpolator());
				
				AnimatorSet animatorSet = new AnimatorSet();
				// All four animators start together and share one listener, so the flag clears
				// once, when the whole set ends.
				animatorSet.play(translate_content).with(alpha_front).with(translate_frame).with(alpha_back);
				animatorSet.addListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator arg0) {
						// Views are shown at the start so they are visible while they fade in and
						// the menu is uncovered.
						relMenu.setVisibility(View.VISIBLE);
						imageFront.setVisibility(View.VISIBLE);
						btn_closeMenu.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onAnimationRepeat(Animator arg0) {}
					
					@Override
					public void onAnimationEnd(Animator arg0) {
						isAnimatingMenu = false;
					}
					
					@Override
					public void onAnimationCancel(Animator arg0) {}
				});
				animatorSet.start();
			} else {
				// Closing always starts from qttTranslate back to 0, whatever the current
				// translation is.
				ObjectAnimator translate_content = ObjectAnimator.ofFloat(relContent, "translationX", qttTranslate, 0).setDuration(500);
				translate_content.setInterpolator(new LinearInterpolator());
				ObjectAnimator translate_frame = ObjectAnimator.ofFloat(frameContent, "translationX", qttTranslate, 0).setDuration(500);
				translate_frame.setInterpolator(new LinearInterpolator());
				
				ObjectAnimator alpha_front = ObjectAnimator.ofFloat(imageFront, "alpha", 1, 0).setDuration(500);
				alpha_front.setInterpolator(new LinearInterpolator());
				
				ObjectAnimator alpha_back = ObjectAnimator.ofFloat(btn_closeMenu, "alpha", 1, 0).setDuration(500);
				alpha_back.setInterpolator(new LinearInterpolator());
				
				AnimatorSet animatorSet = new AnimatorSet();
				animatorSet.play(translate_content).with(alpha_front).with(translate_frame).with(alpha_back);
				animatorSet.addListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator arg0) {}
					
					@Override
					public void onAnimationRepeat(Animator arg0) {}
					
					@Override
					public void onAnimationEnd(Animator arg0) {
						// Views are hidden only once the fade has finished, so they stay visible
						// while fading out. Clearing the flag last lets the next request run only
						// after this.
						relMenu.setVisibility(View.GONE);
						imageFront.setVisibility(View.GONE);
						btn_closeMenu.setVisibility(View.GONE);
						isAnimatingMenu = false;
					}
					
					@Override
					public void onAnimationCancel(Animator arg0) {}
				});
				animatorSet.start();
			}
		}
	}

	/**
	 * The activity call runs first. Then every row is reset, section 2 is highlighted and its
	 * fragment committed directly. This skips setSelectedMenu's equality check, so the fragment
	 * reloads even when 2 is already selected, and the menu is not closed. Any exception,
	 * including one from the activity call, silently skips the remaining steps.
	 */
	public void goToContracciones() {
		try {
			mainActivity.goToContracciones(true);
			
			// desseleccionamos las posiciones de menu
			
			// iconos
			iconomiembarazo.setImageResource(R.drawable.ic_mi_embarazo_normal);
			iconocontrolmedico.setImageResource(R.drawable.ic_control_medico_normal);
			iconocsalud.setImageResource(R.drawable.ic_salud_normal);
			iconoconsejos.setImageResource(R.drawable.ic_consejos_normal);
			iconobebe.setImageResource(R.drawable.ic_mibebe_normal);
			iconoherobaby.setImageResource(R.drawable.ic_heronabyclub_normal);
			icononotalegal.setImageResource(R.drawable.ic_notalegal_normal);
			
			// typefaces
			menutit_embarazo.setTypeface(mainActivity.getAppUtils().getTipoRegular());
			menutit_controlmedico.setTypeface(mainActivity.getAppUtils().getTipoRegular());
			menutit_salud.setTypeface(mainActivity.getAppUtils().getTipoRegular());
			menutit_consejos.setTypeface(mainActivity.getAppUtils().getTipoRegular());
			menutit_mibebe.setTypeface(mainActivity.getAppUtils().getTipoRegular());
			menutit_herobaby.setTypeface(mainActivity.getAppUtils().getTipoRegular());
			menutit_notalegal.setTypeface(mainActivity.getAppUtils().getTipoRegular());
			
			// abrimos control medico
			selectedMenu = 2;
			iconocontrolmedico.setImageResource(R.drawable.ic_control_medico_selected);
			menutit_controlmedico.setTypeface(mainActivity.getAppUtils().getTipoBold());
			
			mainActivity.getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.fragment_content, new Fragment_ControlMedico()).commit();
		} catch (Exception ex) {}
	}

}
