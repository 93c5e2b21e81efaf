package com.brilazo.extendedviews;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * SurfaceView that starts a camera's portrait preview once the surface exists, hands frames to the
 * preview callback and starts the autofocus loop. The camera may be null or already released.
 */
public class CameraPreviewNew extends SurfaceView implements SurfaceHolder.Callback {
	private final Camera camera;
	private final Camera.PreviewCallback previewCb;
	private final Camera.AutoFocusCallback autoFocusCb;

	public CameraPreviewNew(Context context, Camera camera, Camera.PreviewCallback previewCb, Camera.AutoFocusCallback autoFocusCb) {
		super(context);
		this.camera = camera;
		this.previewCb = previewCb;
		this.autoFocusCb = autoFocusCb;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (camera != null) camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			Log.v("CameraPreviewNew", "surfaceCreated: " + e.getMessage());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera == null || holder.getSurface() == null) return;
		try {
			camera.stopPreview();
		} catch (Exception e) {
			// not started yet
		}
		try {
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(previewCb);
			camera.startPreview();
			camera.autoFocus(autoFocusCb);
		} catch (Exception e) {
			Log.v("CameraPreviewNew", "surfaceChanged: " + e.getMessage());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The fragment stops and releases the camera itself.
	}
}
