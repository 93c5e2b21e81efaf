package com.brilazo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.brilazo.heroembarazo.MainActivity;
import com.brilazo.heroembarazo.R;
import com.brilazo.pack.SemanaExtra;

import java.util.ArrayList;
import java.util.List;

/**
 * Cards of the week-detail popup: hands, feet and size of the shown week, one page each. The list
 * is copied, since the fragment refills its own list and then sets a new adapter.
 */
public class SemanaASemanaPagerAdapter extends PagerAdapter {
	private final Context context;
	private final List<SemanaExtra> items;

	public SemanaASemanaPagerAdapter(Context context, List<SemanaExtra> items) {
		this.context = context;
		this.items = new ArrayList<>(items);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		SemanaExtra item = items.get(position);
		View pagina = LayoutInflater.from(context).inflate(R.layout.adapter_semanaasemana, container, false);
		((ImageView) pagina.findViewById(R.id.imagen)).setImageResource(item.getImagen());
		TextView texto = (TextView) pagina.findViewById(R.id.texto);
		texto.setText(item.getTexto());
		if (context instanceof MainActivity) texto.setTypeface(((MainActivity) context).getAppUtils().getTipoRegular());
		container.addView(pagina);
		return pagina;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
