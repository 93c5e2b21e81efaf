package com.brilazo.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * The tutorial's four pages. Fragment_Tutorial shows each page's text and animation itself, so a
 * page is an empty, transparent view that only carries the swipe.
 */
public class TutorialImagesAdapter extends PagerAdapter {
	private final Context context;

	public TutorialImagesAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View pagina = new View(context);
		container.addView(pagina);
		return pagina;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
