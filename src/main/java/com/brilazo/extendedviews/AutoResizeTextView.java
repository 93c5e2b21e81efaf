package com.brilazo.extendedviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

/**
 * TextView whose text shrinks, from its own text size down to 8sp, until it fits its box. It is
 * refitted on every layout, so new text or a new typeface is refitted too.
 */
public class AutoResizeTextView extends AppCompatTextView {

	public AutoResizeTextView(Context context) {
		this(context, null);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		int minimo = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
		int maximo = Math.max((int) getTextSize(), minimo + 1);
		TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, minimo, maximo, 1, TypedValue.COMPLEX_UNIT_PX);
	}
}
