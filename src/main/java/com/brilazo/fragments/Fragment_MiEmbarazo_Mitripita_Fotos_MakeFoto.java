/*
 * Shows a live camera preview and captures one photo, which it rotates, scales and crops, saves as
 * a PNG in the app's private MiEmbarazo/fotos directory, and records in a JSON list kept in shared
 * preferences. The camera is opened in onResume and released in onPause. takeFoto and the picture
 * callback share the isTakingFoto flag so only one capture runs at a time. Switching cameras
 * stores the choice in the activity and asks the parent Fragment_MiEmbarazo to reopen this screen.
 * Leaving the screen, or a successful save, asks the same parent to show the photo list.
 */
package com.brilazo.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.brilazo.extendedviews.CameraPreview;
import com.brilazo.heroembarazo.MainActivity;
import com.brilazo.heroembarazo.R;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.BitmapLibrary;
import com.brilazo.pack.MiTripitaElement;
import com.brilazo.pack.Perfil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The SurfaceHolder callbacks here act only on mCamera. Drawing the preview is left to
 * CameraPreview.
 */
public class Fragment_MiEmbarazo_Mitripita_Fotos_MakeFoto extends  Fragment implements SurfaceHolder.Callback {
	
	private Camera mCamera;
	CameraPreview preview;
	RelativeLayout relTotal;
	View view;
	File directory;
	MainActivity activity;
	ImageView btn_switchcamera;
	Camera.Size sizePreview;
	/**
	 * Set in takeFoto and cleared only when the save fails or the callback throws. After a
	 * successful save the screen is left, so it stays true.
	 */
	private boolean isTakingFoto = false;
	String destPathFotos = "";
	/**
	 * Pixel target passed to whichever scale call the image's shape selects.
	 */
	int widthFoto = 480;
	Perfil perfil;
	/**
	 * A single element is reused. A successful shot fills in its path and week and appends it,
	 * then the screen is left, so each instance adds at most one entry.
	 */
	MiTripitaElement miTripita = new MiTripitaElement();
	/**
	 * Loaded once in onCreateView and written back whole after each successful capture.
	 */
	ArrayList<MiTripitaElement> fotosList = new ArrayList<>();
	Date fechaPeriodo;
	/**
	 * Reads the profile's period date as an eight-digit year-month-day string. A string that fails
	 * to parse leaves fechaPeriodo null.
	 */
	SimpleDateFormat formateador = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
	/**
	 * Stays 1 if Camera.getNumberOfCameras throws.
	 */
	int numCamera = 1;

	
	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
		view = inflator.inflate(R.layout.fragment_miembarazo_mitripita_fotos_makefoto, container, false);

		activity = (MainActivity) getActivity();
		activity.setNumFragment(9);
		activity.comparteFacebook(false);
		activity.setVisibilityBarraButtons();
		activity.trackPage("Camera");
	
		// Loading before any capture means the new photo is appended to the stored entries instead
		// of replacing them.
		fotosList = getListInPreferences();
		
		relTotal = view.findViewById(R.id.relmiembarazotripita);
		perfil  = activity.getAppUtils().getPerfil();
		// With no profile or an unparseable date, fechaPeriodo stays null, so getSemanaActual is
		// never called and no week is set on the photo.
		if(perfil!= null)
			try{ fechaPeriodo = formateador.parse(perfil.getFechaPeriodo());} catch(ParseException ex) {fechaPeriodo = null;}

		// This is the same path saveBitmapByActualItem writes to.
		directory = new File(activity.getDir("MiEmbarazo", Context.MODE_PRIVATE) + "/fotos");				
		if (!directory.exists()) {
			directory.mkdirs();
		}
		
		View.OnClickListener listener = view -> {
            switch (view.getId()){
                case R.id.btn_foto:
                    takeFoto();
                    break;
                case R.id.btnFrontCamera:
                    switchCamera();
                    break;
                case R.id.textsalir:
                    gotoFotos();
                    break;
            }
        };

		ImageView btn_foto = view.findViewById(R.id.btn_foto);
		btn_foto.setOnClickListener(listener);

		btn_switchcamera = view.findViewById(R.id.btnFrontCamera);
		btn_switchcamera.setOnClickListener(listener);
		
		checkCameraRear();
		Log.v("numCamera", "numCamera= "+numCamera);		
		if(!checkFrontCamera())
			btn_switchcamera.setVisibility(View.INVISIBLE);
		
