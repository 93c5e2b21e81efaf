package com.brilazo.extendedviews;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

/** Interpolators by numeric code for ExpandableLinearLayout. */
public class Utils {
	/** Code 8 is linear; any other code gets the platform's default ease in and out. */
	public static TimeInterpolator createInterpolator(int tipo) {
		return tipo == 8 ? new LinearInterpolator() : new AccelerateDecelerateInterpolator();
	}
}
