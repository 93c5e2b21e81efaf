/*
 * Shows one stored belly photo so the user can pick a decorative frame and a pregnancy-week label,
 * then export, share or delete it. onCreateView loads the whole photo list from shared preferences
 * as JSON, takes the entry at the activity's current index and wires every control. Week and frame
 * choices change that entry in place, and the list is written back only when back or delete runs.
 * Export and share both snapshot the relimage layout (photo, frame overlay and label) through its
 * drawing cache. Export first needs the write-storage permission, and a denial ends in an in-app
 * popup.
 */
package com.brilazo.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.brilazo.heroembarazo.MainActivity;
import com.brilazo.heroembarazo.R;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.BitmapLibrary;
import com.brilazo.pack.MiTripitaElement;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Fragment_MiEmbarazo_Mitripita_Fotos_Marcos extends Fragment {

	public Fragment_MiEmbarazo_Mitripita_Fotos_Marcos() {
	}

	View view;
	MainActivity activity;
	TextView textetiquetamarco, textselectsemana;
	RelativeLayout relTotal, relimage;
	ImageView marco;
	/**
	 * The entry being edited is the same object held in fotosList, so setSemana and setTipoMarco
	 * calls change the list that saveListInPreferences serialises.
	 */
	MiTripitaElement element;
	ArrayList<MiTripitaElement> fotosList = new ArrayList<MiTripitaElement>();
	/**
	 * Frame type: -1 means no frame and 1 to 5 pick one of the marco drawables. It is loaded from
	 * the element and written back to it by setMarcoByTipo.
	 */
	int marcoSelected = -1;
	/**
	 * Labels for weeks 0 to 39, filled by generalLlistatSemanas. A label's index equals its week
	 * number, which the week dialog relies on.
	 */
	String[] listSemanas = new String[40];
	/**
	 * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
	 */
	private static final int WRITE_EXTERNAL_STORAGE = 543;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_miembarazo_mitripita_fotos_marcos, container,
				false);

		activity = (MainActivity) getActivity();
		activity.setNumFragment(10);
		activity.comparteFacebook(false);
		activity.setVisibilityBarraButtons();
		activity.trackPage("Mi tripita editar");
		
		// Must run before the get below, which expects the activity's current index to point into
		// the stored list.
		fotosList = getListInPreferences();

		element = fotosList.get(activity.getElementMiTripita());
		marcoSelected = element.getTipoMarco();

		// Fills listSemanas before the initial label set-up further down reads it and before the
		// week dialog can open.
		generalLlistatSemanas();

		relimage = (RelativeLayout) view.findViewById(R.id.relimage);
		relTotal = (RelativeLayout) view.findViewById(R.id.relmiembarazotripita);

		textetiquetamarco = (TextView) view.findViewById(R.id.textetiquetamarco);
		textetiquetamarco.setTypeface(activity.getAppUtils().getTipoSemiBold());

		TextView texttit = (TextView) view.findViewById(R.id.texttit);
		texttit.setTypeface(activity.getAppUtils().getTipoSemiBold());

		TextView textmarco = (TextView) view.findViewById(R.id.textmarco);
		textmarco.setTypeface(activity.getAppUtils().getTipoRegular());

		TextView textetiqueta = (TextView) view.findViewById(R.id.textetiqueta);
		textetiqueta.setTypeface(activity.getAppUtils().getTipoRegular());
		
		textselectsemana = (TextView) view.findViewById(R.id.textselectsemana);
		textselectsemana.setTypeface(activity.getAppUtils().getTipoSemiBold());
		textselectsemana.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listSemanas != null && listSemanas.length > 0) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(activity.getString(R.string.miembarazo_miembarazo_mittripitaetiquetahint));
					builder.setItems(listSemanas, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The index of the tapped item is its week, so tapping the eighth
							// entry stores 7, and both labels then show the week prefix followed
							// by 7.
							if (which != -1) {
								String itemSelected = listSemanas[which];
								textselectsemana.setText(itemSelected);
								element.setSemana(which);
								textetiquetamarco.setText(activity.getString(R.string.miembarazo_miembarazo_mittripitasemana) + " " + element.getSemana());
								activity.setVisibilityBarraButtons();
							}
						}
					});
					builder.show();
				}
			}
		});
		
		TextView textcompartir = (TextView) view.findViewById(R.id.textcompartir);
		textcompartir.setTypeface(activity.getAppUtils().getTipoRegular());

		TextView texteliminar = (TextView) view.findViewById(R.id.texteliminar);
		texteliminar.setTypeface(activity.getAppUtils().getTipoRegular());

		RelativeLayout releliminar = (RelativeLayout) view.findViewById(R.id.releliminar);
		releliminar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				// The dialog cannot be cancelled, so it ends only through one of its two buttons,
				// and each of them also calls setVisibilityBarraButtons.
				builder.setCancelable(false);
				builder.setMessage(activity.getString(R.string.miembarazo_miembarazo_mitripita_borrar));
				builder.setPositiveButton(activity.getString(R.string.miembarazo_aceptar), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						borrarFoto();
						dialog.dismiss();
						activity.setVisibilityBarraButtons();
					}
				});
				builder.setNegativeButton(activity.getString(R.string.miembarazo_cancelar), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.setVisibilityBarraButtons();
					}
				});
				builder.show();
			}
		});

		marco = (ImageView) view.findViewById(R.id.marco);

		ImageView foto = (ImageView) view.findViewById(R.id.foto);

		foto.setImageBitmap(BitmapFactory.decodeFile(element.getRecurso()));

		ImageView exportar = (ImageView) view.findViewById(R.id.exportar);
		exportar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With the permission already granted, the snapshot is saved at once. Otherwise
				// the request goes out, and the same snapshot is taken in
				// onRequestPermissionsResult after approval.
				if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					// The background is white only while the drawing cache is built, so the
					// captured bitmap has white behind the photo and frame. The layout then goes
					// back to transparent.
					relimage.setBackgroundColor(Color.WHITE);
					relimage.setDrawingCacheEnabled(true);
					relimage.buildDrawingCache();
					Bitmap ivImageLogo = relimage.getDrawingCache();
					relimage.setBackgroundColor(Color.TRANSPARENT);

					if (ivImageLogo != null) {
						copyFileToGallery(true, ivImageLogo);
					}
				} else {
					requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE);
				}
			}
		});

		RelativeLayout btnatras = (RelativeLayout) view.findViewById(R.id.btnatras);
		btnatras.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Persists the edited week and frame before leaving, since this and delete are the
				// only places the list is saved.
				guardarCanvis();
				gotoFotos();
			}
		});

		// -1 hides the frame. Any other stored value goes through setMarcoByTipo, which also
		// writes it back to the element.
		if (marcoSelected != -1) {
			setMarcoByTipo();
		} else {
			marco.setVisibility(View.INVISIBLE);
		}
		
		if (element.getSemana() != -1) {
			textselectsemana.setText(activity.getString(R.string.miembarazo_miembarazo_mittripitasemana) + " " + element.getSemana());
			textetiquetamarco.setText(activity.getString(R.string.miembarazo_miembarazo_mittripitasemana) + " " + element.getSemana());
		} else {
			// With no week chosen, the frame label shows the week 0 entry while textselectsemana
			// keeps its layout text.
			textetiquetamarco.setText(listSemanas[0]);
		}

		ImageView marco1 = (ImageView) view.findViewById(R.id.marco1);
		marco1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The first frame thumbnail clears the frame; thumbnails 2 to 6 map to frame types
				// 1 to 5.
				marcoSelected = -1;
				setMarcoByTipo();
			}
		});

		ImageView marco2 = (ImageView) view.findViewById(R.id.marco2);
		marco2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				marcoSelected = 1;
				setMarcoByTipo();
			}
		});

		ImageView marco3 = (ImageView) view.findViewById(R.id.marco3);
		marco3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				marcoSelected = 2;
				setMarcoByTipo();
			}
		});

		ImageView marco4 = (ImageView) view.findViewById(R.id.marco4);
		marco4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				marcoSelected = 3;
				setMarcoByTipo();
			}
		});

		ImageView marco5 = (ImageView) view.findViewById(R.id.marco5);
		marco5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				marcoSelected = 4;
				setMarcoByTipo();
			}
		});

		ImageView marco6 = (ImageView) view.findViewById(R.id.marco6);
		marco6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				marcoSelected = 5;
				setMarcoByTipo();
			}
		});

		RelativeLayout relcompartir = (RelativeLayout) view.findViewById(R.id.relcompartir);
		relcompartir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Shares the same white-background snapshot as export, with no storage permission
				// check here. BitmapLibrary writes it to a timestamp-named jpg under "Embarazo",
				// and the file is handed out through a FileProvider URI with a read grant.
				activity.setVisibilityBarraButtons();
				relimage.setBackgroundColor(Color.WHITE);
				relimage.setDrawingCacheEnabled(true);
				relimage.buildDrawingCache();
				Bitmap ivImageLogo = relimage.getDrawingCache();
				relimage.setBackgroundColor(Color.TRANSPARENT);

				if (ivImageLogo != null) {
					try {
						BitmapLibrary bl = new BitmapLibrary();
						File f = bl.copyBitmapToSdExtractFile(activity, ivImageLogo, "Embarazo",
								System.currentTimeMillis() + ".jpg");
						// The authority must match a FileProvider configured for this app, or
						// getUriForFile throws and the user is told of the error.
						Uri imageUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".embarazo.provider", f);

						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("image/*");

						intent.putExtra(Intent.EXTRA_STREAM, imageUri);
						intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name));
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

						activity.startActivity(Intent.createChooser(intent, ""));
					} catch (Exception e) {
						activity.getAppUtils().callAlert(activity.getString(R.string.miembarazo_registrando_error));
					}
				}
			}
		});

		return view;
	}

	/**
	 * Writes the bitmap into the MiEmbarazo folder of external storage under a
	 * millisecond-timestamp name. It returns the absolute path, or an empty string when the file
	 * does not exist afterwards. With share true it also asks the media scanner to index the file
	 * and, if nothing failed, shows the saved-photo alert.
	 */
	private String copyFileToGallery(boolean share, Bitmap ivImageLogo) {
		Log.v("SaveGaleria", "copyFileToGallery");

		File file = new File(Environment.getExternalStorageDirectory() + File.separator + "MiEmbarazo" + File.separator);
		
		// mkdirs also creates missing parent folders. Its result is not checked, so a failure
		// shows up as a write error below.
		if (!file.exists()) {
			file.mkdirs();
		}

		File f = new File(file, System.currentTimeMillis() + "_MiTripita.jpg");

		if (f.exists()) {
			f.delete();
		}

		boolean error = false;

		Log.v("SaveGaleria", "isExternalStorageMounted()");

		try {

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ivImageLogo.compress(Bitmap.CompressFormat.PNG, 100, bytes);

			// try-with-resources closes the stream even when write throws. Either exception only
			// sets error, so the scan broadcast below still runs.
			try (FileOutputStream fo = new FileOutputStream(f)) {
				fo.write(bytes.toByteArray());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				error = true;
			} catch (IOException e) {
				e.printStackTrace();
				error = true;
			}

			if (share) {
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(f);
				intent.setData(uri);
				activity.sendBroadcast(intent);
			}
		} catch (Exception e) {
			Log.v("EXTERNAL_STORAGE", "IOException e= " + e.getMessage());
			e.printStackTrace();
			error = true;
		}

		// The success alert needs both no error and share true, and both callers in this class
		// pass true.
		if (!error) {
			if (share) {
				activity.getAppUtils().callAlert(activity.getString(R.string.miembarazo_miembarazo_mitripita_fotoguardada));
			}
		}

		if (f.exists()) {
			return f.getAbsolutePath();
		}

		return "";
	}

	/**
	 * The pre-increment picks the array slot before the string is built, so the label uses the new
	 * value. i goes from -1 to 0 and fills slot 0 with week 0, and so on up to 38 to 39, which
	 * fills slot 39 with week 39. The loop then stops with all 40 slots set.
	 */
	private void generalLlistatSemanas() {
		for (int i = -1; i < 39; ) {
			listSemanas[++i] = activity.getString(R.string.miembarazo_miembarazo_mittripitasemana) + " " + i;
		}
	}

	private void borrarFoto() {
		try {
			// The image file is deleted first, and a failure there is ignored so that the list
			// entry is still removed.
			if (!TextUtils.isEmpty(element.getRecurso())) {
				try {
					File file = new File(element.getRecurso());
					if (file.exists()) {
						file.delete();
					}
				} catch (Exception e) {
				}
			}
			// Removes the current entry, then saves the shorter list and returns to the photo
			// list. Any exception in these steps is swallowed.
			fotosList.remove(activity.getElementMiTripita());
			guardarCanvis();
			gotoFotos();
		} catch (Exception e) {
		}
	}

	private void guardarCanvis() {
		saveListInPreferences();
	}

	/**
	 * Stores the choice on the element before updating the view. A type with no case here is still
	 * saved but leaves the overlay as it was.
	 */
	private void setMarcoByTipo() {
		element.setTipoMarco(marcoSelected);

		switch (marcoSelected) {
		case 1: {
			marco.setImageResource(R.drawable.marco01);
			marco.setVisibility(View.VISIBLE);
		}
			break;

		case 2: {
			marco.setImageResource(R.drawable.marco02);
			marco.setVisibility(View.VISIBLE);
		}
			break;

		case 3: {
			marco.setImageResource(R.drawable.marco03);
			marco.setVisibility(View.VISIBLE);
		}
			break;

		case 4: {
			marco.setImageResource(R.drawable.marco04);
			marco.setVisibility(View.VISIBLE);
		}
			break;

		case 5: {
			marco.setImageResource(R.drawable.marco05);
			marco.setVisibility(View.VISIBLE);
		}
			break;

		case -1: {
			marco.setVisibility(View.INVISIBLE);
		}
			break;
		}
	}

	/**
	 * Calls goToFotos on each Fragment_MiEmbarazo currently in the activity's fragment manager.
	 * With none present nothing happens, and exceptions are ignored.
	 */
	private void gotoFotos() {
		try {
			List<Fragment> fragmentsActuals = null;
			fragmentsActuals = activity.getSupportFragmentManager().getFragments();
			if (fragmentsActuals != null) {
				if (fragmentsActuals.size() > 0) {
					for (Fragment fragmentActual: fragmentsActuals) {
						if (fragmentActual instanceof Fragment_MiEmbarazo) {
							((Fragment_MiEmbarazo) fragmentActual).goToFotos();
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the JSON array stored under "MiTripitaItems". A missing or empty value, a null parse
	 * result or an empty array all give a new empty list.
	 */
	private ArrayList<MiTripitaElement> getListInPreferences() {

		String jsonData = activity.getAppUtils().getSharedPreferences().getString("MiTripitaItems", "");
		if (jsonData != null && !TextUtils.isEmpty(jsonData)) {
			Gson gson = new Gson();
			java.lang.reflect.Type type = new TypeToken<List<MiTripitaElement>>() {
			}.getType();

			ArrayList<MiTripitaElement> lista = gson.fromJson(jsonData, type);
			if (lista != null && lista.size() > 0) {
				return lista;
			}
		}

		return new ArrayList<MiTripitaElement>();
	}

	/**
	 * Serialises the whole fotosList as a JSON array under the same key. commit writes
	 * synchronously, so the data is stored before the navigation that follows in both callers of
	 * guardarCanvis.
	 */
	private void saveListInPreferences() {
		final GsonBuilder builder = new GsonBuilder();
		final Gson gson = builder.create();
		final JsonArray myCustomArray = gson.toJsonTree(fotosList).getAsJsonArray();
		Log.v("Directori", "myCustomArray = " + myCustomArray.toString());
		activity.getAppUtils().getSharedPreferences().edit().putString("MiTripitaItems", myCustomArray.toString()).commit();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (relTotal != null) {
			AppUtils.unbindDrawables(relTotal);
		}
	}


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.v("Permisos","onRequestPermissionsResult in fragment");
        // Only the export request uses this code. A grant repeats the export snapshot, and a
        // denial or an empty result shows the in-app popup.
        if (requestCode == WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted: save the framed photo to the gallery
                relimage.setBackgroundColor(Color.WHITE);
                relimage.setDrawingCacheEnabled(true);
                relimage.buildDrawingCache();
                Bitmap ivImageLogo = relimage.getDrawingCache();
                relimage.setBackgroundColor(Color.TRANSPARENT);

                if (ivImageLogo != null) {
                    copyFileToGallery(true, ivImageLogo);
                }
            } else {
                showPopupNoPermiso();
            }
        }
    }

    /**
     * Inflates the alert with the activity's root layout as parent for its layout params, but
     * attaches it by hand at the end. Tapping either the accept button or the popup itself removes
     * it again.
     */
    private void showPopupNoPermiso(){
        Log.v("Permisos","showPopupNoPermiso");

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final RelativeLayout relTotalApp = (RelativeLayout) activity.findViewById(R.id.reltotalapp);
        final RelativeLayout relPopup = (RelativeLayout) layoutInflater.inflate(R.layout.popup_alert, relTotalApp, false);

        TextView textoPopup = (TextView) relPopup.findViewById(R.id.textpopup);
        textoPopup.setTypeface(activity.getAppUtils().getTipoRegular());
        textoPopup.setText(getString(R.string.general_permisos_noaceptados));

        Button btnTerminar = (Button) relPopup.findViewById(R.id.btn_aceptar);
        btnTerminar.setTypeface(activity.getAppUtils().getTipoBold());
        btnTerminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relTotalApp.removeView(relPopup);

            }
        });
        relPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relTotalApp.removeView(relPopup);
            }
        });
        relTotalApp.addView(relPopup);
    }

}
