package com.brilazo.extendedviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

/**
 * Vertical section that starts collapsed (height 0) and animates open or shut with toggle().
 * While open it follows its children; moveChild and addChildToList animate the height to the
 * bottom of a child after rows are removed or added.
 */
public class ExpandableLinearLayout extends LinearLayout {
	private int duration = 300;
	private TimeInterpolator interpolator = new LinearInterpolator();
	private boolean expandido;
	/** Height shown; -1 means the children's own height (open and at rest). */
	private int alto;
	private ValueAnimator animador;

	public ExpandableLinearLayout(Context context) {
		super(context);
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setInterpolator(TimeInterpolator interpolator) {
		this.interpolator = interpolator;
	}

	public void toggle() {
		expandido = !expandido;
		animar(expandido ? alturaHasta(getChildCount() - 1) : 0);
	}

	/** Animates the height so that children 0..index are fully shown. */
	public void moveChild(int index) {
		if (expandido) animar(alturaHasta(index));
	}

	/** Measures a newly added child and grows the open section to include it. */
	public void addChildToList(View child) {
		if (!expandido) return;
		measureChildWithMargins(child, MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), 0,
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
		animar(alturaHasta(getChildCount() - 1));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (alto < 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setMeasuredDimension(getMeasuredWidth(), alto);
	}

	/** Padding plus the measured heights and margins of the visible children up to index. */
	private int alturaHasta(int index) {
		int total = getPaddingTop() + getPaddingBottom();
		for (int i = 0; i <= index && i < getChildCount(); i++) {
			View hijo = getChildAt(i);
			if (hijo.getVisibility() == GONE) continue;
			total += hijo.getMeasuredHeight();
			if (hijo.getLayoutParams() instanceof MarginLayoutParams) {
				MarginLayoutParams m = (MarginLayoutParams) hijo.getLayoutParams();
				total += m.topMargin + m.bottomMargin;
			}
		}
		return total;
	}

	private void animar(int hasta) {
		int desde = alto >= 0 ? alto : getHeight();
		if (animador != null) {
			animador.removeAllListeners();
			animador.cancel();
		}
		alto = desde;
		animador = ValueAnimator.ofInt(desde, hasta);
		animador.setDuration(duration);
		animador.setInterpolator(interpolator);
		animador.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				alto = (Integer) animation.getAnimatedValue();
				requestLayout();
			}
		});
		animador.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				alto = expandido ? -1 : 0;
				requestLayout();
			}
		});
		animador.start();
	}
}
