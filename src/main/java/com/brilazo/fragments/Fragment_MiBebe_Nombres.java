/*
 * Shows a baby-name browser with four tabs: the nino list, the nina list, the ranking (top 100)
 * and favoritos. Each tab is a ListView with its own header holding a search field; the first two
 * headers add an A–Z jump strip and the last two a three-way gender filter. onCreateView wires all
 * views and loads names from two activity databases into ElementNombre wrappers through
 * omplirLlistes. On the first layout pass it sizes the tab bar and opens tab 1 through
 * initColorsAndTypes. Tab switches, search edits and filter taps all funnel into initAllValues or
 * buscarNombres, which rebuild the backing lists and notify the adapters, while numFragment,
 * textoBuscar and nomsFavoritos are shared by every tab.
 */
package com.brilazo.fragments;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brilazo.extendedviews.CustomTypefaceSpan;
import com.brilazo.heroembarazo.MainActivity;
import com.brilazo.heroembarazo.R;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.ElementNombre;
import com.brilazo.pack.Nombre;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Fragment_MiBebe_Nombres extends Fragment {

	View view;
	/**
	 * Guards the one-time layout callback in onCreateView; it becomes true the first time
	 * onGlobalLayout runs, so sizing and tab 1 setup happen only once.
	 */
	private boolean isVisible = false;
	MainActivity mainActivity;

	/**
	 * Containers of the nino and nina index strips, filled by omplirLletres and
	 * omplirLletresSearch; each lives inside its list's header view.
	 */
	LinearLayout inflatelletresNino,inflatelletresNina;
	ImageView barraselected, gototop;
	ListView listviesnombresnino, listviesnombresnina, listviewnombrestop100, listviewFavoritos;

	/**
	 * Tab count used by makeTamanys to split the screen width; with a 1080 px screen each tab and
	 * the selection bar get 1080 / 4 = 270 px.
	 */
	int numButtons = 4;
	/**
	 * Active tab: 1 nino, 2 nina, 3 ranking, 4 favoritos. Most methods branch on it, and
	 * moveBarraToDesti reads it as the old tab before initColorsAndTypes overwrites it.
	 */
	int numFragment = 1;
	/**
	 * Letters of the full index strip built by omplirLletres; searchPosition compares them exactly
	 * with the first character of each name, so case matters.
	 */
	String[] lletres = {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	String[] lletresSearch = {};
	/**
	 * Scratch list reused by buscarNombres: cleared and refilled with the distinct first
	 * characters of matching names, in list order, once for nino and once for nina.
	 */
	List<String> listLletresSearch = new ArrayList<>();
	/**
	 * Index letter size in sp, chosen by initValues; the default 18 stays for tablet
	 * configurations that initValues does not match.
	 */
	int textSizeLletres = 18;

	/**
	 * Tab buttons; initColorsAndTypes restyles all four on each switch and moveBarraToDesti reads
	 * their left edges.
	 */
	TextView btn_nino, btn_nina, btn_top100, btn_favoritos;
	/**
	 * Radio state of the ranking tab's filter. The click handlers keep exactly one of the three
	 * true, and initAllValues and buscarNombres use it to pick which sublist listnomsTop100 refers
	 * to.
	 */
	private boolean top100Todos = true;
	private boolean top100Nino = false;
	private boolean top100Nina = false;
	/**
	 * Radio state of the favoritos filter, kept and used the same way for listnomsFavoritos.
	 */
	private boolean favoritosTodos = true;
	private boolean favoritosNino = false;
	private boolean favoritosNina = false;

	/**
	 * Raw Nombre lists as last loaded from the databases. The adapters' favourite toggles also
	 * edit nomsFavoritos in place, so the favorito flag on newly built wrappers follows it.
	 */
	List<Nombre> nomsNino = new ArrayList<Nombre>();
	List<Nombre> nomsNina = new ArrayList<Nombre>();
	List<Nombre> nomsFavoritos = new ArrayList<Nombre>();
	List<Nombre> nomsTop100 = new ArrayList<Nombre>();
	List<ElementNombre> listnomsNino = new ArrayList<>();
	List<ElementNombre> listnomsNina = new ArrayList<>();
	List<ElementNombre> listnomsTop100 = new ArrayList<>();
	List<ElementNombre> listnomsTop100Todos = new ArrayList<>();
	List<ElementNombre> listnomsTop100Nino = new ArrayList<>();
	List<ElementNombre> listnomsTop100Nina = new ArrayList<>();
	List<ElementNombre> listnomsFavoritos = new ArrayList<>();
	List<ElementNombre> listnomsFavoritosTodos = new ArrayList<>();
	List<ElementNombre> listnomsFavoritosNino = new ArrayList<>();
	List<ElementNombre> listnomsFavoritosNina = new ArrayList<>();

	/**
	 * Adapters read the list fields live through GetTopList, so each rebuild only needs a
	 * notifyDataSetChanged on the matching adapter.
	 */
	MiAdapterNombresNino adaptarNombresNino;
	MiAdapterNombresNina adaptarNombresNina;
	MiAdapterNombresTop100 adaptarNombresTop100;
	MiAdapterNombresFavoritos adaptarNombresFavoritos;

	/**
	 * relselectinfo holds the tab buttons that makeTamanys resizes; relTotal is the root whose
	 * first layout triggers the initial setup.
	 */
	RelativeLayout relTotal,relselectinfo;
	EditText editBuscarNino, editBuscarNina, editBuscarTop100, editBuscarFavoritos;
	ImageView top100TodosIc, top100NinoIc, top100NinaIc;
	ImageView favoritosTodosIc, favoritosNinoIc, favoritosNinaIc;
	/**
	 * Current search text shared by all four tabs; initColorsAndTypes copies it into the search
	 * field of the tab being shown, so a query follows the user across tabs.
	 */
	String textoBuscar = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_mibebe_nombres, container, false);
		mainActivity = ((MainActivity)getActivity());
		mainActivity.setNumFragment(25);
		mainActivity.comparteFacebook(false);
		mainActivity.setVisibilityBarraButtons();
		
		relTotal = (RelativeLayout) view.findViewById(R.id.relnombres);
		relselectinfo = (RelativeLayout) view.findViewById(R.id.relselectinfo);
		// Tapping the tab bar area dismisses the soft keyboard of whichever search field is open.
		relselectinfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAllKeyboards();
			}
		});
		barraselected = (ImageView)view.findViewById(R.id.barraselected);
		
		// The text size must be chosen before omplirLletres builds the index strips at the end of
		// this method.
		initValues();

		gototop = (ImageView)view.findViewById(R.id.gototop);
		// The back-to-top button starts hidden; the scroll listeners show it once the first
		// visible position is above 10, with the header counted as position 0.
		gototop.setVisibility(View.INVISIBLE);
		// Jumps whichever list is active to position 0, which is its header with the search field.
		gototop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(numFragment == 1) {
					listviesnombresnino.setSelection(0);
				}
				else if(numFragment == 2) {
					listviesnombresnina.setSelection(0);
				}
				else if(numFragment == 3) {
					listviewnombrestop100.setSelection(0);
				}
				else if(numFragment == 4) {
					listviewFavoritos.setSelection(0);
				}
			}
		});

		// Each list gets its own inflated header. Its search field and index strip are looked up
		// inside that header rather than the fragment view, because the headers of the same layout
		// reuse the same view ids.
		listviesnombresnino = (ListView) view.findViewById(R.id.ListNomsNino);
		LayoutInflater inflatercaberanino = LayoutInflater.from(mainActivity);
		View viewNomsNino = inflatercaberanino.inflate(R.layout.fragment_mibebe_nombres_header, null);
		viewNomsNino.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAllKeyboards();
			}
		});
		editBuscarNino = (EditText)viewNomsNino.findViewById(R.id.editbuscar);
		editBuscarNino.setTypeface(mainActivity.getAppUtils().getTipoRegular());
		// Pressing Done hides the keyboard and runs the same rule as the text watcher below: an
		// empty field resets textoBuscar and reloads through initAllValues, otherwise
		// buscarNombres filters. Other editor actions return false and fall through to default
		// handling.
		editBuscarNino.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager)editBuscarNino.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editBuscarNino.getWindowToken(), 0);

					if(TextUtils.isEmpty(editBuscarNino.getText().toString())) {
						textoBuscar = "";
						initAllValues();
					}
					else {
						buscarNombres(editBuscarNino.getText().toString());
					}
					handled=true;
				}
				return handled;
			}
		});
		// Filters on every edit. The setText calls made by initColorsAndTypes when a tab is shown
		// also trigger it, so switching tabs runs the filter a second time with the same text.
		editBuscarNino.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if(TextUtils.isEmpty(editBuscarNino.getText().toString())) {
					textoBuscar = "";
					initAllValues();
				}
				else {
					buscarNombres(editBuscarNino.getText().toString());
				}
			}
		});

		inflatelletresNino = (LinearLayout)viewNomsNino.findViewById(R.id.inflatelletres);
		inflatelletresNino.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAllKeyboards();
			}
		});
		listviesnombresnino.addHeaderView(viewNomsNino);
		// Shows the back-to-top button only while the first visible position is above 10. Both
		// callbacks apply the same rule, so the button updates during a scroll and when it stops;
		// the other three lists repeat this pattern.
		listviesnombresnino.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
					if(listviesnombresnino.getFirstVisiblePosition() > 10) {
						gototop.setVisibility(View.VISIBLE);
					}
					else {
						gototop.setVisibility(View.INVISIBLE);
					}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if(firstVisibleItem > 10) {
						gototop.setVisibility(View.VISIBLE);
					}
					else {
						gototop.setVisibility(View.INVISIBLE);
					}
			}
		});

		// Same wiring as the nino list, bound to a second copy of the header and to
		// editBuscarNina.
		listviesnombresnina = (ListView) view.findViewById(R.id.ListNomsNina);
		LayoutInflater inflatercaberanina = LayoutInflater.from(mainActivity);
		View viewNomsNina = inflatercaberanina.inflate(R.layout.fragment_mibebe_nombres_header, null);
		viewNomsNina.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAllKeyboards();
			}
		});
		editBuscarNina = (EditText)viewNomsNina.findViewById(R.id.editbuscar);
		editBuscarNina.setTypeface(mainActivity.getAppUtils().getTipoRegular());
		editBuscarNina.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager)editBuscarNina.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editBuscarNina.getWindowToken(), 0);

					if(TextUtils.isEmpty(editBuscarNina.getText().toString())) {
						textoBuscar = "";
						initAllValues();
					}
					else {
						buscarNombres(editBuscarNina.getText().toString());
					}
					handled=true;
				}
				return handled;
			}
		});
		editBuscarNina.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if(TextUtils.isEmpty(editBuscarNina.getText().toString())) {
					textoBuscar = "";
					initAllValues();
				}
				else {
					buscarNombres(editBuscarNina.getText().toString());
				}
			}
		});

		inflatelletresNina = (LinearLayout)viewNomsNina.findViewById(R.id.inflatelletres);
		inflatelletresNina.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAllKeyboards();
			}
		});
		listviesnombresnina.addHeaderView(viewNomsNina);
		listviesnombresnina.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(listviesnombresnina.getFirstVisiblePosition() > 10) {
					gototop.setVisibility(View.VISIBLE);
				}
				else {
					gototop.setVisibility(View.INVISIBLE);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(firstVisibleItem > 10) {
					gototop.setVisibility(View.VISIBLE);
				}
				else {
					gototop.setVisibility(View.INVISIBLE);
				}
			}
		});

		listviewnombrestop100 = (ListView) view.findViewById(R.id.ListNomsTop100);
		LayoutInflater inflatercabertop100 = LayoutInflater.from(mainActivity);
		View viewNomsTop100 = inflatercabertop100.inflate(R.layout.fragment_mibebe_nombres_headertop100, null);
		viewNomsTop100.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAllKeyboards();
			}
		});

		TextView textTodos = (TextView)viewNomsTop100.findViewById(R.id.texttodos);
		TextView textNino = (TextView)viewNomsTop100.findViewById(R.id.textnino);
		TextView textNina = (TextView)viewNomsTop100.findViewById(R.id.textnina);
		textTodos.setTypeface(mainActivity.getAppUtils().getTipoRegular());
		textNino.setTypeface(mainActivity.getAppUtils().getTipoRegular());
		textNina.setTypeface(mainActivity.getAppUtils().getTipoRegular());
		top100TodosIc = (ImageView) viewNomsTop100.findViewById(R.id.ic_todos);
		top100NinoIc = (ImageView) viewNomsTop100.findViewById(R.id.ic_nino);
		top100NinaIc = (ImageView) viewNomsTop100.findViewById(R.id.ic_nina);

		RelativeLayout btn_todos = (RelativeLayout) viewNomsTop100.findViewById(R.id.btn_todos);
		// Each filter button acts only when it is not already selected. It sets its flag, repaints
		// the three radio icons, points listnomsTop100 at the matching prebuilt sublist, collapses
		// that sublist's open descriptions and redraws. No database read happens here; the
		// sublists come from omplirLlistes, initAllValues or buscarNombres.
		btn_todos.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!top100Todos) {
					top100Todos = true;
					top100Nino = false;
					top100Nina = false;
					top100TodosIc.setImageResource(R.drawable.ic_radio_button_selected);
					top100NinoIc.setImageResource(R.drawable.ic_radio_button_deselected);
					top100NinaIc.setImageResource(R.drawable.ic_radio_button_deselected);
					listnomsTop100 = listnomsTop100Todos;
					setAllNotVisible();
					adaptarNombresTop100.notifyDataSetChanged();
				}
			}
		});
		RelativeLayout btn_ninotop100 = (RelativeLayout) viewNomsTop100.findViewById(R.id.btn_nino);
		btn_ninotop100.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!top100Nino) {
					top100Todos = false;
					top100Nino = true;
					top100Nina = false;
					top100TodosIc.setImageResource(R.drawable.ic_radio_button_deselected);
					top100NinoIc.setImageResource(R.drawable.ic_radio_button_selected);
					top100NinaIc.setImageResource(R.drawable.ic_radio_button_deselected);
					listnomsTop100 = listnomsTop100Nino;
					setAllNotVisible();
					adaptarNombresTop100.notifyDataSetChanged();
				}
			}
		});
		RelativeLayout btn_ninatop100 = (RelativeLayout) viewNomsTop100.findViewById(R.id.btn_nina);
		btn_ninatop100.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!top100Nina) {
					top100Todos = false;
					top100Nino = false;
					top100Nina = true;
					top100TodosIc.setImageResource(R.drawable.ic_radio_button_deselected);
					top100NinoIc.setImageResource(R.drawable.ic_radio_button_deselected);
					top100NinaIc.setImageResource(R.drawable.ic_radio_button_selected);
					listnomsTop100 = listnomsTop100Nina;
					setAllNotVisible();
					adaptarNombresTop100.notifyDataSetChanged();
				}
			}
		});

		editBuscarTop100 = (EditText)viewNomsTop100.findViewById(R.id.editbuscar);
		editBuscarTop100.setTypeface(mainActivity.getAppUtils().getTipoRegular());
		editBuscarTop100.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager)editBuscarTop100.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editBuscarTop100.getWindowToken(), 0);

					if(TextUtils.isEmpty(editBuscarTop100.getText().toString())) {
						textoBuscar = "";
						initAllValues();
					}
					else {
						buscarNombres(editBuscarTop100.getText().toString());
					}
					handled=true;
				}
				return handled;
			}
		});
		editBuscarTop100.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if(TextUtils.isEmpty(editBuscarTop100.getText().toString())) {
					textoBuscar = "";
					initAllValues();
				}
				else {
					buscarNombres(editBuscarTop100.getText().toString());
				}
			}
		});

		listviewnombrestop100.addHeaderView(viewNomsTop100);
		listviewnombrestop100.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(listviewnombrestop100.getFirstVisiblePosition() > 10) {
					gototop.setVisibility(View.VISIBLE);
				}
				else {
					gototop.setVisibility(View.INVISIBLE);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(firstVisibleItem > 10) {
					gototop.setVisibility(View.VISIBLE);
				}
				else {
					gototop.setVisibility(View.INVISIBLE);
				}
			}
		});

		// The favoritos list reuses the ranking header layout and the same filter pattern,
		// switching listnomsFavoritos between its three sublists.
		listviewFavoritos = (ListView) view.findViewById(R.id.ListNomsFavoritos);
		LayoutInflater inflatercabertopfavoritos = LayoutInflater.from(mainActivity);
		View viewNomsFavoritos = inflatercabertopfavoritos.inflate(R.layout.fragment_mibebe_nombres_headertop100, null);
		viewNomsFavoritos.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAllKeyboards();
			}
		});

		TextView textTodosFav = (TextView)viewNomsFavoritos.findViewById(R.id.texttodos);
		TextView textNinoFav = (TextView)viewNomsFavoritos.findViewById(R.id.textnino);
		TextView textNinaFav = (TextView)viewNomsFavoritos.findViewById(R.id.textnina);
		textTodosFav.setTypeface(mainActivity.getAppUtils().getTipoRegular());
		textNinoFav.setTypeface(mainActivity.getAppUtils().getTipoRegular());
		textNinaFav.setTypeface(mainActivity.getAppUtils().getTipoRegular());
		favoritosTodosIc = (ImageView) viewNomsFavoritos.findViewById(R.id.ic_todos);
		favoritosNinoIc = (ImageView) viewNomsFavoritos.findViewById(R.id.ic_nino);
		favoritosNinaIc = (ImageView) viewNomsFavoritos.findViewById(R.id.ic_nina);

		RelativeLayout btn_todosfav = (RelativeLayout) viewNomsFavoritos.findViewById(R.id.btn_todos);
		btn_todosfav.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!favoritosTodos) {
					favoritosTodos = true;
					favoritosNino = false;
					favoritosNina = false;
					favoritosTodosIc.setImageResource(R.drawable.ic_radio_button_selected);
					favoritosNinoIc.setImageResource(R.drawable.ic_radio_button_deselected);
					favoritosNinaIc.setImageResource(R.drawable.ic_radio_button_deselected);
					listnomsFavoritos = listnomsFavoritosTodos;
					setAllNotVisible();
					adaptarNombresFavoritos.notifyDataSetChanged();
				}
			}
		});
		RelativeLayout btn_ninofav = (RelativeLayout) viewNomsFavoritos.findViewById(R.id.btn_nino);
		btn_ninofav.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!favoritosNino) {
					favoritosTodos = false;
					favoritosNino = true;
					favoritosNina = false;
					favoritosTodosIc.setImageResource(R.drawable.ic_radio_button_deselected);
					favoritosNinoIc.setImageResource(R.drawable.ic_radio_button_selected);
					favoritosNinaIc.setImageResource(R.drawable.ic_radio_button_deselected);
					listnomsFavoritos = listnomsFavoritosNino;
					setAllNotVisible();
					adaptarNombresFavoritos.notifyDataSetChanged();
				}
			}
		});
		RelativeLayout btn_ninafav = (RelativeLayout) viewNomsFavoritos.findViewById(R.id.btn_nina);
		btn_ninafav.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!favoritosNina) {
					favoritosTodos = false;
					favoritosNino = false;
					favoritosNina = true;
					favoritosTodosIc.setImageResource(R.drawable.ic_radio_button_deselected);
					favoritosNinoIc.setImageResource(R.drawable.ic_radio_button_deselected);
					favoritosNinaIc.setImageResource(R.drawable.ic_radio_button_selected);
					listnomsFavoritos = listnomsFavoritosNina;
					setAllNotVisible();
					adaptarNombresFavoritos.notifyDataSetChanged();
				}
			}
		});

		editBuscarFavoritos = (EditText)viewNomsFavoritos.findViewById(R.id.editbuscar);
		editBuscarFavoritos.setTypeface(mainActivity.getAppUtils().getTipoRegular());
		editBuscarFavoritos.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager)editBuscarFavoritos.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editBuscarFavoritos.getWindowToken(), 0);

					if(TextUtils.isEmpty(editBuscarFavoritos.getText().toString())) {
						textoBuscar = "";
						initAllValues();
					}
					else {
						buscarNombres(editBuscarFavoritos.getText().toString());
					}
					handled=true;
				}
				return handled;
			}
		});
		editBuscarFavoritos.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if(TextUtils.isEmpty(editBuscarFavoritos.getText().toString())) {
					textoBuscar = "";
					initAllValues();
				}
				else {
					buscarNombres(editBuscarFavoritos.getText().toString());
				}
			}
		});

		listviewFavoritos.addHeaderView(viewNomsFavoritos);
		listviewFavoritos.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(listviewFavoritos.getFirstVisiblePosition() > 10) {
					gototop.setVisibility(View.VISIBLE);
				}
				else {
					gototop.setVisibility(View.INVISIBLE);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(firstVisibleItem > 10) {
					gototop.setVisibility(View.VISIBLE);
				}
				else {
					gototop.setVisibility(View.INVISIBLE);
				}
			}
		});

		// Loads data before the adapters are created, so their first getCount sees filled lists.
		omplirLlistes();

		// Tab widths and the bar animation need measured views, so the first global layout pass
		// runs makeTamanys and opens tab 1, then unregisters. Because numFragment is already 1,
		// moveBarraToDesti animates from 0 to 0 and the bar stays in place. The branch below API
		// 16 uses the older method name for the same removal.
		relTotal.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if(!isVisible) {
							isVisible = true;
							makeTamanys();
							initColorsAndTypes(1);
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
								relTotal.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							} else {
								relTotal.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							}
						}
					}
				});

		// Each tab button logs the page through the activity and switches tabs only when a
		// different tab is tapped.
		btn_nino = (TextView)view.findViewById(R.id.btn_nino);
		btn_nino.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mainActivity.trackPage("Nombres Nino");
				if(numFragment != 1) {
					initColorsAndTypes(1);
				}
			}
		});
		btn_nina = (TextView)view.findViewById(R.id.btn_nina);
		btn_nina.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mainActivity.trackPage("Nombres Nina");
				if(numFragment != 2) {
					initColorsAndTypes(2);
				}
			}
		});
		btn_top100 = (TextView)view.findViewById(R.id.btn_top100);
		btn_top100.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mainActivity.trackPage("Nombres Top100");
				if(numFragment != 3) {
					initColorsAndTypes(3);
				}
			}
		});
		btn_favoritos = (TextView)view.findViewById(R.id.btn_favoritos);
		btn_favoritos.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mainActivity.trackPage("Nombres Favoritos");
				if(numFragment != 4) {
					initColorsAndTypes(4);
				}
			}
		});

		// The adapters are set here, before the first layout pass; that pass runs after this
		// method returns and calls initAllValues, which notifies them.
		adaptarNombresNino = new MiAdapterNombresNino(mainActivity);
		listviesnombresnino.setAdapter(adaptarNombresNino);
		adaptarNombresNina = new MiAdapterNombresNina(mainActivity);
		listviesnombresnina.setAdapter(adaptarNombresNina);
		adaptarNombresTop100 = new MiAdapterNombresTop100(mainActivity);
		listviewnombrestop100.setAdapter(adaptarNombresTop100);
		adaptarNombresFavoritos = new MiAdapterNombresFavoritos(mainActivity);
		listviewFavoritos.setAdapter(adaptarNombresFavoritos);

		// Fills both A–Z strips; buscarNombres later replaces them with search-result letters and
		// initAllValues restores them.
		omplirLletres(1);
		omplirLletres(2);

		return view;
	}

	/**
	 * Picks the index letter size from the AppUtils screen flags. Phones use 18 at xhdpi and above
	 * and 16 otherwise; large tablets use 22 at tvdpi or 20 at mdpi; xlarge tablets use 30 at mdpi
	 * or hdpi. Any other tablet combination keeps the current value, 18 at first.
	 */
	private void initValues(){
		if (!AppUtils.isTablet) {
			if (AppUtils.isXhdpi || AppUtils.isXxhdpi || AppUtils.isXxxhdpi) {
				textSizeLletres = 18;
			} else {
				textSizeLletres = 16;
			}
		} else {
			if(AppUtils.isLargeScreen){
				if(AppUtils.isTvdpi) {
					textSizeLletres = 22;
				} else if(AppUtils.isMdpi){
					textSizeLletres = 20;
				}
			}
			else if(AppUtils.isXLargeScreen){
				if(AppUtils.isMdpi) {
					textSizeLletres = 30;
				} else if(AppUtils.isHdpi){
					textSizeLletres = 30;
				}
			}
		}
	}

	private void omplirLlistes() {
		nomsTop100 = mainActivity.getDatabaseNova().getNombresRanking();
		nomsFavoritos = mainActivity.getDatabaseVella().getNombresFavoritos();
		nomsNino = mainActivity.getDatabaseNova().getNombresNino();
		nomsNina = mainActivity.getDatabaseNova().getNombresNina();

		for(Nombre n : nomsFavoritos) {
			ElementNombre e = new ElementNombre();
			e.setNombre(n);
			e.setVisible(false);
			e.setFavorito(true);
			listnomsFavoritosTodos.add(e);
			if(n.getGenero().compareTo("m") == 0 || n.getGenero().compareTo("mf") == 0) {
				listnomsFavoritosNino.add(e);
			}
			if(n.getGenero().compareTo("f") == 0 || n.getGenero().compareTo("mf") == 0) {
				listnomsFavoritosNina.add(e);
			}
			listnomsFavoritos = listnomsFavoritosTodos;
		}
		for(Nombre n : nomsTop100) {
			ElementNombre e= new ElementNombre();
			e.setNombre(n);
			e.setVisible(false);
			if (nomsFavoritos.contains(n)) {
				e.setFavorito(true);
			}
			listnomsTop100Todos.add(e);
			if(n.getGenero().compareTo("m") == 0 || n.getGenero().compareTo("mf") == 0) {
				listnomsTop100Nino.add(e);
			}
			if(n.getGenero().compareTo("f") == 0 || n.getGenero().compareTo("mf") == 0) {
				listnomsTop100Nina.add(e);
			}
			listnomsTop100 = listnomsTop100Todos;
		}
		for(Nombre n : nomsNino) {
			ElementNombre e= new ElementNombre();
			e.setNombre(n);
			e.setVisible(false);
			if (nomsFavoritos.contains(n)) {
				e.setFavorito(true);
			}
			listnomsNino.add(e);
		}
		for(Nombre n : nomsNina) {
			ElementNombre e= new ElementNombre();
			e.setNombre(n);
			e.setVisible(false);
			if (nomsFavoritos.contains(n)) {
				e.setFavorito(true);
			}
			listnomsNina.add(e);
		}

	}

	/**
	 * Reloads all four raw lists from the databases but rebuilds wrappers only for the active tab.
	 * The other tabs keep their previous wrappers until they are shown, because initColorsAndTypes
	 * calls this again on each switch. Rebuilt rows start collapsed, and the active filter flag
	 * chooses which sublist the ranking or favoritos tab shows.
	 */
	private void initAllValues() {
		nomsTop100 = mainActivity.getDatabaseNova().getNombresRanking();
		nomsFavoritos = mainActivity.getDatabaseVella().getNombresFavoritos();
		nomsNino = mainActivity.getDatabaseNova().getNombresNino();
		nomsNina = mainActivity.getDatabaseNova().getNombresNina();

		if(numFragment == 1) {
			listnomsNino.clear();
			for(Nombre n : nomsNino) {
				ElementNombre e= new ElementNombre();
				e.setNombre(n);
				e.setVisible(false);
				if (nomsFavoritos.contains(n)) {
					e.setFavorito(true);
				}
				listnomsNino.add(e);
			}
			// Restores the full A–Z strip, replacing any search-result letters.
			omplirLletres(1);
			adaptarNombresNino.notifyDataSetChanged();
		}
		else if(numFragment == 2) {
			listnomsNina.clear();
			for(Nombre n : nomsNina) {
				ElementNombre e= new ElementNombre();
				e.setNombre(n);
				e.setVisible(false);
				if (nomsFavoritos.contains(n)) {
					e.setFavorito(true);
				}
				listnomsNina.add(e);
			}
			omplirLletres(2);
			adaptarNombresNina.notifyDataSetChanged();
		}
		else if(numFragment == 3) {
			// listnomsTop100 refers to one of the three sublists, so this clear empties that
			// sublist too. All three are then cleared and refilled before the reference is
			// reassigned below.
			listnomsTop100.clear();
			listnomsTop100Todos.clear();
			listnomsTop100Nino.clear();
			listnomsTop100Nina.clear();
			for(Nombre n : nomsTop100) {
				ElementNombre e= new ElementNombre();
				e.setNombre(n);
				e.setVisible(false);
				if (nomsFavoritos.contains(n)) {
					e.setFavorito(true);
				}
				listnomsTop100Todos.add(e);
				if(n.getGenero().compareTo("m") == 0 || n.getGenero().compareTo("mf") == 0) {
					listnomsTop100Nino.add(e);
				}
				if(n.getGenero().compareTo("f") == 0 || n.getGenero().compareTo("mf") == 0) {
					listnomsTop100Nina.add(e);
				}
			}
			if(top100Todos) {
				listnomsTop100 = listnomsTop100Todos;
			}
			if(top100Nino) {
				listnomsTop100 = listnomsTop100Nino;
			}
			if(top100Nina) {
				listnomsTop100 = listnomsTop100Nina;
			}
			adaptarNombresTop100.notifyDataSetChanged();
		}
		else if(numFragment == 4) {
			// As with the ranking, listnomsFavoritos aliases one of the sublists, all of which are
			// cleared, refilled and then reselected by the favoritos flags.
			listnomsFavoritos.clear();
			listnomsFavoritosTodos.clear();
			listnomsFavoritosNino.clear();
			listnomsFavoritosNina.clear();
			for(Nombre n : nomsFavoritos) {
				ElementNombre e = new ElementNombre();
				e.setNombre(n);
				e.setVisible(false);
				e.setFavorito(true);
				listnomsFavoritosTodos.add(e);
				if(n.getGenero().compareTo("m") == 0 || n.getGenero().compareTo("mf") == 0) {
					listnomsFavoritosNino.add(e);
				}
				if(n.getGenero().compareTo("f") == 0 || n.getGenero().compareTo("mf") == 0) {
					listnomsFavoritosNina.add(e);
				}
			}
			if(favoritosTodos) {
				listnomsFavoritos = listnomsFavoritosTodos;
			}
			if(favoritosNino) {
				listnomsFavoritos = listnomsFavoritosNino;
			}
			if(favoritosNina) {
				listnomsFavoritos = listnomsFavoritosNina;
			}
			adaptarNombresFavoritos.notifyDataSetChanged();
		}
	}

	/**
	 * Filters all four tabs at once with a case-insensitive substring match in the default locale;
	 * a query 'an' keeps both 'Juan' and 'Ana'. For nino and nina it also collects the distinct
	 * first characters of the matches and rebuilds the index strips with just those, which leaves
	 * a strip empty when nothing matches. Unlike initAllValues, it works from the raw lists
	 * already loaded and does not read the databases.
	 */
	private void buscarNombres(String textoBuscar) {
		// The raw query is stored before lowercasing, so the search field shows it as typed when
		// another tab is opened.
		this.textoBuscar = textoBuscar;
		listnomsNino.clear();
		listLletresSearch.clear();
		for(Nombre n : nomsNino) {
			// Lowercasing is repeated for each name but yields the same value after the first
			// pass.
			textoBuscar= textoBuscar.toLowerCase(Locale.getDefault());
			final String text = n.getNombre().toLowerCase(Locale.getDefault());
			if (text.contains(textoBuscar)) {
				ElementNombre e= new ElementNombre();
				e.setNombre(n);
				e.setVisible(false);
				if (nomsFavoritos.contains(n)) {
					e.setFavorito(true);
				}
				listnomsNino.add(e);
				// Keeps the first character as written, so the strip letter matches the
				// case-sensitive comparison in searchPosition.
				String lletraBase = new String(n.getNombre().substring(0,1));
				if(!listLletresSearch.contains(lletraBase)) {
					listLletresSearch.add(lletraBase);
				}
			}
		}
		omplirLletresSearch(1,listLletresSearch);
		adaptarNombresNino.notifyDataSetChanged();

		listnomsNina.clear();
		listLletresSearch.clear();
		for(Nombre n : nomsNina) {
			textoBuscar= textoBuscar.toLowerCase(Locale.getDefault());
			final String text = n.getNombre().toLowerCase(Locale.getDefault());
			if (text.contains(textoBuscar)) {
				ElementNombre e= new ElementNombre();
				e.setNombre(n);
				e.setVisible(false);
				if (nomsFavoritos.contains(n)) {
					e.setFavorito(true);
				}
				listnomsNina.add(e);
				String lletraBase = new String(n.getNombre().substring(0,1));
				if(!listLletresSearch.contains(lletraBase)) {
					listLletresSearch.add(lletraBase);
				}
			}
		}
		omplirLletresSearch(2,listLletresSearch);
		adaptarNombresNina.notifyDataSetChanged();

		listnomsTop100.clear();
		listnomsTop100Todos.clear();
		listnomsTop100Nino.clear();
		listnomsTop100Nina.clear();
		for(Nombre n : nomsTop100) {
			textoBuscar= textoBuscar.toLowerCase(Locale.getDefault());
			final String text = n.getNombre().toLowerCase(Locale.getDefault());
			if (text.contains(textoBuscar)) {
				ElementNombre e= new ElementNombre();
				e.setNombre(n);
				e.setVisible(false);
				if (nomsFavoritos.contains(n)) {
					e.setFavorito(true);
				}
				listnomsTop100Todos.add(e);
				if(n.getGenero().compareTo("m") == 0 || n.getGenero().compareTo("mf") == 0) {
					listnomsTop100Nino.add(e);
				}
				if(n.getGenero().compareTo("f") == 0 || n.getGenero().compareTo("mf") == 0) {
					listnomsTop100Nina.add(e);
				}
			}
		}
		// Reapplies the active filter so the ranking tab shows the matching freshly built sublist.
		if(top100Todos) {
			listnomsTop100 = listnomsTop100Todos;
		}
		if(top100Nino) {
			listnomsTop100 = listnomsTop100Nino;
		}
		if(top100Nina) {
			listnomsTop100 = listnomsTop100Nina;
		}
		adaptarNombresTop100.notifyDataSetChanged();

		listnomsFavoritos.clear();
		listnomsFavoritosTodos.clear();
		listnomsFavoritosNino.clear();
		listnomsFavoritosNina.clear();
		for(Nombre n : nomsFavoritos) {
			textoBuscar= textoBuscar.toLowerCase(Locale.getDefault());
			final String text = n.getNombre().toLowerCase(Locale.getDefault());
			if (text.contains(textoBuscar)) {
				ElementNombre e = new ElementNombre();
				e.setNombre(n);
				e.setVisible(false);
				e.setFavorito(true);
				listnomsFavoritosTodos.add(e);
				if(n.getGenero().compareTo("m") == 0 || n.getGenero().compareTo("mf") == 0) {
					listnomsFavoritosNino.add(e);
				}
				if(n.getGenero().compareTo("f") == 0 || n.getGenero().compareTo("mf") == 0) {
					listnomsFavoritosNina.add(e);
				}
			}
		}
		// Same reselection for the favoritos tab after its sublists are rebuilt from the filtered
		// names.
		if(favoritosTodos) {
			listnomsFavoritos = listnomsFavoritosTodos;
		}
		if(favoritosNino) {
			listnomsFavoritos = listnomsFavoritosNino;
		}
		if(favoritosNina) {
			listnomsFavoritos = listnomsFavoritosNina;
		}
		adaptarNombresFavoritos.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the index strip for one header (1 nino, 2 nina) with one TextView per entry of
	 * lletres. Padding depends on the screen flags: 5 px at large tvdpi or xlarge mdpi/hdpi, 3 px
	 * at large mdpi, none otherwise. Each letter scrolls its list to the first name starting with
	 * it, but only while that list's tab is active.
	 */
	private void omplirLletres(int sexo) {
		if(sexo == 1) {
			inflatelletresNino.removeAllViews();
			for(int i=0;i<lletres.length;i++) {
				TextView etTitol = new TextView(mainActivity);
				final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				if (AppUtils.isLargeScreen) {
					if (AppUtils.isTvdpi) {
						etTitol.setPadding(5, 0, 5, 0);
					} else if(AppUtils.isMdpi){
						etTitol.setPadding(3, 0, 3, 0);
					}
				} else if (AppUtils.isXLargeScreen) {
					if (AppUtils.isMdpi || AppUtils.isHdpi) {
						etTitol.setPadding(5, 0, 5, 0);
					}

				}
				etTitol.setLayoutParams(params);
				etTitol.setTypeface(mainActivity.getAppUtils().getTipoRegular());
				etTitol.setTextSize(textSizeLletres);
				etTitol.setTextColor(Color.argb(255, 130, 130, 130));
				etTitol.setText(lletres[i]);
				final String letter = lletres[i];
				etTitol.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// searchPosition counts list items, and the +1 skips the header at
						// ListView position 0.
						int position = searchPosition(letter);
						if(numFragment == 1)
							listviesnombresnino.setSelection(position+1);
					}
				});
				inflatelletresNino.addView(etTitol);
			}
		}
		else if(sexo == 2) {
			inflatelletresNina.removeAllViews();
			for(int i=0;i<lletres.length;i++) {
				TextView etTitol = new TextView(mainActivity);
				final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				if (AppUtils.isLargeScreen) {
					if (AppUtils.isTvdpi) {
						etTitol.setPadding(5, 0, 5, 0);
					} else if(AppUtils.isMdpi){
						etTitol.setPadding(3, 0, 3, 0);
					}
				} else if (AppUtils.isXLargeScreen) {
					if (AppUtils.isMdpi || AppUtils.isHdpi) {
						etTitol.setPadding(5, 0, 5, 0);
					}

				}
				etTitol.setLayoutParams(params);
				etTitol.setTypeface(mainActivity.getAppUtils().getTipoRegular());
				etTitol.setTextSize(textSizeLletres);
				etTitol.setTextColor(Color.argb(255, 130, 130, 130));
				etTitol.setText(lletres[i]);
				final String letter = lletres[i];
				etTitol.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = searchPosition(letter);
						if(numFragment == 2)
							listviesnombresnina.setSelection(position+1);
					}
				});
				inflatelletresNina.addView(etTitol);
			}
		}
	}

	/**
	 * Same as omplirLletres, but draws only the given letters, in the order given. buscarNombres
	 * passes the first characters of matching names, so an empty list leaves the strip blank.
	 */
	private void omplirLletresSearch(int sexo, List<String> lista) {
		if(sexo == 1) {
			inflatelletresNino.removeAllViews();
			for(String letra : lista) {
				TextView etTitol = new TextView(mainActivity);
				final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				if (AppUtils.isLargeScreen) {
					if (AppUtils.isTvdpi) {
						etTitol.setPadding(5, 0, 5, 0);
					} else if(AppUtils.isMdpi){
						etTitol.setPadding(3, 0, 3, 0);
					}
				} else if (AppUtils.isXLargeScreen) {
					if (AppUtils.isMdpi || AppUtils.isHdpi) {
						etTitol.setPadding(5, 0, 5, 0);
					}

				}
				etTitol.setLayoutParams(params);
				etTitol.setTypeface(mainActivity.getAppUtils().getTipoRegular());
				etTitol.setTextSize(textSizeLletres);
				etTitol.setTextColor(Color.argb(255, 130, 130, 130));
				etTitol.setText(letra);
				final String letter = letra;
				etTitol.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = searchPosition(letter);
						if(numFragment == 1)
							listviesnombresnino.setSelection(position+1);
					}
				});
				inflatelletresNino.addView(etTitol);
			}
		}
		else if(sexo == 2) {
			inflatelletresNina.removeAllViews();
			for(String letra : lista) {
				TextView etTitol = new TextView(mainActivity);
				final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				if (AppUtils.isLargeScreen) {
					if (AppUtils.isTvdpi) {
						etTitol.setPadding(5, 0, 5, 0);
					} else if(AppUtils.isMdpi){
						etTitol.setPadding(3, 0, 3, 0);
					}
				} else if (AppUtils.isXLargeScreen) {
					if (AppUtils.isMdpi || AppUtils.isHdpi) {
						etTitol.setPadding(5, 0, 5, 0);
					}

				}
				etTitol.setLayoutParams(params);
				etTitol.setTypeface(mainActivity.getAppUtils().getTipoRegular());
				etTitol.setTextSize(textSizeLletres);
				etTitol.setTextColor(Color.argb(255, 130, 130, 130));
				etTitol.setText(letra);
				final String letter = letra;
				etTitol.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = searchPosition(letter);
						if(numFragment == 2)
							listviesnombresnina.setSelection(position+1);
					}
				});
				inflatelletresNina.addView(etTitol);
			}
		}
	}

	/**
	 * Returns the index of the first name in the active nino or nina list whose first character
	 * equals letter, compared case-sensitively. Example: for Aaron, Abel and Bruno with letter
	 * 'B', the loop counts two misses and breaks at index 2, so the caller selects ListView row 3
	 * after the header. A letter with no match returns the list size; on tabs 3 and 4 the result
	 * is 0.
	 */
	private int searchPosition(String letter) {
		int position = 0;
		if(numFragment == 1) {
			for(ElementNombre n : listnomsNino) {
				String lletraNom = n.getNombre().getNombre();
				String lletraBase = new String(lletraNom.substring(0,1));
				int result = letter.compareTo(lletraBase);
				if(result == 0) {
					break;
				}
				else {
					position++;
				}
			}
		}
		else if(numFragment == 2) {
			for(ElementNombre n : listnomsNina) {
				String lletraNom = n.getNombre().getNombre();
				String lletraBase = new String(lletraNom.substring(0,1));
				int result = letter.compareTo(lletraBase);
				if(result == 0) {
					break;
				}
				else {
					position++;
				}
			}
		}
		return position;
	}

	/**
	 * Gives the tab buttons an equal share of the screen width; with screenWidth 1080 and
	 * numButtons 4, mida is 270. It sets that width on TextView children of relselectinfo in child
	 * order and stops after three have been set. The selection bar gets the same width on the
	 * first pass through the loop.
	 */
	private void makeTamanys() {
		int mida = AppUtils.screenWidth / numButtons;
		int numBtns = 0;
		for(int i = 0; i< relselectinfo.getChildCount(); i++){
			View v = relselectinfo.getChildAt(i);

			if(v instanceof TextView) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
				lp.width = mida;
				v.setLayoutParams(lp);
				numBtns++;
			}
			if(i==0) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) barraselected.getLayoutParams();
				lp.width = mida;
				barraselected.setLayoutParams(lp);
			}
			if(numBtns == 3) {
				break;
			}
		}
	}

	/**
	 * Switches to tab numFrag. It animates the bar from the old tab, which is why moveBarraToDesti
	 * runs before numFragment changes. It then refreshes the new tab's data under the current
	 * query, shows its ListView, highlights its button in semibold green, dims the others and
	 * copies textoBuscar into its search field.
	 */
	private void initColorsAndTypes(int numFrag) {

		moveBarraToDesti(numFrag);
		numFragment = numFrag;

		if (!TextUtils.isEmpty(textoBuscar)) {
			buscarNombres(textoBuscar);
		}
		else {
			initAllValues();
		}

		omplirInfo(numFrag);

		switch (numFrag) {
			case 1:
				btn_nino.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
				btn_nino.setTextColor(Color.argb(255,139,189,98));
				btn_nina.setTypeface(mainActivity.getAppUtils().getTipoRegular());
				btn_nina.setTextColor(Color.argb(255,130,130,130));
				btn_top100.setTypeface(mainActivity.getAppUtils().getTipoRegular());
				btn_top100.setTextColor(Color.argb(255,130,130,130));
				btn_favoritos.setTypeface(mainActivity.getAppUtils().getTipoRegular());
				btn_favoritos.setTextColor(Color.argb(255,130,130,130));
				// setText fires this field's TextWatcher, which filters or reloads once more with
				// the same text.
				if (!TextUtils.isEmpty(textoBuscar)) {
					editBuscarNino.setText(textoBuscar);
				}
				else {
					editBuscarNino.setText("");
				}
				break;
			case 2:
				btn_nina.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
				btn_nina.setTextColor(Color.argb(255,139,189,98));
				btn_nino.setTypeface(mainActivity.getAppUtils().getTipoRegular());
				btn_nino.setTextColor(Color.argb(255,130,130,130));
				btn_top100.setTypeface(mainActivity.getAppUtils().getTipoRegular());
				btn_top100.setTextColor(Color.argb(255,130,130,130));
				btn_favoritos.setTypeface(mainActivity.getAppUtils().getTipoRegular());
				btn_favoritos.setTextColor(Color.argb(255,130,130,130));
				if (!TextUtils.isEmpty(textoBuscar)) {
					editBuscarNina.setText(textoBuscar);
				}
				else {
					editBuscarNina.setText("");
				}
				break;
			case 3:
				btn_top100.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
				btn_top100.setTextColor(Color.argb(255,139,189,98));
				btn_nino.setTypeface(mainActivity.getAppUtils().getTipoRegular());
				btn_nino.setTextColor(Color.argb(255,130,130,130));
				btn_nina.setTypeface(mainActivity.getAppUtils().getTipoRegular());
				btn_nina.setTextColor(Color.argb(255,130,130,130));
				btn_favoritos.setTypeface(mainActivity.getAppUtils().getTipoRegular());
				btn_favoritos.setTextColor(Color.argb(255,130,130,130));
				if (!TextUtils.isEmpty(textoBuscar)) {
					editBuscarTop100.setText(textoBuscar);
				}
				else {
					editBuscarTop100.setText("");
				}
				break;
			case 4:
				btn_favoritos.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
				btn_favoritos.setTextColor(Color.argb(255,139,189,98));
				btn_nino.setTypeface(mainActivity.getAppUtils().getTipoRegular());
				btn_nino.setTextColor(Color.argb(255,130,130,130));
				btn_nina.setTypeface(mainActivity.getAppUtils().getTipoRegular());
				btn_nina.setTextColor(Color.argb(255,130,130,130));
				btn_top100.setTypeface(mainActivity.getAppUtils().getTipoRegular());
				btn_top100.setTextColor(Color.argb(255,130,130,130));
				if (!TextUtils.isEmpty(textoBuscar)) {
					editBuscarFavoritos.setText(textoBuscar);
				}
				else {
					editBuscarFavoritos.setText("");
				}
				break;
		}
	}

	/**
	 * Shows only the ListView for the given tab. GONE is used rather than INVISIBLE, so the hidden
	 * lists take no layout space.
	 */
	private void omplirInfo(int fragment) {
		switch (fragment) {
			case 1:
				listviesnombresnino.setVisibility(View.VISIBLE);
				listviesnombresnina.setVisibility(View.GONE);
				listviewnombrestop100.setVisibility(View.GONE);
				listviewFavoritos.setVisibility(View.GONE);
				break;
			case 2:
				listviesnombresnino.setVisibility(View.GONE);
				listviesnombresnina.setVisibility(View.VISIBLE);
				listviewnombrestop100.setVisibility(View.GONE);
				listviewFavoritos.setVisibility(View.GONE);
				break;
			case 3:
				listviewnombrestop100.setVisibility(View.VISIBLE);
				listviesnombresnino.setVisibility(View.GONE);
				listviesnombresnina.setVisibility(View.GONE);
				listviewFavoritos.setVisibility(View.GONE);
				break;
			case 4:
				listviewnombrestop100.setVisibility(View.GONE);
				listviesnombresnino.setVisibility(View.GONE);
				listviesnombresnina.setVisibility(View.GONE);
				listviewFavoritos.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Animates the selection bar's translationX from the old tab's left edge to the new one,
	 * reading numFragment as the old tab. From tab 1 the start is 0. Toward tab 1, the end is the
	 * negated left edge of btn_nino from tabs 3 or 4 and 0 from tab 2. When both old and new tab
	 * are 1, as on the first layout, both ends are 0.
	 */
	private void moveBarraToDesti(int desti) {
		int posicioinicial = 0;
		int posicifinal = 0;

		switch (numFragment) {
			case 1:
				if(desti == 2) {
					posicifinal = btn_nina.getLeft();
				}
				else if(desti == 3) {
					posicifinal = btn_top100.getLeft();
				}
				else if(desti == 4) {
					posicifinal = btn_favoritos.getLeft();
				}
				break;
			case 2:
				posicioinicial = btn_nina.getLeft();
				if(desti == 1) {
					posicifinal = btn_nino.getLeft();
				}
				else if(desti == 3) {
					posicifinal = btn_top100.getLeft();
				}
				else if(desti == 4) {
					posicifinal = btn_favoritos.getLeft();
				}
				break;
			case 3:
				posicioinicial = btn_top100.getLeft();
				if(desti == 1) {
					posicifinal = -btn_nino.getLeft();
				}
				else if(desti == 2) {
					posicifinal = btn_nina.getLeft();
				}
				else if(desti == 4) {
					posicifinal = btn_favoritos.getLeft();
				}
				break;
			case 4:
				posicioinicial = btn_favoritos.getLeft();
				if(desti == 1) {
					posicifinal = -btn_nino.getLeft();
				}
				else if(desti == 2) {
					posicifinal = btn_nina.getLeft();
				}
				else if(desti == 3) {
					posicifinal = btn_top100.getLeft();
				}
				break;
		}
		// The 500 ms passed here is replaced by the later setDuration, so the animation runs 300
		// ms at constant speed.
		ObjectAnimator animMoveToRight = ObjectAnimator.ofFloat(barraselected, "translationX", posicioinicial, posicifinal).setDuration(500);
		animMoveToRight.setInterpolator(new LinearInterpolator());
		animMoveToRight.setDuration(300);
		animMoveToRight.start();
	}

	/**
	 * Rotates a row's arrow to -90 degrees when expanding and back to 0 when collapsing, over 300
	 * ms. The first flag only affects collapsing: getView passes true so recycled collapsed rows
	 * snap back in 0 ms, while expanding always animates.
	 */
	private void animateFlecha(ImageView img, boolean expand, boolean first) {
		if(expand) {
			ObjectAnimator anim = ObjectAnimator.ofFloat(img, "rotation", 0f, -90f);
			anim.setDuration(300);
			anim.setInterpolator(new LinearInterpolator());
			anim.start();
		}
		else {
			ObjectAnimator anim = ObjectAnimator.ofFloat(img, "rotation", -90f, 0f);
			if(first) {
				anim.setDuration(0);
			}
			else {
				anim.setDuration(300);
			}
			anim.setInterpolator(new LinearInterpolator());
			anim.start();
		}
	}

	private void setAllNotVisible() {
		if(numFragment == 1) {
			for(ElementNombre n : listnomsNino) {
				n.setVisible(false);
			}
		}
		else if(numFragment == 2) {
			for(ElementNombre n : listnomsNina) {
				n.setVisible(false);
			}
		}
		else if(numFragment == 3) {
			for(ElementNombre n : listnomsTop100) {
				n.setVisible(false);
			}
		}
		else if(numFragment == 4) {
			for(ElementNombre n : listnomsFavoritos) {
				n.setVisible(false);
			}
		}
	}

	/**
	 * Hides the soft keyboard for each of the four search fields, since any of them may hold
	 * focus; the input service comes from one field's context and is reused. It ends with
	 * setVisibilityBarraButtons on the activity, as onCreateView also does.
	 */
	public void closeAllKeyboards() {
		InputMethodManager imm = (InputMethodManager)editBuscarNina.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editBuscarNina.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(editBuscarNino.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(editBuscarTop100.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(editBuscarFavoritos.getWindowToken(), 0);
		mainActivity.setVisibilityBarraButtons();
	}

	/**
	 * Holds the views of one item row. The four empty subclasses below let each adapter create its
	 * own holder type through GetViewHolder, while all binding stays here.
	 */
	abstract class ViewHolderBase{
		TextView nombre, santo, origen, significado;
		ImageView flecha, chechbox;
		RelativeLayout relDescripcio;

		/**
		 * Looks up the row views once, when a row is first inflated, and applies the regular
		 * typeface; getView then reuses the holder from the view tag.
		 */
		public void Bind(View view){
			nombre = (TextView)view.findViewById(R.id.nombre);
			nombre.setTypeface(mainActivity.getAppUtils().getTipoRegular());
			flecha = (ImageView)view.findViewById(R.id.flecha);
			chechbox = (ImageView)view.findViewById(R.id.chechbox);
			relDescripcio = (RelativeLayout)view.findViewById(R.id.reldescripcio);
			santo = (TextView)view.findViewById(R.id.santo);
			santo.setTypeface(mainActivity.getAppUtils().getTipoRegular());
			origen = (TextView)view.findViewById(R.id.origen);
			origen.setTypeface(mainActivity.getAppUtils().getTipoRegular());
			significado = (TextView)view.findViewById(R.id.significado);
			significado.setTypeface(mainActivity.getAppUtils().getTipoRegular());
		}

		/**
		 * Writes the label and content separated by one space, with the label in semibold and the
		 * content in regular. For a 6-character label and 4-character content the text is 11 long:
		 * semibold covers 0 to 6, the space at 6 is unstyled and regular covers 7 to 11.
		 */
		public void SetStyledText(TextView textView, int labelStringId, String content) {
			String label = mainActivity.getString(labelStringId);
			String text = label + " " + content;
			SpannableString spannable = new SpannableString(text);
			Typeface fontSemibold = mainActivity.getAppUtils().getTipoSemiBold();
			Typeface fontRegular = mainActivity.getAppUtils().getTipoRegular();
			spannable.setSpan(new CustomTypefaceSpan(fontSemibold), 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new CustomTypefaceSpan(fontRegular), label.length() + 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(spannable);
		}
	}

	class ViewHolderNino extends ViewHolderBase{
	}

	class ViewHolderTop100 extends ViewHolderBase{
	}

	class ViewHolderFavoritos extends ViewHolderBase{
	}

	class ViewHolderNina extends ViewHolderBase{
	}

	/**
	 * Shared row logic for the four lists; subclasses supply the backing list, holder type, click
	 * listener and their own adapter instance. getCount and getItem call GetTopList on every use.
	 * Reassigning listnomsTop100 or listnomsFavoritos and then calling notifyDataSetChanged
	 * therefore switches the displayed data without a new adapter.
	 */
	private abstract class MiAdapterNombres extends BaseAdapter {
		private LayoutInflater mInflater;

		public MiAdapterNombres(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return GetTopList().size();
		}

		@Override
		public Object getItem(int position) {
			return GetTopList().get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, so ids shift whenever a list is rebuilt or filtered.
			return position;
		}

		protected abstract List<ElementNombre> GetTopList();

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			List<ElementNombre> topList = GetTopList();
			ViewHolderBase holder;

			// A new row is inflated and bound only when the ListView has none to reuse; otherwise
			// the holder stored in the tag is taken back.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.fragment_mibebe_nombres_itemnormal, null);
				holder = GetViewHolder();
				holder.Bind(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderBase) convertView.getTag();
			}

			holder.nombre.setText(topList.get(position).getNombre().getNombre());
			holder.SetStyledText(holder.santo, R.string.miembarazo_mibebe_nombres_santo,
					topList.get(position).getNombre().getSanto());
			holder.SetStyledText(holder.origen, R.string.miembarazo_mibebe_nombres_origen,
					topList.get(position).getNombre().getOrigen());
			holder.SetStyledText(holder.significado, R.string.miembarazo_mibebe_nombres_significado,
					topList.get(position).getNombre().getSignificado());

			// Expanded rows show the description and the turned arrow; collapsed rows hide it and
			// snap the arrow back, clearing state left over from a recycled row.
			if(topList.get(position).isVisible()) {
				holder.relDescripcio.setVisibility(View.VISIBLE);
				animateFlecha(holder.flecha, true, true);
			}
			else {
				holder.relDescripcio.setVisibility(View.GONE);
				animateFlecha(holder.flecha, false, true);
			}

			// The favourite icon follows gender: 'm' or 'mf' uses the nino icon, any other code
			// the nina icon.
			if(topList.get(position).isFavorito()) {
				if(topList.get(position).getNombre().getGenero().compareTo("m") == 0 ||
						topList.get(position).getNombre().getGenero().compareTo("mf") == 0) {
					holder.chechbox.setImageResource(R.drawable.ic_favorito_nino);
				}
				else {
					holder.chechbox.setImageResource(R.drawable.ic_favorito_nina);
				}
			}
			else {
				holder.chechbox.setImageResource(R.drawable.ic_favorito_deselected);
			}

			// One listener handles both the favourite icon and the whole row, telling them apart
			// by view id. A fresh listener is made on each bind, so the captured position always
			// matches the row's current item.
			View.OnClickListener listsner = GetListsner(position, holder);

			holder.chechbox.setOnClickListener(listsner);
			convertView.setOnClickListener(listsner);
			return convertView;
		}

		/**
		 * Toggles a row's description. Closing animates the arrow and hides the panel directly,
		 * without a redraw. Opening first collapses every row of the active tab, then marks this
		 * row and redraws, so the previously open row closes and this one shows expanded.
		 */
		protected void SetDescription(int position, ViewHolderBase holder,
									  List<ElementNombre> topList) {
			if(topList.get(position).isVisible()) {
				animateFlecha(holder.flecha, false, false);
				topList.get(position).setVisible(false);
				holder.relDescripcio.setVisibility(View.GONE);
			}
			else {
				setAllNotVisible();
				topList.get(position).setVisible(true);
				GetAdapter().notifyDataSetChanged();
			}
		}

		protected abstract ViewHolderBase GetViewHolder();

		protected abstract View.OnClickListener GetListsner(int position, ViewHolderBase holder);

		protected abstract MiAdapterNombres GetAdapter();
	}

	private class MiAdapterNombresNino extends MiAdapterNombres {

		public MiAdapterNombresNino(Context context) {
			super(context);
		}

		@Override
		protected List<ElementNombre> GetTopList() {
			return listnomsNino;
		}

		@Override
		protected View.OnClickListener GetListsner(final int position, final ViewHolderBase holder) {
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<ElementNombre> topList = GetTopList();
					if (v.getId() == R.id.chechbox) {
						if(topList.get(position).isFavorito()) {
							topList.get(position).setFavorito(false);
							mainActivity.getDatabaseVella().eliminarNombreDeFavoritos(topList.get(position).getNombre());
							nomsFavoritos.remove(topList.get(position).getNombre());
							holder.chechbox.setImageResource(R.drawable.ic_favorito_deselected);
						}
						else {
							mainActivity.trackEventAppsCategoria("Nombres","Añadir favorito","Añadir favorito");
							topList.get(position).setFavorito(true);
							mainActivity.getDatabaseVella().guardarNomPreferit(topList.get(position).getNombre());
							nomsFavoritos.add(topList.get(position).getNombre());
							holder.chechbox.setImageResource(R.drawable.ic_favorito_general);
						}
					}
					else {
						SetDescription(position, holder, topList);
					}
				}
			};
		}

		/**
		 * Returns the fragment field, so SetDescription redraws the instance attached to the
		 * ListView.
		 */
		@Override
		protected MiAdapterNombres GetAdapter() {
			return adaptarNombresNino;
		}

		@Override
		protected ViewHolderBase GetViewHolder() {
			return new ViewHolderNino();
		}

	}

	/**
	 * Same behaviour as the nino adapter, over listnomsNina.
	 */
	private class MiAdapterNombresNina extends MiAdapterNombres {

		public MiAdapterNombresNina(Context context) {
			super(context);
		}

		@Override
		protected List<ElementNombre> GetTopList() {
			return listnomsNina;
		}

		@Override
		protected View.OnClickListener GetListsner(final int position, final ViewHolderBase holder) {
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<ElementNombre> topList = GetTopList();
					if (v.getId() == R.id.chechbox) {
						if(topList.get(position).isFavorito()) {
							topList.get(position).setFavorito(false);
							mainActivity.getDatabaseVella().eliminarNombreDeFavoritos(topList.get(position).getNombre());
							nomsFavoritos.remove(topList.get(position).getNombre());
							holder.chechbox.setImageResource(R.drawable.ic_favorito_deselected);
						}
						else {
							mainActivity.trackEventAppsCategoria("Nombres","Añadir favorito","Añadir favorito");
							topList.get(position).setFavorito(true);
							mainActivity.getDatabaseVella().guardarNomPreferit(topList.get(position).getNombre());
							nomsFavoritos.add(topList.get(position).getNombre());
							holder.chechbox.setImageResource(R.drawable.ic_favorito_general);
						}
					}
					else {
						SetDescription(position, holder, topList);
					}
				}
			};
		}

		@Override
		protected MiAdapterNombres GetAdapter() {
			return adaptarNombresNina;
		}

		@Override
		protected ViewHolderBase GetViewHolder() {
			return new ViewHolderNina();
		}

	}

	private class MiAdapterNombresTop100 extends MiAdapterNombres {

		public MiAdapterNombresTop100(Context context) {
			super(context);
		}

		@Override
		protected List<ElementNombre> GetTopList() {
			return listnomsTop100;
		}

		/**
		 * Like the nino listener, except that adding a favourite sets the gender icon at once,
		 * matching what getView draws.
		 */
		@Override
		protected View.OnClickListener GetListsner(final int position,
												   final ViewHolderBase holder) {
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<ElementNombre> topList = GetTopList();
					if (v.getId() == R.id.chechbox) {
						if(topList.get(position).isFavorito()) {
							topList.get(position).setFavorito(false);
							mainActivity.getDatabaseVella().eliminarNombreDeFavoritos(topList.get(position).getNombre());
							nomsFavoritos.remove(topList.get(position).getNombre());
							holder.chechbox.setImageResource(R.drawable.ic_favorito_deselected);
						}
						else {
							mainActivity.trackEventAppsCategoria("Nombres","Añadir favorito","Añadir favorito");
							topList.get(position).setFavorito(true);
							mainActivity.getDatabaseVella().guardarNomPreferit(topList.get(position).getNombre());
							nomsFavoritos.add(topList.get(position).getNombre());
							if(topList.get(position).getNombre().getGenero().compareTo("m") == 0 ||
									topList.get(position).getNombre().getGenero().compareTo("mf") == 0) {
								holder.chechbox.setImageResource(R.drawable.ic_favorito_nino);
							}
							else {
								holder.chechbox.setImageResource(R.drawable.ic_favorito_nina);
							}
						}
					}
					else {
						SetDescription(position, holder, topList);
					}
				}
			};
		}

		@Override
		protected MiAdapterNombres GetAdapter() {
			return adaptarNombresTop100;
		}

		@Override
		protected ViewHolderBase GetViewHolder() {
			return new ViewHolderTop100();
		}
	}

	private class MiAdapterNombresFavoritos extends MiAdapterNombres {

		public MiAdapterNombresFavoritos(Context context) {
			super(context);
		}

		@Override
		protected List<ElementNombre> GetTopList() {
			return listnomsFavoritos;
		}

		/**
		 * Every row here is a favourite, so a checkbox tap always removes it. The wrapper leaves
		 * all three sublists, where the same instance may sit in two of them, then the database
		 * and nomsFavoritos, and the list is redrawn. listnomsFavoritos refers to one of those
		 * sublists, so its remove inside the log call finds the wrapper already gone. Other taps
		 * toggle the description.
		 */
		@Override
		protected View.OnClickListener GetListsner(final int position,
												   final ViewHolderBase holder) {
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<ElementNombre> topList = GetTopList();
					if (v.getId() == R.id.chechbox) {
						Log.v("Checkbox","Check on checkbox");
						ElementNombre nombreToCompare = listnomsFavoritos.get(position);
						Log.v("Checkbox","nombreToCompare= "+nombreToCompare.getNombre().getNombre());
						if (listnomsFavoritosTodos.contains(nombreToCompare)) {
							Log.v("Checkbox","listnomsFavoritosTodos.contains");
							boolean isRemoved = listnomsFavoritosTodos.remove(nombreToCompare);
							Log.v("Checkbox","listnomsFavoritosTodos eliminat= "+isRemoved);
						}
						if (listnomsFavoritosNino.contains(nombreToCompare)) {
							Log.v("Checkbox","listnomsFavoritosNino.contains");
							boolean isRemoved = listnomsFavoritosNino.remove(nombreToCompare);
							Log.v("Checkbox","listnomsFavoritosNino eliminat= "+isRemoved);
						}
						if (listnomsFavoritosNina.contains(nombreToCompare)) {
							Log.v("Checkbox","listnomsFavoritosNina.contains");
							boolean isRemoved = listnomsFavoritosNina.remove(nombreToCompare);
							Log.v("Checkbox","listnomsFavoritosNina eliminat= "+isRemoved);
						}
						mainActivity.getDatabaseVella().eliminarNombreDeFavoritos(nombreToCompare.getNombre());
						boolean isRemoved = nomsFavoritos.remove(nombreToCompare.getNombre());
						Log.v("Checkbox","listnomsFavoritos eliminat= "+listnomsFavoritos.remove(nombreToCompare));
						Log.v("Checkbox","nomsFavoritos eliminat= "+isRemoved);
						GetAdapter().notifyDataSetChanged();
					}
					else {
						SetDescription(position, holder, topList);
					}
				}
			};
		}

		@Override
		protected MiAdapterNombres GetAdapter() {
			return adaptarNombresFavoritos;
		}

		@Override
		protected ViewHolderBase GetViewHolder() {
			return new ViewHolderFavoritos();
		}
	}

	/**
	 * Passes the root layout to AppUtils.unbindDrawables when the view is torn down; relTotal is
	 * null only if onCreateView never reached its lookup.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (relTotal != null) {
			AppUtils.unbindDrawables(relTotal);
		}
	}

}
