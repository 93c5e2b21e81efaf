/*
 * Lists MiBebe entries in a RecyclerView. Each row shows the baby's photo, or an icon chosen by
 * the nino flag when there is no photo, plus the name and one line of details. The adapter owns
 * its list, and callers change it only through addItem, clear and setList, each of which sends the
 * matching change notice.
 */
package com.brilazo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilazo.heroembarazo.MainActivity;
import com.brilazo.heroembarazo.R;
import com.brilazo.pack.MiBebe;

import java.util.ArrayList;
import java.util.List;

/** The babies added on the birth-announcement screen: photo (or boy/girl icon), name and details. */
public class MiBebeAdapter extends RecyclerView.Adapter<MiBebeAdapter.ViewHolder> {
	private final Context context;
	private final ArrayList<MiBebe> items = new ArrayList<>();

	public MiBebeAdapter(Context context) {
		this.context = context;
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView foto;
		TextView nombre;
		TextView datos;

		ViewHolder(View v) {
			super(v);
			foto = (ImageView) v.findViewById(R.id.foto);
			nombre = (TextView) v.findViewById(R.id.nombre);
			datos = (TextView) v.findViewById(R.id.datos);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mibebe, parent, false));
		// Typefaces come from MainActivity's AppUtils; under any other context the layout's own
		// fonts stay.
		if (context instanceof MainActivity) {
			holder.nombre.setTypeface(((MainActivity) context).getAppUtils().getTipoSemiBold());
			holder.datos.setTypeface(((MainActivity) context).getAppUtils().getTipoRegular());
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		MiBebe bebe = items.get(position);
		// Both branches set the image, so a recycled row never keeps the previous baby's photo.
		if (bebe.bmFoto != null) holder.foto.setImageBitmap(bebe.bmFoto);
		else holder.foto.setImageResource(bebe.nino ? R.drawable.ic_test_nino : R.drawable.ic_test_nina);
		holder.nombre.setText(bebe.nombre);
		// Joins date and time with a space, then weight and size with middle dots: values A, B, C
		// and D give "A B · C · D".
		holder.datos.setText(bebe.fecha + " " + bebe.hora + " · " + bebe.peso + " · " + bebe.tamano);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public MiBebe getItem(int position) {
		return items.get(position);
	}

	public void addItem(MiBebe bebe) {
		items.add(bebe);
		// Only the new last position is announced, so existing rows are not rebound.
		notifyItemInserted(items.size() - 1);
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	public ArrayList<MiBebe> getListItems() {
		// Returns a copy, so edits to it never reach the adapter or skip a change notice.
		return new ArrayList<>(items);
	}

	public void setList(List<MiBebe> list) {
		items.clear();
		// A null list just leaves the adapter empty.
		if (list != null) items.addAll(list);
		notifyDataSetChanged();
	}
}
