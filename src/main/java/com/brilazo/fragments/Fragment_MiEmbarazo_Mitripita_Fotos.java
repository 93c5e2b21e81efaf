/*
 * Shows a grid of saved belly photos and lets the user add new ones from the gallery or a camera
 * capture. The photo list is kept as JSON under the "MiTripitaItems" shared preference, and each
 * element holds a file path. onCreateView loads that list and parses the profile's last-period
 * date, then wires the grid adapter and two buttons. A returned image goes through
 * onActivityResult, is scaled and written as a PNG into private storage, tagged with a pregnancy
 * week, appended to fotosList and saved again. Permission answers return through
 * onRequestPermissionsResult under codes 201, 2011 and 2012, and photo taps and the camera button
 * hand control to any attached Fragment_MiEmbarazo.
 */
package com.brilazo.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.brilazo.extendedviews.HeaderFooterGridView;
import com.brilazo.heroembarazo.MainActivity;
import com.brilazo.heroembarazo.R;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.MiTripitaElement;
import com.brilazo.pack.Perfil;
import com.theartofdev.edmodo.cropper.CropImage;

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

public class Fragment_MiEmbarazo_Mitripita_Fotos extends Fragment {
	
	/**
	 * Caches the cell's ImageView in the view tag, so recycled cells skip findViewById.
	 */
	public static class ViewHolder {
        public ImageView foto;
    }
	
	/**
	 * Reads the enclosing fragment's fotosList field directly, so it sees whatever list
	 * onCreateView assigned; after any change to that list, notifyDataSetChanged must be called.
	 */
	public class AdapterFotos extends BaseAdapter {
        private LayoutInflater mInflater;
        
        public AdapterFotos(Context c) {
            mInflater = LayoutInflater.from(c);
        }

        public int getCount() {
            return fotosList.size();
        }