		// With fewer than two cameras there is nothing to switch to. If the device reports a front
		// camera, the front flag is set so onResume opens that camera first.
		if(numCamera < 2){
			btn_switchcamera.setVisibility(View.INVISIBLE);
			if(checkFrontCamera())
				activity.setFrontCamera(true);			
		}				

		TextView txtSalir = view.findViewById(R.id.textsalir);
		txtSalir.setTypeface(activity.getAppUtils().getTipoSemiBold());
		txtSalir.setOnClickListener(listener);

		// No camera is attached yet; onResume supplies one through setCamera.
		preview = new CameraPreview(activity, (SurfaceView)view.findViewById(R.id.surfaceView), true);
		FrameLayout rl = view.findViewById(R.id.preview); 
		rl.addView(preview);
		preview.setKeepScreenOn(true);	
		
		// Runs after takePicture with the compressed JPEG bytes of the shot.
		jpegCallback = (data, camera) -> {
            try {
                Log.v("TakeFoto", "onPictureTaken");

                Bitmap realImage = BitmapFactory.decodeByteArray(data, 0, data.length);
                Log.v("TakeFoto", "Take foto realImage.getWidth()= " + realImage.getWidth());
                Log.v("TakeFoto", "Take foto realImage.getHeight()= " + realImage.getHeight());
                if (realImage != null) {
                    // Fixed rotations are used: 90 degrees for the rear camera and 270 for the
                    // front. No device orientation is read.
                    if(!activity.isFrontCamera()) {
                        realImage = BitmapLibrary.rotate(realImage, 90);
                    } else {
                        realImage = BitmapLibrary.rotate(realImage, 270);
                    }
                    // Example: a 1080x1920 image after rotation is taller than wide, so
                    // scaleToFitWidth is called with 480.
                    if(realImage.getWidth() >= realImage.getHeight()) {
                        realImage = BitmapLibrary.scaleToFitHeight(realImage, widthFoto);
                    } else {
                        realImage = BitmapLibrary.scaleToFitWidth(realImage, widthFoto);
                    }
                    Log.v("TakeFoto", "Take foto 2 realImage.getWidth()= " + realImage.getWidth());
                    Log.v("TakeFoto", "Take foto 2 realImage.getHeight()= " + realImage.getHeight());
                    realImage = BitmapLibrary.createScaletCropedBitmap(realImage);

                    Log.v("TakeFoto", "Take foto 3 realImage.getWidth()= " + realImage.getWidth());
                    Log.v("TakeFoto", "Take foto 3 realImage.getHeight()= " + realImage.getHeight());

                    String path = saveBitmapByActualItem(realImage);
                    // An empty path means the write failed, so nothing is added to the list, the
                    // screen stays open and the preview starts again for another shot.
                    if (!TextUtils.isEmpty(path)) {
                        Log.v("Directori", "!TextUtils.isEmpty(path)= " + path);
                        miTripita.setRecurso(path);
                        if (fechaPeriodo != null) {
                            // The stored week is one less than getSemanaActual. For example, 20
                            // days elapsed gives week 3, and 2 is stored.
                            miTripita.setSemana(getSemanaActual() - 1);
                        }
                        fotosList.add(miTripita);
                        saveListInPreferences();
                        gotoFotos();
                    } else {
                        isTakingFoto = false;
                        camera.startPreview();
                    }
                }
            } catch (Exception e) {
                Log.v("TakeFoto", "Exception e= " + e.getMessage());
                isTakingFoto = false;
            }
        };

