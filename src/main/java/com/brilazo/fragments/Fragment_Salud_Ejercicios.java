/*
 * Builds a three-tab exercise screen whose tabs each list one section's categories and exercises,
 * read through the activity's getDatabaseNova(), and a detail panel that slides over the list. Tab
 * clicks go through initColorsAndTypes, which moves the selection bar, restyles the tabs and
 * rebuilds the list with omplirInfo. Exercise rows and the back button both call showCloseDetall,
 * and the animatingDetall flag it shares with them makes clicks be ignored until the running slide
 * ends.
 */
package com.brilazo.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brilazo.heroembarazo.MainActivity;
import com.brilazo.heroembarazo.R;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.Categoria;
import com.brilazo.pack.Ejercicio;

/**
 * Exercise tab of Fragment_Salud: one header tab per section (trimester) listing its categories and
 * exercises from Nova; an exercise slides in its detail.
 */
public class Fragment_Salud_Ejercicios extends Fragment{

	View view;
	MainActivity mainActivity;

	RelativeLayout relTotal;
	RelativeLayout relContent;
	RelativeLayout relDescripcio;
	RelativeLayout btnatras;
	LinearLayout layoutInflate;
	LinearLayout layoutImagenes;
	ScrollView scroll;
	ScrollView scrolldescricio;
	TextView titdescripcio;
	TextView textdescripcio;
	ImageView barraselected;
	/**
	 * Tab views in section order, so section n is at index n - 1.
	 */
	TextView[] trimestres = new TextView[3];

