/*
 * Gives a GridView one full-width header row by wrapping the user adapter in Envoltorio, which
 * puts as many cells before the data as there are columns. The first of those cells returns the
 * header holder, which measures itself to the grid's content width. The rest are invisible spacers
 * as tall as the header, and they fill out the row. onMeasure keeps the cell count in step with
 * the column count, and the wrapper passes on the user adapter's change notices.
 */
package com.brilazo.extendedviews;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * GridView with one header row above the items, spanning every column. The header takes the
 * first row of cells (its own cell drawn full width, the others empty), and the user adapter
 * sees data positions only.
 */
public class HeaderFooterGridView extends GridView {
	private FilaCompleta cabecera;
	private final Envoltorio envoltorio = new Envoltorio();
	private int columnas = 1;

	public HeaderFooterGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View v) {
		cabecera = new FilaCompleta(getContext());
		cabecera.addView(v, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Any earlier header is replaced, and the notice adds or refreshes the header cells.
		envoltorio.notifyDataSetChanged();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A null adapter still leaves the wrapper in place, holding only the header cells.
		envoltorio.setInterno(adapter);
		super.setAdapter(envoltorio);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int n = Math.max(1, getNumColumns());
		// When the column count changes, say from 2 to 3, the header row needs one more spacer, so
		// the wrapper is refreshed.
		if (n != columnas) {
			columnas = n;
			envoltorio.notifyDataSetChanged();
		}
	}

	/** Header holder measured as wide as the whole grid. */
	private class FilaCompleta extends FrameLayout {
		FilaCompleta(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int ancho = HeaderFooterGridView.this.getMeasuredWidth() - HeaderFooterGridView.this.getPaddingLeft() - HeaderFooterGridView.this.getPaddingRight();
			// Uses the exact width of the grid's content area, so the header spans every column
			// even though its cell is one column wide.
			super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(0, ancho), MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	private class Envoltorio extends BaseAdapter {
		private ListAdapter interno;
		private final DataSetObserver observador = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		void setInterno(ListAdapter adapter) {
			// The old adapter is unregistered first, so its changes stop reaching the grid.
			if (interno != null) interno.unregisterDataSetObserver(observador);
			interno = adapter;
			if (interno != null) interno.registerDataSetObserver(observador);
		}

		/** Cells taken by the header row. */
		private int celdas() {
			return cabecera == null ? 0 : columnas;
		}

		@Override
		public int getCount() {
			// With 3 columns, a header and 10 items, the count is 13. Position 0 is the header, 1
			// and 2 are spacers, and 3 maps to item 0.
			return celdas() + (interno == null ? 0 : interno.getCount());
		}

		@Override
		public Object getItem(int position) {
			return position < celdas() ? null : interno.getItem(position - celdas());
		}

		@Override
		public long getItemId(int position) {
			return position < celdas() ? -1 : interno.getItemId(position - celdas());
		}

		@Override
		public boolean hasStableIds() {
			return interno != null && interno.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Header and spacer cells cannot be clicked, which is also why areAllItemsEnabled
			// returns false.
			return position >= celdas() && interno.isEnabled(position - celdas());
		}

		@Override
		public int getViewTypeCount() {
			// One extra type, the last, is kept for spacers, so spacers are recycled only among
			// themselves. The header uses the header-or-footer type, which AbsListView does not
			// recycle.
			return (interno == null ? 1 : interno.getViewTypeCount()) + 1;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0 && celdas() > 0) return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
			if (position < celdas()) return getViewTypeCount() - 1;
			return interno.getItemViewType(position - celdas());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == 0 && celdas() > 0) return cabecera;
			if (position < celdas()) {
				// Empty cells beside the header, as tall as it, so the next row starts below it.
				View hueco = convertView != null ? convertView : new View(parent.getContext());
				hueco.setVisibility(INVISIBLE);
				hueco.setMinimumHeight(cabecera.getMeasuredHeight());
				return hueco;
			}
			return interno.getView(position - celdas(), convertView, parent);
		}
	}
}