        // Tapping the preview only requests autofocus; it does not take a picture.
        preview.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Preview();				
			}
		});

		return view;
	}

	private void Preview(){
		Log.v("FotoCaptured", "autoFocus");
		// Any failure is swallowed, such as when no camera is open or the camera cannot focus.
		try {
			mCamera.autoFocus(new Camera.AutoFocusCallback() {				
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					Log.v("FotoCaptured", "autoFocus success= "+success);
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * The choice is kept in the activity, so the recreated screen's onResume reads it to pick the
	 * camera.
	 */
	public void switchToFrontCamera(boolean isFront){
		activity.setFrontCamera(isFront);
		gotoMakeFoto();
	}

	private void gotoMakeFoto(){
		try {
			List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
			// Every Fragment_MiEmbarazo in the manager is told, and any exception is ignored.
			if (fragments != null && fragments.size() > 0) {
				for (Fragment frg : fragments) {
					if(frg instanceof Fragment_MiEmbarazo)
						((Fragment_MiEmbarazo)frg).goToTakeFotos();
				}
			}
		} catch (Exception e) {}
	}

	private boolean checkFrontCamera(){
        return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
	}

	public void checkCameraRear(){
		try {
			numCamera = Camera.getNumberOfCameras();
		} catch (Exception e) {}
	}

	private int getSemanaActual(){
		Calendar fechaDef = Calendar.getInstance();

		Date fechaI = new Date();
		Calendar sFechaFin = new GregorianCalendar();
		sFechaFin.setTimeInMillis(fechaI.getTime());

		Calendar sFechaInicio = new GregorianCalendar();
		sFechaInicio.setTimeInMillis(fechaPeriodo.getTime());

		// The millisecond difference is kept in fechaDef and converted to whole elapsed days,
		// whatever the time zone or the length of the gap; for example 20 days gives 20.
		fechaDef.setTimeInMillis(sFechaFin.getTime().getTime()-sFechaInicio.getTime().getTime());

		Log.v("Fecha", "fechaFin="+sFechaFin.getTime().getTime());
		Log.v("Fecha", "fechaInicio="+sFechaInicio.getTime().getTime());

		// floorDiv rounds toward negative infinity, so a date in the future gives a negative day
		// count.
		int dias = (int) Math.floorDiv(fechaDef.getTimeInMillis(), TimeUnit.DAYS.toMillis(1));
		Log.v("Fecha", "Dias pasados="+dias);
		// Any value outside 0 to 279 days gives week 40. Days 0 to 7 give 1, 8 gives 2, 20 gives
		// 3, and 279 gives 40.
		int semanas = 40;
		if(dias< 280 && dias>= 0){
			if(dias> 7)
				semanas = (dias/7)+1;
			else
				semanas = 1;
		}
		return semanas;
	}

	private ArrayList<MiTripitaElement> getListInPreferences(){
		// Uses the same key that saveListInPreferences writes. A missing key or an empty stored
		// list yields a new empty list.
		String json = activity.getAppUtils().getSharedPreferences().getString("MiTripitaItems", "");
		if(json != null && !TextUtils.isEmpty(json)){
            Gson gson = new Gson();
            ArrayList<MiTripitaElement> listaFotos = gson.fromJson(json, new TypeToken<List<MiTripitaElement>>(){}.getType());
            if(listaFotos != null && listaFotos.size() > 0){
				return listaFotos;
			}
		}
		return new ArrayList<>();
	}
		
	private void saveListInPreferences(){
		Gson gson = new GsonBuilder().create();  
        JsonArray myCustomArray = gson.toJsonTree(fotosList).getAsJsonArray();
        Log.v("Directori", "myCustomArray = "+myCustomArray.toString());
		// commit writes synchronously, so the list is stored before gotoFotos leaves the screen.
		activity.getAppUtils().getSharedPreferences().edit().putString("MiTripitaItems", myCustomArray.toString()).commit();
	}
	
	private String saveBitmapByActualItem(Bitmap bitmap){

		String path = "";		
		// The directory is checked again because it may have been removed since onCreateView.
		File mediaStorageDir = new File(activity.getDir("MiEmbarazo", Context.MODE_PRIVATE) + "/fotos");
		Log.v("Directori", "directoryInicial= " + mediaStorageDir.getPath());
		// Create the storage directory if it does not exist
		File file = new File(mediaStorageDir.getAbsolutePath());
		if (!file.exists()) {
			file.mkdirs();
		}
		
		Log.v("Directori", "directory final= "+mediaStorageDir.getAbsolutePath());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// PNG is lossless, and the quality argument of 100 has no effect for this format.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		// The current time in milliseconds makes each shot's name distinct. A file already at that
		// name is deleted first.
		File f = new File(mediaStorageDir.getPath() + "/fotos_"+System.currentTimeMillis()+".png");
		if (f.exists()) {
			f.delete();
		}
		path = f.getAbsolutePath();
		Log.v("Directori", "path file= "+path);
		try {
			// A failure here is only logged. The stream below tries again, and its failure clears
			// the path.
			f.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// try-with-resources closes the stream. Any write error resets path to empty, which the
		// callback reads as failure.
		try (FileOutputStream fo = new FileOutputStream(f)) {
			fo.write(bytes.toByteArray());
		} catch (FileNotFoundException e) {
			path = "";
			Log.v("Directori", "FileNotFoundException = "+e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			path = "";
			Log.v("Directori", "FileNotFoundException = "+e.getMessage());
			e.printStackTrace();
		}
		return path;
	}
	
	/**
	 * Same search as gotoMakeFoto, but it asks the parent to show the photo list.
	 */
	private void gotoFotos(){
		try {
			List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
			if (fragments != null && fragments.size() > 0) {
				for (Fragment frg : fragments) {
					if(frg instanceof Fragment_MiEmbarazo)
						((Fragment_MiEmbarazo)frg).goToFotos();					
				}
			}
		} catch (Exception e) {}

	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Any camera still held is released first so the same device is not opened twice. Then the
		// preferred camera is tried, then the default, then the front one; a camera that opened but
		// failed to preview is released before the next try.
		this.releaseCameraAndPreview();
		Log.v("StartRecord", "onResume");
		try {
			if(activity.isFrontCamera()){
				mCamera = openFrontFacingCameraGingerbread();
			}else{
				mCamera = android.hardware.Camera.open();				
			}
			
			// setCamera returns a size that is kept in sizePreview.
			mCamera.startPreview();
			sizePreview = preview.setCamera(mCamera);
			
		} catch (Exception e) {
			Log.v("StartRecord", "Exception 1= "+e.getMessage());
			releaseCameraAndPreview();
			try {
				// The no-argument Camera.open opens the first rear-facing camera and returns null
				// when there is none. In that case startPreview throws and the front camera is
				// tried.
				mCamera = Camera.open();
				mCamera.startPreview();
				sizePreview = preview.setCamera(mCamera);
				
			} catch (Exception e1) {
				Log.v("StartRecord", "Exception 2= "+e1.getMessage());
				releaseCameraAndPreview();
				try {
					// If no front camera opens, the null makes startPreview throw, which is only
					// logged. mCamera stays null, so takeFoto ignores taps.
					mCamera = openFrontFacingCameraGingerbread();
					mCamera.startPreview();
					sizePreview = preview.setCamera(mCamera);
				} catch (Exception e3) {
					Log.v("StartRecord", "Exception 3= "+e3.getMessage());
				}
			}
		}
		
	}
	
	/**
	 * Front-facing indexes are tried in order, and the first one that opens is returned. The result
	 * is null if none opens.
	 */
	private Camera openFrontFacingCameraGingerbread() {
		Camera cam = null;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int cameraCount =  Camera.getNumberOfCameras();
		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo );
			// Once one front camera has opened, the cam == null test skips the later ones.
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && cam == null) {
				try {
					cam = Camera.open(camIdx);
				} catch (RuntimeException e) {
					Log.v("StartRecord", "Camera failed to open: " + e.getLocalizedMessage());
				}
			}
		}
		return cam;
	}
	
	private void releaseCameraAndPreview() {
	    // The preview is detached first so it no longer refers to the camera being released.
	    preview.setCamera(null);
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
    }
	
	
	@Override
	public void onPause() {
		Log.v("StartRecord", "onPause");
		// The camera is stopped, detached, released and set to null so that the next onResume can
		// open a camera again.
		if (mCamera != null) {
            mCamera.stopPreview();
            if(preview != null)
                preview.setCamera(null);
            mCamera.release();
            mCamera = null;
        } else {
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
        }
		super.onPause();
	}
		
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
	
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {		
		// The current parameters are read and applied unchanged.
		if (mCamera != null){
			Camera.Parameters parameters = mCamera.getParameters();
			mCamera.setParameters(parameters);
			Log.v("Preview", "surfaceCreated");			
		}
	}
	
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			// Errors are ignored, for example when onPause has already released the camera.
			mCamera.stopPreview();
			mCamera.release();
		} catch (Exception e) {
		}
	}

	
	private void switchCamera(){
		activity.setVisibilityBarraButtons();
		if(activity.isFrontCamera())
			switchToFrontCamera(false);
		else
			switchToFrontCamera(true);		
	}
	
	
	private void takeFoto(){				
		// This guard stops a second takePicture from starting while the callback for the first is
		// still pending, and a tap with no open camera does nothing.
		if(!isTakingFoto && mCamera != null){
			isTakingFoto = true;
			activity.trackEventAppsCategoria("Mi tripita", "Añadir foto", "Añadir foto");
			Log.v("TakeFoto", "takeFoto");
			// Only the JPEG callback is given; the shutter and raw callbacks are null.
			mCamera.takePicture(null, null, jpegCallback);
		}	
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drawables under the root layout are unbound when the view is destroyed.
		if(relTotal != null)
			AppUtils.unbindDrawables(relTotal);
	}
		
	
	/**
	 * Assigned in onCreateView, and used only by takeFoto.
	 */
	Camera.PictureCallback jpegCallback;
}