	/**
	 * Section currently listed, 1 to 3; it is 0 only until onCreateView selects section 1, so the
	 * first selection always rebuilds.
	 */
	int numFragment = 0;
	/**
	 * True from the start of a detail slide until its end; row and back clicks check it so a
	 * second slide cannot start midway.
	 */
	private boolean animatingDetall = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_salud_ejercicios, container, false);
		mainActivity = (MainActivity) getActivity();
		mainActivity.setNumFragment(22);
		mainActivity.comparteFacebook(false);
		mainActivity.setVisibilityBarraButtons();
		mainActivity.trackPage("Ejercicios");

		relTotal = (RelativeLayout) view.findViewById(R.id.relsaludejercicios);
		relContent = (RelativeLayout) view.findViewById(R.id.relcontent);
		relDescripcio = (RelativeLayout) view.findViewById(R.id.reldescripcio);
		layoutInflate = (LinearLayout) view.findViewById(R.id.layouttoinflate);
		layoutImagenes = (LinearLayout) view.findViewById(R.id.layoutimagenes);
		scroll = (ScrollView) view.findViewById(R.id.scroll);
		scrolldescricio = (ScrollView) view.findViewById(R.id.scrolldescricio);
		barraselected = (ImageView) view.findViewById(R.id.barraselected);

		titdescripcio = (TextView) view.findViewById(R.id.titdescripcio);
		titdescripcio.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
		textdescripcio = (TextView) view.findViewById(R.id.textdescripcio);
		textdescripcio.setTypeface(mainActivity.getAppUtils().getTipoRegular());

		btnatras = (RelativeLayout) view.findViewById(R.id.btnatras);
		btnatras.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!animatingDetall) {
					showCloseDetall(null, false);
				}
			}
		});

		trimestres[0] = (TextView) view.findViewById(R.id.btn_primer);
		trimestres[1] = (TextView) view.findViewById(R.id.btn_segon);
		trimestres[2] = (TextView) view.findViewById(R.id.btn_tercer);
		for (int i = 0; i < 3; i++) {
			// Sections are 1-based while the array index is 0-based, so tab i shows section i + 1.
			final int seccion = i + 1;
			trimestres[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking the tab already shown does nothing, which avoids rebuilding the
					// same list and restarting the bar animation.
					if(numFragment != seccion) {
						initColorsAndTypes(seccion);
					}
				}
			});
		}

		initColorsAndTypes(1);

		return view;
	}

	/**
	 * Lists the categories of one section, each header followed by its exercise rows.
	 */
	private void omplirInfo(int seccion) {
		// The list is reset to the top and emptied before refilling, so switching tabs never mixes
		// sections or keeps the old scroll position.
		scroll.scrollTo(0, 0);
		layoutInflate.removeAllViews();

		LayoutInflater inflater = getLayoutInflater();

		for (Categoria categoria : mainActivity.getDatabaseNova().getCategoriasParaSeccion(seccion)) {
			LinearLayout catLayout = (LinearLayout) inflater.inflate(R.layout.fragment_salud_ejercicios_item, layoutInflate, false);
			TextView titcategoria = (TextView) catLayout.findViewById(R.id.titcategoria);
			titcategoria.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
			titcategoria.setText(categoria.getNombre());
			TextView textcategoria = (TextView) catLayout.findViewById(R.id.textcategoria);
			textcategoria.setTypeface(mainActivity.getAppUtils().getTipoRegular());
			textcategoria.setText(categoria.getDescripcion());
			layoutInflate.addView(catLayout);

			for (final Ejercicio ejercicio : mainActivity.getDatabaseNova().getEjerciciosPorCategoria(categoria.getId())) {
				// Each exercise row is added straight after its category header, so headers and
				// their rows alternate in one flat LinearLayout.
				RelativeLayout probLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_salud_alimentacion_item, layoutInflate, false);
				TextView text = (TextView) probLayout.findViewById(R.id.titalimentacion);
				text.setTypeface(mainActivity.getAppUtils().getTipoRegular());
				text.setText(ejercicio.getTitulo());
				layoutInflate.addView(probLayout);

				// Each listener captures its own final exercise, so a tap opens the detail of that
				// row only.
				probLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!animatingDetall) {
							showCloseDetall(ejercicio, true);
						}
					}
				});
			}
		}
	}

	/**
	 * Selects tab seccion: slides the bar under it, styles the tabs and rebuilds the list.
	 */
	private void initColorsAndTypes(int seccion) {
		// The bar animates from wherever it is now to the left edge of the chosen tab, so a click
		// during a running slide starts from the current position.
		ObjectAnimator animation = ObjectAnimator.ofFloat(barraselected, "translationX", barraselected.getTranslationX(), trimestres[seccion - 1].getLeft()).setDuration(300);
		animation.setInterpolator(new LinearInterpolator());
		animation.start();

		// Only the chosen tab gets the semibold typeface and the green colour; the other two go
		// back to regular and grey.
		for (int i = 0; i < 3; i++) {
			if(i == seccion - 1) {
				trimestres[i].setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
				trimestres[i].setTextColor(Color.argb(255, 139, 189, 98));
			} else {
				trimestres[i].setTypeface(mainActivity.getAppUtils().getTipoRegular());
				trimestres[i].setTextColor(Color.argb(255, 130, 130, 130));
			}
		}

		omplirInfo(seccion);
		// Stored after the rebuild, so the same-tab check in the click listener compares against
		// the list now shown.
		numFragment = seccion;
	}

	/**
	 * Opens (show) or closes the detail panel with a 300 ms slide; the list moves 30% to the left.
	 */
	private void showCloseDetall(Ejercicio ejercicio, final boolean show) {
		// Set before anything else so clicks arriving while the panel is filled or sliding are
		// dropped.
		animatingDetall = true;

		if(show) {
			mainActivity.trackPage("Ejercicios detalle");
			scrolldescricio.scrollTo(0, 0);
			titdescripcio.setText(ejercicio.getTitulo());
			textdescripcio.setText(Html.fromHtml(getString(R.string.ejercicios_detalle,
					ejercicio.getBeneficios(), ejercicio.getPasoapaso(), ejercicio.getFrequencia())));

			// Old images are removed first; each name is looked up as a drawable resource in this
			// app's package.
			layoutImagenes.removeAllViews();
			for (String imagen : ejercicio.getImagenes()) {
				ImageView imageView = new ImageView(mainActivity);
				imageView.setAdjustViewBounds(true);
				imageView.setImageResource(getResources().getIdentifier(imagen, "drawable", mainActivity.getPackageName()));
				layoutImagenes.addView(imageView);
			}
		}

		// Widths are read at call time, so the slide distances follow the current layout size.
		int ancho = relContent.getWidth();
		// Example: with a width of 1000 the list shifts by -300 while the panel travels the full
		// 1000.
		int desplazamiento = -((int) (ancho * 0.3));

		// Opening moves the list from 0 to the offset and the panel from off-screen right to 0;
		// closing runs both the other way, and the two play together.
		ObjectAnimator firstAnimation = ObjectAnimator.ofFloat(relContent, "translationX", show ? 0 : desplazamiento, show ? desplazamiento : 0).setDuration(300L);
		firstAnimation.setInterpolator(new LinearInterpolator());

		ObjectAnimator secondAnimation = ObjectAnimator.ofFloat(relDescripcio, "translationX", show ? ancho : 0, show ? 0 : ancho).setDuration(300L);
		secondAnimation.setInterpolator(new LinearInterpolator());

		AnimatorSet animSetXY = new AnimatorSet();
		animSetXY.play(firstAnimation).with(secondAnimation);
		animSetXY.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				// The panel is made visible as the opening slide starts and hidden only after the
				// closing slide ends, so it stays visible during the whole movement in both
				// directions.
				if(show) {
					relDescripcio.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if(!show) {
					relDescripcio.setVisibility(View.GONE);
				}
				animatingDetall = false;
			}
		});
		animSetXY.start();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the drawables held by the root layout when the view goes away.
		if (relTotal != null) {
			AppUtils.unbindDrawables(relTotal);
		}
	}

}