        public Object getItem(int position) {
            return fotosList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when the grid recycles a cell and inflates a new item layout only
         * when there is none to reuse.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
        	ViewHolder holder;
        	if (convertView == null) {
        		convertView = mInflater.inflate(R.layout.fragment_miembarazo_mitripita_fotos_item, null);
        		//Creamos el holder y obtenemos la referencia
                //de los distintos campos
        		holder = new ViewHolder();
        		holder.foto=(ImageView)convertView.findViewById(R.id.foto);
        		convertView.setTag(holder);
        	}
        	else {
        		holder = (ViewHolder) convertView.getTag();
            }
        	// Decodes the stored file on the UI thread at every bind. BitmapFactory.decodeFile
        	// returns null for a missing or empty path, which leaves the cell without an image.
        	Bitmap bmImg = BitmapFactory.decodeFile(fotosList.get(position).getRecurso());
        	holder.foto.setImageBitmap(bmImg);
        	// The listener is set again on every bind, so a recycled cell opens the position it
        	// now shows and not the one it showed before.
        	convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					goToMarco(position);
				}
			});
            return convertView;
        }
		
	}
	
	View view;
	RelativeLayout relTotal;
	MainActivity activity;
	AdapterFotos adapterFotos;
	/**
	 * Replaced by the stored list in onCreateView before the adapter is created.
	 */
	ArrayList<MiTripitaElement> fotosList = new ArrayList<MiTripitaElement>();
	HeaderFooterGridView gridview;
	Perfil perfil;
	/**
	 * Parses the profile's period date as eight digits: year, month, day.
	 */
	SimpleDateFormat formateador = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
	/**
	 * Holds an image URI while READ_EXTERNAL_STORAGE is requested, between onActivityResult and
	 * onRequestPermissionsResult.
	 */
	private Uri mCropImageUri;
	/**
	 * Stays null when there is no profile or its date fails to parse; onPhotoReturned then skips
	 * the week tag, because getSemanaActual dereferences this field.
	 */
	Date fechaPeriodo;
	
	MiTripitaElement miTripita;
	/**
	 * Width and height in pixels of every stored photo. Both sides use this value, so the aspect
	 * ratio is not kept.
	 */
	int realWitdh = 200;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup  container, Bundle savedInstanceState)  {
		view=inflater.inflate(R.layout.fragment_miembarazo_mitripita_fotos, container, false);
   		
		activity=(MainActivity)getActivity();
		activity.setNumFragment(8);
		activity.comparteFacebook(false);
		activity.setVisibilityBarraButtons();
		activity.setFrontCamera(false);
		//Set the screen name for analytics
        activity.trackPage("Mi tripita");

        perfil=activity.getAppUtils().getPerfil();
        if (perfil!=null){
			try {
				// A parse failure is caught and leaves the date null rather than stopping the view
				// from being built.
				fechaPeriodo = formateador.parse(perfil.getFechaPeriodo());
			} catch (ParseException e) {
				fechaPeriodo = null;
			}
		}
        
		// Loaded before the adapter is built, so the first layout already shows the stored photos.
		fotosList=getListInPreferences();
        
        relTotal=(RelativeLayout)view.findViewById(R.id.relmiembarazotripita);
        
        //Header
        LayoutInflater factory = LayoutInflater.from(activity);
        View viewheader = factory.inflate(R.layout.fragment_miembarazo_mitripita_fotos_header, null);
        
        TextView texttit=(TextView)viewheader.findViewById(R.id.texttit);
        texttit.setTypeface(activity.getAppUtils().getTipoRegular());
        
        gridview = (HeaderFooterGridView) view.findViewById(R.id.gridviewFotos);
        gridview.addHeaderView(viewheader);
        
        adapterFotos=new AdapterFotos(activity);
        gridview.setAdapter(adapterFotos);
        
        
        ImageView btn_foto=(ImageView)view.findViewById(R.id.btn_foto);
        btn_foto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intentToFoto();
			}
		});
        
        ImageView btn_camara=(ImageView)view.findViewById(R.id.btn_camara);
        btn_camara.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The grant for code 2012 comes back to goToTakeFotos through
				// onRequestPermissionsResult.
				if (CropImage.isExplicitCameraPermissionRequired(activity)) requestPermissions(new String[]{Manifest.permission.CAMERA}, 2012);
				else goToTakeFotos();
			}
		});
   		
		return view;
	}
	
	public void intentToFoto() {
		Log.v("Permisos", "intentToFoto");
		//Guardar evento - Subir imagen
		activity.trackEventAppsCategoria("Diario", "A\u00f1adir imagen", "A\u00f1adir imagen");
		
		// When the camera permission must still be requested, no picker opens now; a grant under
		// code 2011 reaches intentToFoto again through startCropImageActivity.
		if (CropImage.isExplicitCameraPermissionRequired(activity)) {
            // request permissions and handle the result in onRequestPermissionsResult()
			requestPermissions(new String[]{Manifest.permission.CAMERA}, 2011);
        } else if (CropImage.isExplicitCameraPermissionRequired(activity)) {
            // request permissions and handle the result in onRequestPermissionsResult()
			requestPermissions(new String[]{Manifest.permission.CAMERA}, 2011);
        } else {
        	final Intent galleryIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			galleryIntent.setType("image/*");
			
				final Intent intentTemp = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The chooser offers the gallery pick plus a camera capture as an extra initial
				// option; either result comes back under request code 203.
				final Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
				chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryIntent);
				chooserIntent.putExtra(Intent.EXTRA_TITLE, "Seleccione:");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						new Intent[] { intentTemp });
			// If no activity can handle the chooser, the exception is swallowed and the tap does
			// nothing.
			try {
				startActivityForResult(chooserIntent, 203);
			} catch (ActivityNotFoundException e) {}
        }
	}
	
	public void goToMarco(int position) {
		// Every attached Fragment_MiEmbarazo receives the position. Any exception is swallowed, so
		// a failed hand-off is silent.
		try {
			List<Fragment> mFragments=activity.getSupportFragmentManager().getFragments();
			if (mFragments != null && mFragments.size()>0) {
	           	for (Fragment fragment : mFragments) {
	           		if (fragment instanceof Fragment_MiEmbarazo){
	           			((Fragment_MiEmbarazo)fragment).goToMarco(position);
	           		}
	           	}
	        }
		} catch (Exception e) {}
	}
	
	/**
	 * Opens the in-app camera through the Fragment_MiEmbarazo attached to the activity, as goToMarco
	 * does.
	 */
	public void goToTakeFotos() {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
			if (fragment instanceof Fragment_MiEmbarazo)
				((Fragment_MiEmbarazo)fragment).goToTakeFotos();
	}
	
	//Preferences 
	private ArrayList<MiTripitaElement> getListInPreferences() {
		String jsonData = activity.getAppUtils().getSharedPreferences()
				.getString("MiTripitaItems", "");
		// A missing or empty preference, and a stored empty array, both give a fresh empty list,
		// so callers never receive null.
		if (jsonData != null && !TextUtils.isEmpty(jsonData)) {
			Gson gson = new Gson();
			ArrayList<MiTripitaElement> notesList = gson.fromJson(
					jsonData, new TypeToken<List<MiTripitaElement>>() {
					}.getType());
			if (notesList != null && notesList.size() > 0) {
				return notesList;
			}
		}
		return new ArrayList<MiTripitaElement>();
	}
	
	private void saveListInPreferences() {
		Log.i("Directori", "saveListInPreferences = ");
		Gson gson = new GsonBuilder().create();  
        // The whole list is serialised again on each save and replaces the previous value under
        // the same key that getListInPreferences reads.
        JsonArray myCustomArray = gson.toJsonTree(fotosList).getAsJsonArray();
        
        Log.i("Directori", "myCustomArray = " + myCustomArray.toString());
        
        // apply() commits in memory at once and writes to disk in the background.
        activity.getAppUtils().getSharedPreferences().edit()
        		.putString("MiTripitaItems",  myCustomArray.toString()).apply();
	
	}

		//FOTO
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
			 Log.v("Foto", "onActivityResult");
			 // Code 200 resolves the result URI through CropImage. When reading it needs storage
			 // permission, the URI is stashed and permission is requested under 201 instead of
			 // being handled now.
			 if (requestCode == 200) {
				  if (resultCode == Activity.RESULT_OK) {
				    Uri imageUri = CropImage.getPickImageResultUri(activity, imageReturnedIntent);
				    
				    boolean requirePermissions = false;
			        if (CropImage.isReadExternalStoragePermissionsRequired(activity, imageUri)) {
			            // request permissions and handle the result in onRequestPermissionsResult()
			            requirePermissions = true;
			            mCropImageUri = imageUri;
			            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 
			            		201);
			        }
			        if (!requirePermissions) {
			            startCropImageActivity(imageUri);
			        }
				  }

			  }else if (requestCode == 203 && resultCode == Activity.RESULT_OK) {
				  // A camera capture returns a bitmap in the "data" extra. When that extra is
				  // absent, the picked content URI is loaded through the content resolver.
				  Bundle extras = imageReturnedIntent.getExtras();
			        Bitmap imageBitmap = null;
			        if (extras != null) {
			            //Obtener el bitmap
			            imageBitmap = (Bitmap) extras.get("data");
			            if (imageBitmap == null) {
			            	try {
		            			boolean requirePermissions = false;
		            	        if (CropImage.isReadExternalStoragePermissionsRequired(activity, imageReturnedIntent.getData())) {
		            	            // request permissions and handle the result in onRequestPermissionsResult()
		            	            requirePermissions = true;
		            	            mCropImageUri = imageReturnedIntent.getData();
		            	            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 
		            	            		201);
		            	        }
		            	        if (!requirePermissions) {
		            	        	imageBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageReturnedIntent.getData());
		            	        }
		            		} catch (IOException e) {
		            			e.printStackTrace();
		            		}
			            }
			        } else {
			        	boolean requirePermissions = false;
						if (CropImage.isReadExternalStoragePermissionsRequired(activity, imageReturnedIntent.getData())) {
			                // request permissions and handle the result in onRequestPermissionsResult()
							requirePermissions = true;
							mCropImageUri = imageReturnedIntent.getData();
							requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 
			                    	201);
				       }
		               if (!requirePermissions) {
		            	   try {
			            		imageBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageReturnedIntent.getData());
			            	} catch (IOException e) {
			            		e.printStackTrace();
			            	}
		               }
			        }
			        // The bitmap is still null when permission was requested or loading failed, so
			        // nothing is saved in that pass.
			        if (imageBitmap != null){
			        	onPhotoReturned(imageBitmap);
			        }
			        
			  }
			 
		}
		
		@Override
	    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	        // An empty grantResults array, as for a cancelled request, counts as a denial and
	        // shows the popup.
	        if (requestCode == 201) {
	            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                // Grant for a stashed image URI; the flow continues through
	                // startCropImageActivity.
	                startCropImageActivity(mCropImageUri);
	            } else {
	            	showPopupNoPermiso();
	            }
	        }else if (requestCode == 2011) {
	            // Camera permission asked by intentToFoto; a grant reopens the picker.
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                startCropImageActivity(mCropImageUri);
	            } else {
	            	showPopupNoPermiso();
	            }
	        }else if (requestCode == 2012) {
	            // Code 2012 is the camera permission asked for by the camera control.
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                goToTakeFotos();
	            } else {
	            	showPopupNoPermiso();
	            }
	        }
	    }
		
		private void showPopupNoPermiso() {
			Log.v("Permisos", "showPopupNoPermiso");
			final LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final RelativeLayout relTotalApp = (RelativeLayout)activity.findViewById(R.id.reltotalapp);
			// Inflated against the app's root layout so it gets that parent's layout params, but
			// not attached until addView below.
			final RelativeLayout relPopup=(RelativeLayout) layoutInflater.inflate(R.layout.popup_alert, relTotalApp, false);
			TextView textpopup=(TextView)relPopup.findViewById(R.id.textpopup);
			textpopup.setTypeface(activity.getAppUtils().getTipoRegular());
			textpopup.setText(getString(R.string.general_permisos_noaceptados));
			
			Button btn_aceptar=(Button)relPopup.findViewById(R.id.btn_aceptar);
			btn_aceptar.setTypeface(activity.getAppUtils().getTipoBold());
			// Both the accept button and a tap on the popup background remove the same view from
			// the root.
			btn_aceptar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//borramos la vista del popup
					relTotalApp.removeView(relPopup);
				}
			});
			//Para eliminar el popup si tocamos en la pantalla
			relPopup.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//borramos la vista del popup
					relTotalApp.removeView(relPopup);
				}
			});
			relTotalApp.addView(relPopup);
		}
		
		/**
		 * Calls intentToFoto again, which shows the picker; imageUri is not read here.
		 */
		private void startCropImageActivity(Uri imageUri) {
			intentToFoto();
		}
		
		private void onPhotoReturned(Bitmap imageBitmap) {

			// Stretches the image to realWitdh by realWitdh, for example 200x200, whatever its
			// original shape.
			imageBitmap = Bitmap.createScaledBitmap(imageBitmap, realWitdh, realWitdh, true);
			
			// Returns the empty string when the file could not be written; the element is still
			// created and stored with that path.
			String recurso = saveBitmapByActualItem(imageBitmap);
			
			miTripita = new MiTripitaElement();
			miTripita.setRecurso(recurso);

            // For example, 50 days since the period gives 50/7 = 7, plus 1 = 8 in getSemanaActual,
            // so 7 is stored.
            if(fechaPeriodo!=null)
			    miTripita.setSemana(getSemanaActual() - 1);
			
			
			fotosList.add(miTripita);
			
			//Save in shared preference
			saveListInPreferences();
			
			// Saving first keeps the preference and the grid in step if the view is destroyed
			// right after.
			adapterFotos.notifyDataSetChanged();
		}
		
	private int getSemanaActual() {
		Calendar myCal = Calendar.getInstance();
	    Date myDate = new Date();

		Calendar fechaFin = new GregorianCalendar();
		fechaFin.setTimeInMillis(myDate.getTime());
		Calendar fechaInicio = new GregorianCalendar();
		//fecha del ultimo periodo
		fechaInicio.setTimeInMillis(fechaPeriodo.getTime());

		// The millisecond gap is kept in myCal and converted to whole elapsed days, whatever the
		// time zone or the length of the gap.
		myCal.setTimeInMillis(fechaFin.getTime().getTime() - fechaInicio.getTime().getTime());

		Log.v("Fecha", "fechaFin=" + fechaFin.getTime().getTime());
		Log.v("Fecha", "fechaInicio=" + fechaInicio.getTime().getTime());

	    // floorDiv rounds toward negative infinity, so a period date in the future gives a
	    // negative day count rather than zero.
	    int dias = (int) Math.floorDiv(myCal.getTimeInMillis(), TimeUnit.DAYS.toMillis(1));
	    
	    Log.v("Fecha", "Dias pasados=" + dias);
		int semana=0;
		// Days 0 to 7 give week 1. Day 8 gives 8/7 + 1 = 2, and day 279 gives 39 + 1 = 40. A
		// negative count or one of 280 or more is clamped to 40.
		if (dias<280 && dias>=0){
			if (dias>7){
				semana=dias/7;
				semana=semana+1;
			}else{
				semana=1;
			}
		}else{
			semana = 40;
		}
		return semana;
	}
		
		private String saveBitmapByActualItem(Bitmap hteBmp) {
			String path = "";
			
			// getDir returns a directory in the app's private storage and creates it if it is
			// absent; the photos go into a "fotos" subfolder inside it.
			File directoryApp = activity.getDir("MiEmbarazo", Context.MODE_PRIVATE);
			
			File directoryInicial = new File(directoryApp + "/fotos");
			
			Log.i("Directori", "directoryInicial= " + directoryInicial.getPath());
			
			File directory = new File(directoryInicial.getAbsolutePath());
			if (!directory.exists()) {
				// The result of mkdirs is not checked; if the folder cannot be made, the write
				// below fails and the empty path is returned.
				directory.mkdirs();
			}
			
			Log.i("Directori", "directory final= " + directoryInicial.getAbsolutePath());
		
		    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		    // PNG is lossless, so the quality argument of 100 has no effect on the bytes produced.
		    hteBmp.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		    // The name comes from the current time in milliseconds. An existing file with that
		    // name is deleted first, so the new image overwrites it.
		    File f = new File(directoryInicial.getPath() + "/fotos_" + System.currentTimeMillis() + ".png");
		    if (f.exists()) {
		           f.delete();
		    }
		    String absolutePath = f.getAbsolutePath();
		    Log.i("Directori", "path file= " + absolutePath);
		    try {
		           f.createNewFile();
		    } catch (IOException e) {
		           e.printStackTrace();
		    }
		    // path is set only after the bytes are written, so any write error leaves it empty for
		    // the caller.
		    try (FileOutputStream fo = new FileOutputStream(f)) {
		           fo.write(bytes.toByteArray());
		           path = absolutePath;
		    } catch (FileNotFoundException e) {
		           Log.i("Directori", "FileNotFoundException = " + e.getMessage());
		           e.printStackTrace();
		    } catch (IOException e) {
		           Log.i("Directori", "FileNotFoundException = " + e.getMessage());
		           e.printStackTrace();
		    }
		    
		    return path;
		}
		
		
		/**
	     * Unbind drawables recursive
	     */
	    @Override
	    public void onDestroyView() {
	        super.onDestroyView();
	        // relTotal is null when onCreateView never ran, and then there is nothing to release.
	        if (relTotal != null) {
	        	AppUtils.unbindDrawables(relTotal);		
	        }
	    }
}
