/*
 * Swaps the typeface for its range in both measuring and drawing, so text widths match what is
 * drawn. It also fakes any bold or italic the old typeface had that the new one lacks.
 */
package com.brilazo.extendedviews;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/** Span that draws its range with the given typeface. */
public class CustomTypefaceSpan extends MetricAffectingSpan {
	private final Typeface tipo;

	public CustomTypefaceSpan(Typeface tipo) {
		this.tipo = tipo;
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		aplicar(paint);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		aplicar(paint);
	}

	private void aplicar(Paint paint) {
		if (tipo == null) return;
		Typeface anterior = paint.getTypeface();
		// Keeps the style bits held only by the old typeface: BOLD_ITALIC over a BOLD typeface
		// leaves ITALIC, so a skew is added.
		int estilo = (anterior == null ? 0 : anterior.getStyle()) & ~tipo.getStyle();
		if ((estilo & Typeface.BOLD) != 0) paint.setFakeBoldText(true);
		if ((estilo & Typeface.ITALIC) != 0) paint.setTextSkewX(-0.25f);
		paint.setTypeface(tipo);
	}
}
