/*
 * Shows a live camera preview and captures one photo, which onPictureTaken scales, rotates, crops
 * and saves as a PNG in the app's private fotos folder. It then appends an entry with that file
 * path, and a pregnancy week when a period date is known, to a JSON list kept in shared
 * preferences, and asks Fragment_MiEmbarazo to show the photo screen. The front/rear choice lives
 * in MainActivity: switching it asks Fragment_MiEmbarazo to rebuild this screen, which opens the
 * other camera. The camera is released in onPause and reopened with a new preview in onResume. The
 * isTakingFoto flag stops a second capture from starting while one is in progress.
 */
package com.brilazo.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.brilazo.extendedviews.CameraPreviewNew;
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
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Fragment_MiEmbarazo_Mitripita_Fotos_MakeFotoNew2 extends Fragment implements SurfaceHolder.Callback {

	View view;
	Perfil perfil;
	/**
	 * Set by the shutter button before takeFoto runs. It is cleared again only when a capture
	 * fails; after a successful capture the screen is left, so it stays set.
	 */
	private boolean isTakingFoto = false;
	MainActivity mainActivity;
	RelativeLayout relTotal;
	ImageView btn_switchcamera;
	File directory;
	String destPathFotos = "";
	/**
	 * Target size handed to BitmapLibrary: as the height for frames at least as wide as tall, and
	 * as the width otherwise.
	 */
	int widthFoto = 480;
	/**
	 * The single entry filled in by onPictureTaken and appended to fotosList.
	 */
	MiTripitaElement miTripita = new MiTripitaElement();
	/**
	 * Loaded from preferences in onCreateView and written back in full after each successful
	 * capture.
	 */
	ArrayList<MiTripitaElement> fotosList = new ArrayList<MiTripitaElement>();
	/**
	 * Stays null when there is no profile or its date fails to parse; the entry's week is then
	 * left unset.
	 */
	Date fechaPeriodo;
	SimpleDateFormat formateador = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
	/**
	 * Defaults to 1 and is overwritten by checkCameraRear with the device's camera count.
	 */
	int numCamera= 1;
	/**
	 * True while a camera is open. releaseCamera clears it, which stops the autofocus loop and
	 * tells onResume to reopen the camera.
	 */
	private boolean previewing = true;
	
	private Camera mCamera;
    private CameraPreviewNew mPreview;
    private Handler autoFocusHandler;

    boolean isVisible = false;
    	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		this.view = inflater.inflate(R.layout.fragment_miembarazo_mitripita_fotos_makefoto, container, false);
	
		mainActivity = (MainActivity) getActivity();
		mainActivity.setNumFragment(9);
		mainActivity.comparteFacebook(false);
		mainActivity.setVisibilityBarraButtons();
		mainActivity.trackPage("Camera");
		
		// Restores the saved entries so a new photo is appended to them instead of replacing them.
		fotosList = getListInPreferences();
		
		this.relTotal = (RelativeLayout) view.findViewById(R.id.relmiembarazotripita);
		
		this.perfil = mainActivity.getAppUtils().getPerfil();
		if(perfil != null){
			try {
				// The profile date must be eight digits in year, month, day order. A
				// ParseException leaves fechaPeriodo null.
				fechaPeriodo = formateador.parse(perfil.getFechaPeriodo());
			} catch (ParseException e) {
				fechaPeriodo = null;
			}
		}
		
		// Same folder that saveBitmapByActualItem writes into.
		this.directory = new File(mainActivity.getDir("MiEmbarazo", Context.MODE_PRIVATE)+"/fotos");
	    if (!directory.exists()) {
	    	directory.mkdirs();
		}
		
		final ImageView btn_foto = (ImageView) view.findViewById(R.id.btn_foto);
		btn_foto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				
				if (!isTakingFoto) {
					isTakingFoto = true;
					takeFoto();
				}

			}
		});	
		
		
		btn_switchcamera = (ImageView) view.findViewById(R.id.btnFrontCamera);
		btn_switchcamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				mainActivity.setVisibilityBarraButtons();
				// Flips the current choice: front goes to rear and rear goes to front.
				if (mainActivity.isFrontCamera()) {
					switchToFrontCamera(false);
				} else {
					switchToFrontCamera(true);
				}
			}
		});
		
		
		// Must run before the numCamera test below, or that test would always see the default of
		// 1.
		checkCameraRear();
		Log.v("numCamera", "numCamera= "+numCamera);
		if(!checkFrontCamera()){
			btn_switchcamera.setVisibility(View.INVISIBLE);
		}
		
		// With one camera or fewer the switch is hidden. If the device reports a front camera, the
		// front flag is set before getCameraInstance runs just below, so that camera is the one
		// opened.
		if(numCamera < 2){
			btn_switchcamera.setVisibility(View.INVISIBLE);
			if(checkFrontCamera()){
				mainActivity.setFrontCamera(true);
			}
		}

		// Create an instance of Camera
		mCamera = getCameraInstance();

		autoFocusHandler = new Handler();
		
		TextView textsalir = (TextView) view.findViewById(R.id.textsalir);
		textsalir.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
		textsalir.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoFotos();
			}
		});
		
		// The preview receives the opened camera, the empty frame callback and autoFocusCB, so
		// focus results feed the repeating focus loop.
		mPreview = new CameraPreviewNew(mainActivity, mCamera, previewCb, autoFocusCB);
        FrameLayout preview = (FrameLayout) view.findViewById(R.id.preview);
        preview.addView(mPreview);
        mPreview.setKeepScreenOn(true);

        // Assigned before onCreateView returns, so it is already set by the time any shutter click
        // can pass it to takePicture.
        jpegCallback = new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				try{
					Log.v("TakeFoto", "onPictureTaken");

		    		Bitmap bmRealImage = BitmapFactory.decodeByteArray(data, 0, data.length);
		    		Log.v("TakeFoto", "Take foto realImage.getWidth()= "+bmRealImage.getWidth());
		    		Log.v("TakeFoto", "Take foto realImage.getHeight()= "+bmRealImage.getHeight());
		    		
		    		if(bmRealImage != null){
		    			
		    			Bitmap bmScaled;
		    			// A 1920x1080 frame is wider than tall and goes to scaleToFitHeight. A
		    			// 1080x1920 frame goes to scaleToFitWidth.
		    			if(bmRealImage.getWidth() >= bmRealImage.getHeight()){ //ZOOM ALTURA
		    				bmScaled = BitmapLibrary.scaleToFitHeight(bmRealImage, widthFoto);
		    			}else{//ZOOM ANCHO
		    				bmScaled = BitmapLibrary.scaleToFitWidth(bmRealImage, widthFoto);
		    			}
			    		Bitmap finallyImage;
			    		// Rear captures are turned 90 degrees and front captures 270, which is the
			    		// opposite direction.
			    		if(!mainActivity.isFrontCamera()){
			    			finallyImage = BitmapLibrary.rotate(bmScaled, 90);
		    			}else{
		    				finallyImage = BitmapLibrary.rotate(bmScaled, 270);
		    			}
			    		Log.v("TakeFoto", "Take foto 2 realImage.getWidth()= "+finallyImage.getWidth());
			    		Log.v("TakeFoto", "Take foto 2 realImage.getHeight()= "+finallyImage.getHeight());
			    		
			    		finallyImage = BitmapLibrary.createScaletCropedBitmap(finallyImage);
			    		Log.v("TakeFoto", "Take foto 3 realImage.getWidth()= "+finallyImage.getWidth());
			    		Log.v("TakeFoto", "Take foto 3 realImage.getHeight()= "+finallyImage.getHeight());
			    		
			    		String fileName = saveBitmapByActualItem(finallyImage);
			    		// An empty name means the file write failed, so nothing is added or
			    		// persisted, and the preview starts again for another shot.
			    		if(!TextUtils.isEmpty(fileName)){
			    			Log.v("Directori", "!TextUtils.isEmpty(path)= "+fileName);
			    			// Stores the absolute PNG path returned by saveBitmapByActualItem.
			    			miTripita.setRecurso(fileName);
			    			if(fechaPeriodo != null){
			    				int semana = getSemanaActual();
								// The stored week is one less than getSemanaActual. For example,
								// 20 days gives week 3, so 2 is stored.
								miTripita.setSemana(semana-1);
			    			}
			    			
			    			// The entry is appended and the whole list is committed before
			    			// leaving, so the photo screen reads the updated list.
			    			fotosList.add(miTripita); 
			    	    	saveListInPreferences();
			    	    	gotoFotos();
			    		}else{
			    			isTakingFoto = false;
			    			camera.startPreview();
			    		}

		    		}

				}catch (Exception e) {
					Log.v("TakeFoto", "Exception e= "+e.getMessage());
					// isTakingFoto is reset here, after a failed save above and in takeFoto. This
					// lets the button work again after a failed capture.
					isTakingFoto = false;
				}

			}
		};

		
		return this.view;
	}
	
	/**
	 * The flag is stored before the rebuild so that the new fragment's getCameraInstance opens the
	 * chosen camera.
	 */
	public void switchToFrontCamera(boolean isFrontCamera) {
		mainActivity.setFrontCamera(isFrontCamera);
		gotoMakeFoto();
	}
	
	/**
	 * Asks every Fragment_MiEmbarazo held by the activity's fragment manager to show the capture
	 * screen again. Any exception is swallowed.
	 */
	private void gotoMakeFoto(){
		try {
			FragmentManager fm_activity = mainActivity.getSupportFragmentManager();

			List<Fragment> fragmentList = fm_activity.getFragments();

			if (fragmentList != null && fragmentList.size() > 0) {
				for (Fragment fragment : fragmentList) {
					if (fragment instanceof Fragment_MiEmbarazo) {
							Fragment_MiEmbarazo fragment2 = (Fragment_MiEmbarazo) fragment;
							fragment2.goToTakeFotos();
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Checks the system feature flag, not the camera count.
	 */
	private boolean checkFrontCamera() {
		return mainActivity.getPackageManager().hasSystemFeature("android.hardware.camera.front");
	}
	
	/**
	 * If getNumberOfCameras throws, numCamera keeps its earlier value.
	 */
	public void checkCameraRear(){

	    int cameraCount = 0;
	    try {
	    	cameraCount = Camera.getNumberOfCameras();
	    	numCamera = cameraCount;
		} catch (Exception e) {
		}
	    
	}
	
	
	/**
	 * Needs fechaPeriodo to be non-null; the only caller checks this first. The result runs from 1
	 * to 40.
	 */
	private int getSemanaActual(){
		Calendar calActual = Calendar.getInstance();
		Calendar calInicio, calFin;
		Date fFin = new Date(); //FECHA ACTUAL
		
		calFin = new GregorianCalendar();
		calFin.setTimeInMillis(fFin.getTime());
		
		calInicio = new GregorianCalendar();
		calInicio.setTimeInMillis(fechaPeriodo.getTime());
		
		calActual.setTimeInMillis(calFin.getTime().getTime() - calInicio.getTime().getTime());
		
		Log.v("Fecha", "fechaFin="+calFin.getTime().getTime());
		Log.v("Fecha", "fechaInicio="+calInicio.getTime().getTime());

		// The millisecond difference is kept in calActual and converted to whole elapsed days,
		// whatever the time zone or the length of the gap. For example, a 20-day gap gives dias 20.
		int dias = (int) Math.floorDiv(calActual.getTimeInMillis(), TimeUnit.DAYS.toMillis(1));
		Log.v("Fecha", "Dias pasados="+dias);
		
		//La fecha es mayor de la de fin de gestacion, le mostramos la ultima semana de embarazo
		if(dias >=280 || dias < 0){
			return 40;
		}

		// Days 0 to 7 give week 1. Above that the week is dias/7+1, so 8 days gives 2 and 14 days
		// gives 3.
		int semana = 1;
		if(dias > 7){ //Si estas en la primera semana, estaras en la semana 1
			semana = (dias/7)+1;
		}
		
		return semana;
		
	}
	
	/**
	 * Never returns null. A missing key, an empty string or an empty stored array all give a new
	 * empty list.
	 */
	private ArrayList<MiTripitaElement> getListInPreferences(){
		ArrayList<MiTripitaElement> fotosList = null;
		
		String myObjects = mainActivity.getAppUtils().getSharedPreferences().getString("MiTripitaItems", "");
		if(myObjects != null && !TextUtils.isEmpty(myObjects)){
            Gson gson2 = new Gson();
            // The TypeToken keeps the element type, so Gson builds MiTripitaElement objects rather
            // than generic maps.
            Type listType = new TypeToken<List<MiTripitaElement>>(){}.getType();
            fotosList = gson2.fromJson(myObjects, listType); 
		}
		
		if(fotosList != null && fotosList.size()>0){
		
	        return fotosList;
		}else{
			return new ArrayList<MiTripitaElement>();
		}
            
            
	}
	
	/**
	 * commit writes synchronously, so the list is stored before onPictureTaken navigates away.
	 */
	private void saveListInPreferences(){
		
		Gson gson = new GsonBuilder().create();
	    JsonArray myCustomArray = gson.toJsonTree(fotosList).getAsJsonArray();
	    Log.v("Directori", "myCustomArray = "+myCustomArray.toString());
				
		mainActivity.getAppUtils().getSharedPreferences().edit().putString("MiTripitaItems", myCustomArray.toString()).commit();
	}
	
	/**
	 * Returns the absolute path of the written PNG. It returns an empty string when opening or
	 * writing the file throws, and onPictureTaken treats that as failure.
	 */
	private String saveBitmapByActualItem(Bitmap bitmap){
    	
    	File directoryInicial= new File(mainActivity.getDir("MiEmbarazo", Context.MODE_PRIVATE)+"/fotos");
    	
        Log.v("Directori", "directoryInicial= "+directoryInicial.getPath());
        
        File directory= new File(directoryInicial.getAbsolutePath());
        if(!directory.exists()){
        	directory.mkdirs();
        }        	
        
        Log.v("Directori", "directory final= "+directoryInicial.getAbsolutePath());
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		
		// The millisecond timestamp makes the name differ between captures.
		File file = new File(directoryInicial.getPath() + "/fotos_"
				+ System.currentTimeMillis() + ".png");

		// Removes any older file that has the same name before writing.
		if (file.exists()) {
			file.delete();
		}

		String urlItem = file.getAbsolutePath();
		
		Log.v("Directori", "path file= "+urlItem);
		
		// A failure here is only printed; the stream below still tries to open the file and
		// reports its own error.
		try {
			file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// try-with-resources closes the stream before urlItem is returned.
		try (FileOutputStream fos = new FileOutputStream(file)) {
			fos.write(out.toByteArray());
			
			return urlItem;

		} catch (FileNotFoundException e) {
			Log.v("Directori", "FileNotFoundException = "+e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.v("Directori", "FileNotFoundException = "+e.getMessage());
			e.printStackTrace();
		}
    	
    	return "";
        
    }

	
	/**
	 * Same search as gotoMakeFoto, but it asks each Fragment_MiEmbarazo to show the photo list
	 * instead.
	 */
	private void gotoFotos(){
		try {
			FragmentManager fm_activity = mainActivity.getSupportFragmentManager();

			List<Fragment> fragmentList = fm_activity.getFragments();

			if (fragmentList != null && fragmentList.size() > 0) {
				for (Fragment fragment : fragmentList) {
					if (fragment instanceof Fragment_MiEmbarazo) {
							Fragment_MiEmbarazo fragment2 = (Fragment_MiEmbarazo) fragment;
							fragment2.goToFotos();
					}
				}
			}
		} catch (Exception e) {
		}
	}
    
    /**
     * Preview frames are received and ignored.
     */
    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			
		}
	};
    
    
    /**
     * Returns null when opening fails. The activity's front flag decides which camera is tried.
     */
    public Camera getCameraInstance(){
	    Camera c = null;
	    try {
		    if(mainActivity.isFrontCamera()){
        		c = openFrontFacingCameraGingerbread();
			}else{
				// The no-argument open targets the first back-facing camera.
				c = Camera.open();
			}
	    }
	    catch (Exception e){
	    }
	    return c;
	}
    
    /**
     * previewing is cleared first, so a pending doAutoFocus run does not call autoFocus on the
     * released camera.
     */
    private void releaseCamera(){
    	if (mCamera != null){
    		previewing = false;
            mCamera.setPreviewCallback(null);
    		mCamera.release();
    		mCamera = null;
    	}
    }
    
    /**
     * Camera indexes are checked in order, and the first front camera that opens is returned. The
     * result is null when no front camera exists or opening it throws.
     */
    private Camera openFrontFacingCameraGingerbread() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera cam = null;
        
        int cameraCount = Camera.getNumberOfCameras();
        for ( int camIdx = 0; camIdx < cameraCount; camIdx++ ) {
            Camera.getCameraInfo( camIdx, info );
            if ( info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && cam == null ) {
                try {
                	
                    cam = Camera.open( camIdx );
                } catch (RuntimeException e) {
                	Log.v("StartRecord", "Camera failed to open: " + e.getLocalizedMessage());
                }
            }
        }

        return cam;
    }
    
    @Override
    public void onPause() {
        // The camera is freed whenever the fragment pauses, so other apps can open it. onResume
        // opens it again.
        releaseCamera();
      super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // previewing is false only after onPause released the camera: it is opened again and
        // shown in a new preview.
        if (!previewing) {
            mCamera = getCameraInstance();
            previewing = true;
            FrameLayout preview = (FrameLayout) view.findViewById(R.id.preview);
            // The old preview is removed before the new one is added, so only one preview is
            // attached.
            preview.removeView(mPreview);
            mPreview = new CameraPreviewNew(mainActivity, mCamera, previewCb, autoFocusCB);
            preview.addView(mPreview);
            mPreview.setKeepScreenOn(true);
        }
    }
    
    @Override
	public void onDestroyView() {
		super.onDestroyView();
		if (relTotal != null)
			AppUtils.unbindDrawables(relTotal);
	}
    
    
 // Mimic continuous auto-focusing
    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
        	 
			// Each focus result, whether success or failure, schedules another focus attempt one
			// second later, giving a repeating loop.
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
     
        }
    };
    
    private Runnable doAutoFocus = new Runnable() {
        public void run() {
        	try{
        		// The loop stops once releaseCamera has cleared previewing.
        		if (previewing) 
        		{
        			mCamera.autoFocus(autoFocusCB);
        		}
        	}catch(Exception e){
        		// On any exception, pending runs are dropped and the loop ends until autoFocusCB
        		// is triggered again.
        		autoFocusHandler.removeCallbacks(doAutoFocus);
        	}

        }
    };
    
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		  if (mCamera != null) 
	        {
			   // Reads the current parameters and writes them back unchanged.
			   Camera.Parameters parameters = mCamera.getParameters();
	            mCamera.setParameters(parameters);
	            Log.v("Preview", "surfaceCreated");
	        }  
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Exceptions are swallowed, including the one thrown when onPause has already set mCamera
		// to null.
		try{
			mCamera.stopPreview();
			mCamera.release();
		}catch(Exception e){
			
		}
		
	}

    private void takeFoto(){
    	mainActivity.trackEventAppsCategoria("Mi tripita", "A\u00f1adir foto", "A\u00f1adir foto");
    	Log.v("TakeFoto", "takeFoto");
    	try{
    		// Only the JPEG callback is given; there is no shutter or raw callback. If the call
    		// throws, the flag is reset so the button works again.
    		mCamera.takePicture(null, null, jpegCallback);
    	}catch(Exception e){
    		isTakingFoto = false;
    	}
    						 
    }
    
    
    /**
     * Null until onCreateView assigns it.
     */
    Camera.PictureCallback jpegCallback;
}
