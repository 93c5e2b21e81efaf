/*
 * Times contractions with one button that toggles between start and stop. Starting creates a
 * Contraccion stamped with the start time and restarts the chronometer from zero. Stopping stamps
 * the end time, inserts the record at the front of the list, and refreshes both the total time and
 * the rebuilt row list. Each row shows a contraction's duration and the pause since the previous
 * one ended. Reset and per-row delete edit the same list that the total and the rows are computed
 * from.
 */
package com.brilazo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brilazo.heroembarazo.MainActivity;
import com.brilazo.heroembarazo.R;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.Contraccion;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Fragment_ControlMedico_Contracciones extends Fragment {

	View view;

	RelativeLayout relTotal;
	LinearLayout layoutInflate;
	Button btn_iniciar;
	TextView textduracion;
	Chronometer mChronometer;

	MainActivity mainActivity;

	/**
	 * Newest first: index 0 is the most recent contraction and the last index is the oldest.
	 */
	private List<Contraccion> contracciones = new ArrayList<Contraccion>();
	/**
	 * While true, the button acts as stop and reset is ignored. contraccion holds the record in
	 * progress.
	 */
	private boolean isCounting = false;
	private Contraccion contraccion;

	/**
	 * Durations are shown by formatting a millisecond count as a UTC time of day; for example,
	 * 75000 ms becomes 00:01:15. HH wraps after a day, so 25 hours (90000000 ms) shows as
	 * 01:00:00.
	 */
	SimpleDateFormat formatTotal = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
	{ formatTotal.setTimeZone(TimeZone.getTimeZone("UTC")); }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_controlmedico_contracciones, container, false);

		mainActivity = (MainActivity) getActivity();
		mainActivity.setNumFragment(15);
		mainActivity.comparteFacebook(false);
		mainActivity.setVisibilityBarraButtons();
		mainActivity.trackPage("Contracciones");

		relTotal = (RelativeLayout) view.findViewById(R.id.relcontrolmedicocontracciones);
		layoutInflate = (LinearLayout) view.findViewById(R.id.layouttoinflate);

		TextView texttit = (TextView) view.findViewById(R.id.texttit);
		texttit.setTypeface(mainActivity.getAppUtils().getTipoRegular());

		TextView titduracion = (TextView) view.findViewById(R.id.titduracion);
		titduracion.setTypeface(mainActivity.getAppUtils().getTipoRegular());

		TextView reset = (TextView) view.findViewById(R.id.reset);
		reset.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());

		TextView titduracionlist = (TextView) view.findViewById(R.id.titduracionlist);
		titduracionlist.setTypeface(mainActivity.getAppUtils().getTipoRegular());

		TextView titpausalist = (TextView) view.findViewById(R.id.titpausalist);
		titpausalist.setTypeface(mainActivity.getAppUtils().getTipoRegular());

		textduracion = (TextView) view.findViewById(R.id.textduracion);
		textduracion.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());

		mChronometer = (Chronometer) view.findViewById(R.id.chronometer);
		mChronometer.setTypeface(mainActivity.getAppUtils().getTipoBold());
		mChronometer.setBase(SystemClock.elapsedRealtime());
		mChronometer.setFormat("%s");
		mChronometer.setBase(SystemClock.elapsedRealtime());
		mChronometer.setText("00:00:00");
		// Replaces the chronometer's default text on every tick with HH:mm:ss measured from its
		// base.
		mChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

			@Override
			public void onChronometerTick(Chronometer arg0) {
				long myElapsedMillis = SystemClock.elapsedRealtime() - arg0.getBase();
				Date myElapsedMillisFormat = new Date(myElapsedMillis);

				arg0.setText(formatTotal.format(myElapsedMillisFormat));
			}
		});

		btn_iniciar = (Button) view.findViewById(R.id.btn_iniciar);
		btn_iniciar.setTypeface(mainActivity.getAppUtils().getTipoBold());
		btn_iniciar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (!isCounting) {
					isCounting = true;
					contraccion = new Contraccion();

					contraccion.setFechaInicio(new Date());

					// The base is reset at each start, so the displayed time counts from this
					// contraction's start rather than the previous one's.
					mChronometer.setBase(SystemClock.elapsedRealtime());
					mChronometer.start();

					btn_iniciar.setText(mainActivity.getString(R.string.miembarazo_controlmedico_contracciones_final));
				} else {
					if (contraccion != null) {
						mainActivity.trackEventAppsCategoria("Contracciones", "Añadir contracción", "Añadir contracción");
						contraccion.setFechaFin(new Date());

						// Inserting at index 0 keeps the list newest first, which both
						// omplirLlistat and setTiempoTotal rely on.
						contracciones.add(0, contraccion);

						mChronometer.stop();
						mChronometer.setText("00:00:00");

						// setTiempoTotal reads the last element; the list cannot be empty here
						// because a record was just added.
						setTiempoTotal();
						omplirLlistat();
						btn_iniciar.setText(mainActivity.getString(R.string.miembarazo_controlmedico_contracciones_iniciar));
					}
					isCounting = false;
				}
			}
		});

		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reset does nothing while a contraction is being timed, so the in-progress record
				// and chronometer are left alone.
				if (!isCounting) {
					contracciones.clear();
					mChronometer.stop();
					mChronometer.setText("00:00:00");
					layoutInflate.removeAllViews();
					textduracion.setText("00:00:00");
				}
			}
		});

		return this.view;
	}

	/**
	 * Rebuilds every row from the list. The pause for row i is start(i) − end(i+1), the gap since
	 * the contraction before it; for example, an end at 10:00:30 and a next start at 10:05:00
	 * gives 00:04:30. The last row is the oldest, has no predecessor, and its pause is hidden.
	 */
	private void omplirLlistat() {
		layoutInflate.removeAllViews();

		LayoutInflater vi = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < contracciones.size(); i++) {
			final RelativeLayout rl = (RelativeLayout) vi.inflate(R.layout.fragment_controlmedico_contracciones_item, layoutInflate, false);

			TextView textduration = (TextView) rl.findViewById(R.id.textduration);
			textduration.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());

			long myElapsedMillis = (contracciones.get(i).getFechaFin().getTime() - contracciones.get(i).getFechaInicio().getTime());
			Date myElapsedMillisFormat = new Date(myElapsedMillis);

			textduration.setText(formatTotal.format(myElapsedMillisFormat));

			TextView textpause = (TextView) rl.findViewById(R.id.textpause);
			if (i == contracciones.size() - 1) {
				textpause.setVisibility(View.INVISIBLE);
			} else {
				textpause.setTypeface(mainActivity.getAppUtils().getTipoRegular());

				long myElapsedMillis2 = (contracciones.get(i).getFechaInicio().getTime() - contracciones.get(i + 1).getFechaFin().getTime());
				Date myElapsedMillisFormat2 = new Date(myElapsedMillis2);

				textpause.setText(formatTotal.format(myElapsedMillisFormat2));
			}

			// The captured index stays valid because every delete rebuilds all rows from the
			// updated list.
			final int position = i;
			ImageView btn_borrar = (ImageView) rl.findViewById(R.id.btn_borrar);

			btn_borrar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					contracciones.remove(position);
					// Handling the empty case first matters because setTiempoTotal reads the last
					// element and would fail on an empty list.
					if (contracciones.isEmpty()) textduracion.setText("00:00:00");
					else setTiempoTotal();
					omplirLlistat();

				}
			});

			layoutInflate.addView(rl);
		}
	}

	/**
	 * Total time is measured from the oldest contraction's start up to now. For example, an oldest
	 * start of 10:00:00 read at 10:20:15 gives 00:20:15. The list must be non-empty.
	 */
	private void setTiempoTotal() {
		long myElapsedMillis = ((new Date()).getTime() - contracciones.get(contracciones.size() - 1).getFechaInicio().getTime());
		Date myElapsedMillisFormat = new Date(myElapsedMillis);

		textduracion.setText(formatTotal.format(myElapsedMillisFormat));

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (relTotal != null) {
			// relTotal is null-checked because onCreateView may not have assigned it.
			AppUtils.unbindDrawables(relTotal);
		}
	}
}
