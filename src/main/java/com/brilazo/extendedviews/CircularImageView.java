/*
 * Draws the view's drawable as a centre-cropped disc inside the padded area, as large as the
 * shorter side allows. Bitmaps are painted through a BitmapShader. Any other drawable is drawn
 * normally under a circular clip, which relies on the CENTER_CROP scale type set in the
 * constructor.
 */
package com.brilazo.extendedviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** ImageView that shows its image centre-cropped inside a circle. */
public class CircularImageView extends AppCompatImageView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Matrix matrix = new Matrix();
	private final Path path = new Path();

	public CircularImageView(Context context) {
		this(context, null);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn when there is no drawable or no room left after padding.
		if (d == null || w <= 0 || h <= 0) return;
		float radio = Math.min(w, h) / 2f;
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		Bitmap bm = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
		if (bm != null && !bm.isRecycled() && bm.getWidth() > 0 && bm.getHeight() > 0) {
			// The bitmap is painted through a shader, so no copy is made and the edge is smooth.
			float escala = 2 * radio / Math.min(bm.getWidth(), bm.getHeight());
			// The scale makes the bitmap's shorter side equal the diameter, and the bitmap is then
			// centred. A 200x100 bitmap with radius 40 gets scale 0.8 and becomes 160x80. It is
			// shifted to cx-80, cy-40, so the circle covers its middle.
			matrix.setScale(escala, escala);
			matrix.postTranslate(cx - bm.getWidth() * escala / 2f, cy - bm.getHeight() * escala / 2f);
			BitmapShader shader = new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			shader.setLocalMatrix(matrix);
			paint.setShader(shader);
			canvas.drawCircle(cx, cy, radio, paint);
		} else {
			path.reset();
			// Clipping to this circle trims whatever the superclass draws into a disc.
			path.addCircle(cx, cy, radio, Path.Direction.CW);
			canvas.save();
			canvas.clipPath(path);
			super.onDraw(canvas);
			canvas.restore();
		}
	}
}
