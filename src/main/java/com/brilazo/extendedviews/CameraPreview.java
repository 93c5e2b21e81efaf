package com.brilazo.extendedviews;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.util.List;

/**
 * Shows a camera's preview on a SurfaceView of the layout. The view itself is an empty layer over
 * it that takes the taps. With vertical set, the preview is turned 90 degrees for portrait.
 */
public class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {
	private final SurfaceView surfaceView;
	private final SurfaceHolder holder;
	private final boolean vertical;
	private Camera camera;
	private boolean superficieLista;

	public CameraPreview(Context context, SurfaceView surfaceView, boolean vertical) {
		super(context);
		this.surfaceView = surfaceView;
		this.vertical = vertical;
		holder = surfaceView.getHolder();
		holder.addCallback(this);
	}

	/** Sets the camera (or null), gives it a preview size suited to the surface and returns it. */
	public Camera.Size setCamera(Camera camera) {
		this.camera = camera;
		if (camera == null) return null;
		Camera.Size size = null;
		try {
			camera.stopPreview();
			Camera.Parameters p = camera.getParameters();
			size = elegirTamano(p.getSupportedPreviewSizes());
			if (size != null) p.setPreviewSize(size.width, size.height);
			else size = p.getPreviewSize();
			camera.setParameters(p);
			if (vertical) camera.setDisplayOrientation(90);
			if (superficieLista) {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			}
		} catch (Exception e) {
			Log.v("CameraPreview", "setCamera: " + e.getMessage());
		}
		return size;
	}

	/** The size closest in shape to the surface, the largest among equals. */
	private Camera.Size elegirTamano(List<Camera.Size> tamanos) {
		if (tamanos == null) return null;
		int largo = Math.max(surfaceView.getWidth(), surfaceView.getHeight());
		int corto = Math.min(surfaceView.getWidth(), surfaceView.getHeight());
		double forma = corto > 0 ? (double) largo / corto : 4d / 3d;
		Camera.Size mejor = null;
		double mejorDif = Double.MAX_VALUE;
		for (Camera.Size s : tamanos) {
			double dif = Math.abs((double) Math.max(s.width, s.height) / Math.min(s.width, s.height) - forma);
			if (dif < mejorDif - 0.01 || (Math.abs(dif - mejorDif) <= 0.01 && s.width * s.height > mejor.width * mejor.height)) {
				mejor = s;
				mejorDif = Math.min(dif, mejorDif);
			}
		}
		return mejor;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		superficieLista = true;
		try {
			if (camera != null) camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			Log.v("CameraPreview", "surfaceCreated: " + e.getMessage());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera == null) return;
		try {
			camera.stopPreview();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			Log.v("CameraPreview", "surfaceChanged: " + e.getMessage());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		superficieLista = false;
		try {
			if (camera != null) camera.stopPreview();
		} catch (Exception e) {
			Log.v("CameraPreview", "surfaceDestroyed: " + e.getMessage());
		}
	}
}
