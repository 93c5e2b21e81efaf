/*
 * Shows a list of dated text entries with optional pictures, stored in the activity's database,
 * and a form that adds new ones. onCreateView loads the entries, sorts them newest first and
 * inflates one row each into layoutInflate. Picking a picture runs through intentToFoto,
 * onActivityResult and onPhotoReturned, which leave a 200×200 bitmap in bmFoto. Saving writes that
 * bitmap to a PNG file, inserts the entry, then prepends it to both entradas and the row
 * container, so the list and the views stay in the same order. Row buttons delete an entry
 * (database, list and file) or share its picture.
 */
package com.brilazo.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.brilazo.extendedviews.CustomTypefaceSpan;
import com.brilazo.extendedviews.EditTextLinesLimiter;
import com.brilazo.heroembarazo.MainActivity;
import com.brilazo.heroembarazo.R;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.BitmapLibrary;
import com.brilazo.pack.Ecografia;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Fragment_ControlMedico_Ecografias extends Fragment {
	
	View view;
	/**
	 * Pending picture for the next save; set by onPhotoReturned, cleared by esborrarDades.
	 */
	Bitmap bmFoto;
	LinearLayout layoutInflate;
	private final static int ACTIVITY_SELECT_IMAGE = 22;
	EditText editdiario;
	ImageView foto,btnfoto;
	private static final int CAMERA_PIC_REQUEST = 344;
	Uri mCapturedImageURI = null;
	MainActivity mainActivity;
	/**
	 * Side length in pixels of the square preview bitmap.
	 */
	int realWitdh = 200;
	RelativeLayout relTotal;
	/**
	 * Mirrors the rows in layoutInflate, newest first; index 0 is the top row.
	 */
	private List<Ecografia> entradas = new ArrayList<Ecografia>();
	SimpleDateFormat formatOut = new SimpleDateFormat("dd.MM.yyyy");
	/**
	 * Storage format of each entry's fecha; being fixed-width digits, plain string order equals
	 * time order.
	 */
	SimpleDateFormat formatdia = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
        view = inflater.inflate(R.layout.fragment_controlmedico_ecografias, container, false);

		mainActivity = (MainActivity) getActivity();
		mainActivity.setNumFragment(13);
		mainActivity.comparteFacebook(false);
        mainActivity.setVisibilityBarraButtons();
        mainActivity.trackPage("Ecografías");
        relTotal = view.findViewById(R.id.relmiembarazoecografias);
        
        RelativeLayout relcontent = view.findViewById(R.id.relcontent);
        relcontent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeAllKeyboards();
			}
		});
        layoutInflate = view.findViewById(R.id.layouttoinflate);
     
        
        // The sort must run before omplirInfo, which adds rows in list order.
        entradas = mainActivity.getDatabaseVella().getEcografias();
 
        Collections.sort(entradas, new CustomComparator());
        
		TextView texttit = view.findViewById(R.id.texttit);
		texttit.setTypeface(mainActivity.getAppUtils().getTipoRegular());

        foto = view.findViewById(R.id.foto);
        editdiario = view.findViewById(R.id.editdiario);
        editdiario.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
        // Limits the entry text to 4 lines.
        editdiario.addTextChangedListener(new EditTextLinesLimiter(editdiario, 4));
		// Only the typed text survives recreation; a pending picture in bmFoto is not saved.
		if (savedInstanceState != null) {
			editdiario.setText(savedInstanceState.getString("cm_editdiario", ""));
		}
        btnfoto = view.findViewById(R.id.btnfoto);
        btnfoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				closeAllKeyboards();
				intentToFoto();
			}
		});
        
        TextView textdescartar = view.findViewById(R.id.textdescartar);
        textdescartar.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
        textdescartar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				esborrarDades();
				// Shows the picture button again, since onPhotoReturned hides it while a preview
				// is shown.
				btnfoto.setVisibility(View.VISIBLE);
			}
		});
        
        Button btn_guardar = view.findViewById(R.id.btn_guardar);
        btn_guardar.setTypeface(mainActivity.getAppUtils().getTipoBold());
        btn_guardar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeAllKeyboards();
				if(comprovarDadesCorrectes())
				{
					guardarDatos();
				}
			}
		});
        
        omplirInfo();
		
        
        
		return view;
	}
	@Override
	public void onSaveInstanceState(Bundle outState){
		outState.putString("cm_editdiario",editdiario.getText().toString());
		super.onSaveInstanceState(outState);
	}
	private void esborrarDades() {
		closeAllKeyboards();
		editdiario.setText("");
		foto.setImageBitmap(null);
    	bmFoto = null;
	}
	/**
	 * The text has already been checked as non-empty by comprovarDadesCorrectes. If no picture is
	 * pending, the entry is stored without a file URI, and its share button is later hidden.
	 */
	private void guardarDatos() {
		mainActivity.trackEventAppsCategoria("Ecografias", "Añadir entrada", "Añadir entrada");
		Ecografia ecografia = new Ecografia();
		ecografia.setFoto(true);
		ecografia.setTexto(editdiario.getText().toString());
		if(bmFoto != null)
		{
			// The bitmap is scaled and cropped again before it is written to disk.
			bmFoto = BitmapLibrary.createScaletCropedBitmap(bmFoto);
			String strPathImage = saveBitmapByActualItem(bmFoto);
			// An empty path means the write failed, so the entry is saved without a picture rather
			// than with a broken URI.
			if(!TextUtils.isEmpty(strPathImage))ecografia.setUrlArchivo(Uri.fromFile(new File(strPathImage)));
			btnfoto.setVisibility(View.VISIBLE);
		}
		
		ecografia.setFecha(formatdia.format(new Date()));
		mainActivity.getDatabaseVella().anadirEcografia(ecografia);
		// The id is read back only after the insert, so delete can later target this row; calling
		// getIdUltimaEcografia first would return the previous entry's id.
		ecografia.setId(mainActivity.getDatabaseVella().getIdUltimaEcografia());
		// Inserting at 0 here and at view index 0 in addElementToInfo keeps newest-first order
		// without a re-sort.
		entradas.add(0,ecografia);
		addElementToInfo(ecografia);
		esborrarDades();
	}
	/**
	 * Returns the absolute path of a new PNG in the app's private "MiEmbarazo" directory, or "" if
	 * writing failed. The millisecond timestamp in the name keeps files apart across saves.
	 */
	private String saveBitmapByActualItem(Bitmap bitmap) {
		String strReturn = "";
		File directory = mainActivity.getDir("MiEmbarazo", Context.MODE_PRIVATE);
		File file = new File(directory.getAbsolutePath());
		if(!file.exists()) file.mkdirs();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		File f = new File(directory.getPath()+"/diario_"+System.currentTimeMillis()+".png");
		if(f.exists())f.delete();
		strReturn = f.getAbsolutePath();
		// A failure here is only logged; the write below is still attempted and decides the
		// result.
		try {
			f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try (FileOutputStream fo = new FileOutputStream(f)) {
			fo.write(bytes.toByteArray());
		} catch (FileNotFoundException e) {
			strReturn = "";
			e.printStackTrace();
		} catch (IOException e) {
			strReturn = "";
			e.printStackTrace();
		}
		return strReturn;
	}
	/**
	 * Orders entries by descending fecha string, so the newest comes first. Equal strings return 0
	 * and keep their relative order, because Collections.sort is stable.
	 */
	public class CustomComparator implements Comparator<Ecografia> {
	    @Override
	    public int compare(Ecografia o1, Ecografia o2) {
	    	if(o1.getFecha().compareTo(o2.getFecha())>0){
                return -1;
            } else if(o1.getFecha().compareTo(o2.getFecha())<0){
                return 1;
            } else {
                return 0;
            }
	    }
	}
	/**
	 * Only the text is required; a save without a picture is allowed. On empty text the user sees
	 * an alert and nothing is stored.
	 */
	private boolean comprovarDadesCorrectes() {
		boolean correcte = true;
		if(TextUtils.isEmpty(editdiario.getText().toString())) {
			correcte = false;
			mainActivity.getAppUtils().callAlert(mainActivity.getString(R.string.miembarazo_controlmedico_ecografias_campotexto));
		}
		return correcte;
	}
	private void closeAllKeyboards()
	{
		InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the text field's window token, so this works whichever view currently has focus in
		// that window.
		imm.hideSoftInputFromWindow(editdiario.getWindowToken(), 0);
		mainActivity.setVisibilityBarraButtons();
	}

	 private void omplirInfo() {
		LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for(Ecografia ecografia: entradas)
		{
			layoutInflate.addView(GetEntradaDiario(ecografia,inflater));
		}
	}
	/**
	 * Puts the row at view index 0, matching entradas.add(0, …) in guardarDatos.
	 */
	private void addElementToInfo(Ecografia ecografia)
	{
		LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflate.addView(GetEntradaDiario(ecografia,inflater),0);
	}

	private RelativeLayout GetEntradaDiario(Ecografia ecografia,LayoutInflater inflater)
	{
		// Passing layoutInflate with attachToRoot false applies its layout params without adding
		// the row; callers add it themselves.
		final RelativeLayout entradadiario =  (RelativeLayout) inflater.inflate(R.layout.fragment_miembarazo_midiario_item, layoutInflate, false);
		ImageView fotodiario = entradadiario.findViewById(R.id.fotodiario);
		if(ecografia.getUrlArchivo() != null)
		{
			fotodiario.setImageBitmap(BitmapFactory.decodeFile(ecografia.getUrlArchivo().getPath()));
		}
		
		TextView textentrada = entradadiario.findViewById(R.id.textentrada);
		
		// If parsing fails, date keeps the current time, so the row shows today's date.
		Date date = new Date();
		try {
			date = formatdia.parse(ecografia.getFecha());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(date != null){
			String diaTitulo = formatOut.format(date);
			String text = diaTitulo+" "+ecografia.getTexto();
			SpannableString spannableString = new SpannableString(text);
			// Date in semi-bold and text in regular; the +1 skips the joining space. With
			// "dd.MM.yyyy" the date is 10 characters, so the spans cover 0–10 and 11 to the end.
			spannableString.setSpan(new CustomTypefaceSpan(mainActivity.getAppUtils().getTipoSemiBold()), 0, diaTitulo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new CustomTypefaceSpan(mainActivity.getAppUtils().getTipoRegular()), diaTitulo.length() + 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textentrada.setText(spannableString);
		}else{
			textentrada.setText(ecografia.getTexto());
		}

		// One listener serves both buttons and tells them apart by view id; it captures this row's
		// entry and view.
		View.OnClickListener listenerbtnborrar = view -> {
			int id = view.getId();
			if (id == R.id.btn_borrar) {
				AlertBorrar(ecografia, entradadiario);
			} else if (id == R.id.btn_compartir) {
				Compartir(ecografia);
			}
		};
		ImageView btn_borrar = entradadiario.findViewById(R.id.btn_borrar);
		btn_borrar.setOnClickListener(listenerbtnborrar);
		ImageView btn_compartir = entradadiario.findViewById(R.id.btn_compartir);
		btn_compartir.setOnClickListener(listenerbtnborrar);
		// INVISIBLE, not GONE, so the row layout stays the same with or without the share button.
		if(ecografia.getUrlArchivo() == null || TextUtils.isEmpty(ecografia.getUrlArchivo().getPath()))btn_compartir.setVisibility(View.INVISIBLE);

		return entradadiario;
	}

	/**
	 * Copies the stored picture to a new JPEG file, exposes it through the FileProvider authority
	 * "<package>.embarazo.provider" and opens a share chooser with read permission granted. Any
	 * exception, for example a missing file or a null bitmap, is swallowed, so the tap then does
	 * nothing.
	 */
	private void Compartir(Ecografia ecografia) {
		try {
			Bitmap bitmap = null;
			if(ecografia.getUrlArchivo() != null)bitmap = BitmapFactory.decodeFile(ecografia.getUrlArchivo().getPath());
			File file = new BitmapLibrary().copyBitmapToSdExtractFile(mainActivity,bitmap,"Embarazo",System.currentTimeMillis()+".jpg");
			Uri uri = FileProvider.getUriForFile(mainActivity,mainActivity.getApplicationContext().getPackageName()+".embarazo.provider",file);
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("image/*");
			sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
			sendIntent.putExtra(Intent.EXTRA_TEXT, mainActivity.getString(R.string.app_name));
			sendIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			mainActivity.startActivity(Intent.createChooser(sendIntent, ""));
		} catch (Exception ignored) {
		}
	}

	private void AlertBorrar(final Ecografia entrada,final RelativeLayout entradadiario)
	{ 
		AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
	    // Not cancelable: the dialog closes only through one of its two buttons.
	    builder.setCancelable(false);
	    builder.setMessage(mainActivity.getString(R.string.miembarazo_controlmedico_ecografias_borrar));

	    builder.setPositiveButton(mainActivity.getString(R.string.miembarazo_aceptar), new DialogInterface.OnClickListener() {

	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	// The view is removed before the data, so the row disappears even if file deletion
	        	// fails silently.
	        	layoutInflate.removeView(entradadiario);
	        	borrarEntrada(entrada);
	            dialog.dismiss();
	        }
	    });
	    builder.setNegativeButton(mainActivity.getString(R.string.miembarazo_cancelar), new DialogInterface.OnClickListener() {

	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	        }
	    });
	    builder.show();
	}
	/**
	 * Removes the database row by the id set in guardarDatos or loaded from the database, drops
	 * the entry from entradas and deletes its picture file; errors deleting the file are ignored.
	 */
	private void borrarEntrada(Ecografia entrada) {
		mainActivity.getDatabaseVella().eliminarEntradaEcografias(entrada.getId());
		entradas.remove(entrada);
		
		if(entrada.getUrlArchivo() != null)
		{
			try {
				File file = new File(entrada.getUrlArchivo().getPath());
				if(file.exists())file.delete();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * If the library reports that camera permission must be requested, it asks for it with code
	 * 2011. Otherwise it opens a chooser with a gallery pick intent plus a camera capture intent,
	 * under request code 203.
	 */
	public void intentToFoto()
    {
		if (CropImage.isExplicitCameraPermissionRequired(mainActivity)) {
			requestPermissions(new String[]{Manifest.permission.CAMERA}, 2011);
		} else if (CropImage.isExplicitCameraPermissionRequired(mainActivity)) {
			requestPermissions(new String[]{Manifest.permission.CAMERA}, 2011);
        } else {
			Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			galleryIntent.setType("image/*");
			final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			final Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
			chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryIntent);
			chooserIntent.putExtra(Intent.EXTRA_TITLE, "Seleccione:");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureIntent});
			try {
				startActivityForResult(chooserIntent, 203);
			} catch (ActivityNotFoundException ignored) {
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 203:
				if (resultCode == Activity.RESULT_OK) {
					// isCamera stays true when the extras carry no bitmap; the image is then read
					// from data's URI, if there is one.
					boolean isCamera = true;
					Bitmap bitmap = null;
					if (data != null) {
						Bundle extras = data.getExtras();
						if(extras != null) {
							// A camera capture without an output URI returns a small bitmap under
							// the "data" extra.
							bitmap = (Bitmap) extras.get("data");
							if (bitmap != null) isCamera = false;
						}
					}
					if(isCamera && data != null && data.getData() != null){
						try {
							// If reading the returned URI needs storage permission, the URI is
							// kept and the picker resumes in onRequestPermissionsResult with code
							// 201.
							if (CropImage.isReadExternalStoragePermissionsRequired(mainActivity, data.getData())) {
								mCropImageUri = data.getData();
								requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
							} else {
								bitmap = MediaStore.Images.Media.getBitmap(this.getActivity().getContentResolver(), data.getData());
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Only the camera-extra or MediaStore path reaches here; the permission path
					// returns with bitmap still null.
					if (bitmap != null) onPhotoReturned(bitmap);
				}
				break;
			case 200:
				if (resultCode == Activity.RESULT_OK) {
					// Request code 200 is not started anywhere in this class.
					Uri imageUri = CropImage.getPickImageResultUri(mainActivity, data);
					if (CropImage.isReadExternalStoragePermissionsRequired(mainActivity, imageUri)) {
						mCropImageUri = imageUri;
						requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
					} else {
						startCropImageActivity(imageUri);
					}
				}
				break;
		}
	}
	private Uri mCropImageUri;
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode){
			case 2011:
				// startCropImageActivity ignores its argument and reopens the picker chooser, so
				// the pending URI plays no part here.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startCropImageActivity(mCropImageUri);
				} else {
					showPopupNoPermiso();
				}
				break;
			case 201:
				// Requires both a URI saved by onActivityResult and a granted permission;
				// otherwise the denial popup is shown.
				if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startCropImageActivity(mCropImageUri);
				} else {
					showPopupNoPermiso();
				}
				break;
			default:
				break;
		}
	}
	/**
	 * Adds an alert overlay to the activity's root layout; tapping the button or the overlay
	 * itself removes it.
	 */
	private void showPopupNoPermiso(){
		LayoutInflater factory = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final RelativeLayout reltotalapp = mainActivity.findViewById(R.id.reltotalapp);
		final RelativeLayout relpopup = (RelativeLayout) factory.inflate(R.layout.popup_alert, reltotalapp, false);
		TextView textpopup = relpopup.findViewById(R.id.textpopup);
		textpopup.setTypeface(mainActivity.getAppUtils().getTipoRegular());
		textpopup.setText(getString(R.string.general_permisos_noaceptados));
		Button btnaceptar = relpopup.findViewById(R.id.btn_aceptar);
		btnaceptar.setTypeface(mainActivity.getAppUtils().getTipoBold());
		btnaceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reltotalapp.removeView(relpopup);
			}
		});
		relpopup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reltotalapp.removeView(relpopup);
			}
		});
		reltotalapp.addView(relpopup);
	}
	private void startCropImageActivity(Uri imageUri) {
		this.intentToFoto();
	}
	private void onPhotoReturned(Bitmap photo){
		// Scales to a 200×200 square without keeping the aspect ratio; the result stays in bmFoto
		// until save or discard.
		bmFoto =  Bitmap.createScaledBitmap(photo, realWitdh, realWitdh, true);
		foto.setImageBitmap(bmFoto); 
		btnfoto.setVisibility(View.INVISIBLE);
	}
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Hides the keyboard and refreshes the bar buttons while the activity remains, then
		// unbinds the drawables of the root layout.
		closeAllKeyboards();
		if(relTotal != null)AppUtils.unbindDrawables(relTotal);

	}
}
