package com.brilazo.pack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: rotate, scale to one side, centred square crop, and a JPEG copy under the
 * external files dir (covered by the app's FileProvider) for sharing. Inputs are never recycled.
 */
public class BitmapLibrary {

	public BitmapLibrary() {
	}

	/** Writes bmp as JPEG to externalFilesDir/folder/fileName, replacing any earlier file. */
	public File copyBitmapToSdExtractFile(Context ctx, Bitmap bmp, String folder, String fileName) {
		File dir = new File(ctx.getExternalFilesDir(null), folder);
		if (!dir.exists()) dir.mkdirs();
		File file = new File(dir, fileName);
		if (bmp == null) return file;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			Log.e("BitmapLibrary", "copyBitmapToSdExtractFile: " + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
		return file;
	}

	public static Bitmap rotate(Bitmap src, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	public static Bitmap scaleToFitHeight(Bitmap src, int height) {
		int width = Math.max(1, Math.round(src.getWidth() * (height / (float) src.getHeight())));
		return Bitmap.createScaledBitmap(src, width, height, true);
	}

	public static Bitmap scaleToFitWidth(Bitmap src, int width) {
		int height = Math.max(1, Math.round(src.getHeight() * (width / (float) src.getWidth())));
		return Bitmap.createScaledBitmap(src, width, height, true);
	}

	/** Centred square crop, side = the shorter side. */
	public static Bitmap createScaletCropedBitmap(Bitmap src) {
		int side = Math.min(src.getWidth(), src.getHeight());
		return Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
	}
}
