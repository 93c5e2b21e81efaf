/*
 * Runs a diary screen: it loads saved entries from the host activity's database, sorts them newest
 * first and inflates one row per entry, and lets the user write a new entry with an optional
 * photo, delete or share a row, and export every entry to a PDF. Saving scales the photo, writes
 * it as a PNG into an app-private folder and stores the entry, then puts it at the front of both
 * the entradas list and the row container, so list order and view order stay in step. Export
 * reverses entradas; an AsyncTask copies PDF templates, fonts and a default image out of assets,
 * merges template pages into test1.pdf, stamps up to four entries per page into diario.pdf, and
 * offers that file in a send chooser. The export helpers pass data through fields (directori, the
 * three *Def lists, the fonts, counter, contadorStampas and errorExport), so they depend on the
 * call order that doInBackground sets.
 */
package com.brilazo.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.brilazo.extendedviews.CustomTypefaceSpan;
import com.brilazo.extendedviews.EditTextLinesLimiter;
import com.brilazo.heroembarazo.MainActivity;
import com.brilazo.heroembarazo.R;
import com.brilazo.pack.AppUtils;
import com.brilazo.pack.BitmapLibrary;
import com.brilazo.pack.Diario;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BadPdfFormatException;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class Fragment_MiEmbarazo_Diario extends Fragment {
	/**
	 * Root view inflated in onCreateView; row views and the form widgets are looked up from it.
	 */
	View view;
	/**
	 * Host activity, cast once in onCreateView and used for the database, typefaces, analytics,
	 * alerts and system services; the cast throws ClassCastException if the host is any other
	 * activity.
	 */
	MainActivity mainActivity;
	/**
	 * Container for entry rows; index 0 is the top row, which matches index 0 of entradas once
	 * that list is sorted.
	 */
	LinearLayout layoutInflate;
	/**
	 * Photo waiting to be attached to the next saved entry, 500x500 after onPhotoReturned; null
	 * means the entry is saved without an image, and esborrarDades clears it.
	 */
	Bitmap bmFoto;
	/**
	 * Image URI kept while READ_EXTERNAL_STORAGE is requested, so onRequestPermissionsResult can
	 * find it after the dialog closes.
	 */
	private Uri mCropImageUri;
	private ImageView btnfoto;
	EditText editdiario;
	RelativeLayout relTotal;
	ImageView foto;
	/**
	 * In-memory entries, newest first, except while an export runs, when exportarPdf has reversed
	 * them to oldest first.
	 */
	private List<Diario> entradas = new ArrayList<Diario>();
	/**
	 * Display format for the date prefix of each row; it always yields 10 characters, which the
	 * span offsets in the row builders depend on.
	 */
	SimpleDateFormat formatOut = new SimpleDateFormat("dd.MM.yyyy");
	/**
	 * Storage format for fecha: 14 fixed-width digits from year down to second, so comparing two
	 * stamps as strings gives the same result as comparing them as times.
	 */
	SimpleDateFormat formatdia = new SimpleDateFormat("yyyyMMddHHmmss",
			Locale.getDefault());
	
	
	/**++++++++++Variables PDF*/
	protected InitTaskExportar iniciarExportar = null;
	/**
	 * Entry count captured when an export starts; it sets the number of entry pages and the number
	 * of entries stamped.
	 */
	private int counter;
    /**
     * Index of the next entry to draw in the PDF, shared by imprimirFotosPage2mas and
     * getHeaderTable; onPreExecute resets it to 0 for each export.
     */
    private int contadorStampas =0;
    /**
     * Entry texts for the PDF; index i here, in datasDef and in fotosDef all describe the same
     * entry.
     */
    private List<String> diarioDef = null;
    /**
     * Formatted dates for the PDF, parallel to diarioDef.
     */
    private List<String> datasDef = null;
    /**
     * Image paths for the PDF, parallel to diarioDef, with "buit" in place of a null path.
     */
    private List<String> fotosDef = null;
    /**
     * Semibold 14pt grey font used for the date line of each PDF entry.
     */
    private Font font;
    /**
     * Regular 12pt grey font used for the entry text in the PDF.
     */
    private Font fontText;
    /**
     * Working folder for the export, assigned by CopyAssets; every other export helper builds its
     * paths from it, so CopyAssets must run first.
     */
    File directori;
	/**
	 * Size in bytes of diario.pdf, written only by comprobarTamano.
	 */
	private long bytes;  
    /**
     * Set by controlError whenever an export step fails; doInBackground skips the later steps it
     * guards, and onPostExecute shows an error dialog instead of the send chooser.
     */
    private boolean errorExport = false;
    
	/**
	 * Request code for the write-storage permission; a grant under this code restarts exportarPdf.
	 */
	private static final int WRITE_EXTERNAL_STORAGE = 543;

    
	/**
	 * Inflates the layout, registers this screen with the activity (fragment number 6, Facebook
	 * sharing off, button bar visible), wires the form buttons and renders the stored entries; the
	 * entries are sorted before rows are built so the first row is the newest.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_miembarazo_midiario,
				container, false);
		mainActivity = (MainActivity) getActivity();
		mainActivity.setNumFragment(6);
		mainActivity.comparteFacebook(false);
		mainActivity.setVisibilityBarraButtons();

		
		mainActivity.trackPage("Diario");
		
		relTotal = (RelativeLayout) view.findViewById(R.id.relmiembarazodiario);
		/**Hide teclado*/
		RelativeLayout relContent = (RelativeLayout) view
				.findViewById(R.id.relcontent);
		// Tapping the empty content area hides the soft keyboard.
		relContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAllKeyboards();
			}
		});
		/**Layout on inflar entradas*/
		layoutInflate = (LinearLayout) view
				.findViewById(R.id.layouttoinflate);
		/**Obtenir list entradas ordenades*/
		entradas = mainActivity.getDatabaseVella().getEntradasDiario();
		// Sorts newest first using CustomComparator, which relies on the fixed-width fecha stamps.
		Collections.sort(this.entradas, new CustomComparator());
		/**Titol*/
		TextView textTitol = (TextView) view.findViewById(R.id.texttit);
		textTitol.setTypeface(mainActivity.getAppUtils().getTipoRegular());
		/**Fotografia*/
		foto = (ImageView) view.findViewById(R.id.foto);
		editdiario = (EditText) view.findViewById(R.id.editdiario);
		editdiario.setTypeface(mainActivity.getAppUtils().getTipoSemiBold());
		// Attaches EditTextLinesLimiter to the text box with 4 as its argument.
		editdiario.addTextChangedListener(new EditTextLinesLimiter(editdiario, 4));
		/**Imatge marcador*/
		btnfoto = (ImageView) view.findViewById(R.id.btnfoto);
		btnfoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAllKeyboards();
				// The keyboard is hidden first, so it is not left open while the picker is on
				// screen.
				intentToFoto();
			}
		});
		/**Esborrar dades*/
		TextView textdescartar = (TextView) view
				.findViewById(R.id.textdescartar);
		textdescartar.setTypeface(mainActivity.getAppUtils()
				.getTipoSemiBold());
		textdescartar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Discarding only clears the form; nothing stored is touched.
				esborrarDades();

			}
		});
		/**Guardar*/
		Button btnGuardar = (Button) view
				.findViewById(R.id.btn_guardar);
		btnGuardar.setTypeface(mainActivity.getAppUtils().getTipoBold());
		btnGuardar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				closeAllKeyboards();
				// An entry is saved only if it has text; a photo by itself is refused with an
				// alert.
				if (comprovarDadesCorrectes()) {
					guardarDatos();
				}

			}
		});
		/**Exportar*/
		Button btnExportar = (Button) view
				.findViewById(R.id.btn_exportar);
		btnExportar.setTypeface(mainActivity.getAppUtils().getTipoBold());
		btnExportar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAllKeyboards();
				
				// The export runs only when there is at least one entry; see exportarPdf.
				exportarPdf();

			}
		});
		/**Sobreposar totes les dades*/
		omplirInfo();

		return view;
	}
	
	/**
	 * Resets the form to empty: text, photo preview and pending bitmap are cleared, and the
	 * add-photo button is shown again; it runs both after a save and when the user discards the
	 * form.
	 */
	private void esborrarDades() {
		
		closeAllKeyboards();
		editdiario.setText("");
		foto.setImageBitmap(null);
		bmFoto = null;
		btnfoto.setVisibility(View.VISIBLE);
	}

	/**
	 * Saves the form as a new entry. The order matters: the database insert comes first so
	 * getIdUltimaEntrada can return the new id, which borrarEntrada later uses to delete the row;
	 * then the entry is put at index 0 of entradas and its row at index 0 of the container, so
	 * both stay newest first.
	 */
	private void guardarDatos() {
		mainActivity.trackEventAppsCategoria("Diario",
				"Añadir entrada",
				"Añadir entrada");
		Diario item = new Diario();
		item.setTexto(editdiario.getText().toString());
		
		
		/**Guardar bitmap*/
		if (bmFoto != null) {
         	// Logs the size of the picked bitmap before it is cropped.
         	Log.v("BitmapTamany", "bmFoto.getHeight()= "+bmFoto.getHeight());
         	Log.v("BitmapTamany", "bmFoto.getWidth()= "+bmFoto.getWidth());
         	
         	// BitmapLibrary crops and scales the photo before it is written, so the stored file is
         	// the processed image.
         	bmFoto = BitmapLibrary.createScaletCropedBitmap(bmFoto);
         	String path = saveBitmapByActualItem(bmFoto);
         	// An empty path means the write failed; the entry is then saved without an image path
         	// and its row shows no photo and no share button.
         	if (!TextUtils.isEmpty(path)) {
         		Log.v("Directori", "!TextUtils.isEmpty(path)");
				/**Guardar Bitmapa directori imatges*/
         		item.setUrlimagen(path);
			}
         	// The add-photo button is shown again once the pending photo has been used.
         	btnfoto.setVisibility(View.VISIBLE);
		}
		// Stamps the entry with the current time in the 14-digit format that sorting and display
		// both parse.
		item.setFecha(formatdia.format(new Date()));
		/**Guardar entrada a la base de dades*/
		mainActivity.getDatabaseVella().anadirEntradaDiario(item);
		/**Actualitzar id*/
		item.setId(mainActivity.getDatabaseVella().getIdUltimaEntrada());
		/**Afegir a la llista*/
		entradas.add(0, item);
		/**Afegir vista*/
		addElementToInfo(item);
		
		/**Esborrar valors introduïts*/
		esborrarDades();
	}
	
	
	/**Guardar Bitmapa directori imatges*/
	private String saveBitmapByActualItem(Bitmap bmp) {
		// Returns the absolute path of the written PNG, or an empty string if writing failed;
		// guardarDatos tells the two apart with TextUtils.isEmpty.
		String path = "";
		// getDir returns an app-private folder and creates it if it is missing, so the exists
		// check below only matters if the folder is removed between the two calls.
		File directory = mainActivity.getDir(
				"MiEmbarazo", Context.MODE_PRIVATE);
		Log.v("Directori", "directoryInicial= "+ directory.getPath());
		File fileDir = new File(directory.getAbsolutePath());
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		Log.v("Directori", "directory final= "+ directory.getAbsolutePath());
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// The whole image is encoded into memory first; PNG is lossless, so the quality value of
		// 100 has no effect on the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
		// The file name carries the current time in milliseconds, so each save normally gets a new
		// file; the delete below only matters when two saves fall in the same millisecond.
		File f = new File(directory.getPath() + "/" + "diario" + "_"
				+ System.currentTimeMillis() + ".png");
		if (f.exists()){
		f.delete();
		}
		String file = f.getAbsolutePath();
		Log.v("Directori", "path file= "+ file);
	

		try {
			// A failure here is only printed; the FileOutputStream below creates the file anyway
			// or reports its own error.
			f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// try-with-resources closes the stream even on failure, and path is set only after the
		// write has succeeded.
		try (FileOutputStream fo = new FileOutputStream(f)) {
			fo.write(stream.toByteArray());
			path = file;
		} catch (FileNotFoundException e) {
			Log.v("Directori", "FileNotFoundException = "+ e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.v("Directori", "FileNotFoundException = "+ e.getMessage());
			e.printStackTrace();
		}
		
		return path;
	}
	
	/**
	 * Orders entries by fecha, newest first: a larger stamp string sorts earlier, and equal stamps
	 * return 0 so Collections.sort, being stable, keeps their existing order. A null fecha on
	 * either side throws NullPointerException.
	 */
	public class CustomComparator implements Comparator<Diario> {
	    @Override
	    public int compare(Diario lhs, Diario rhs) {
	    	// For example, a stamp from a later second compares greater as a string and gives -1,
	    	// so that entry sorts ahead of the earlier one.
	    	if (lhs.getFecha().compareTo(rhs.getFecha()) > 0) {
	    		return -1;
			}else if (lhs.getFecha().compareTo(rhs.getFecha()) < 0) {
				return 1;
			}
			else {
				return 0;
			}
	    	
	    }
	}

	/**
	 * Returns false and shows the empty-text alert when the box is empty; whitespace-only text
	 * counts as non-empty and passes.
	 */
	private boolean comprovarDadesCorrectes() {
		if (TextUtils.isEmpty(editdiario.getText().toString())) {
			mainActivity.getAppUtils().callAlert(
					mainActivity.getString(R.string.miembarazo_miembarazo_diario_campotexto));

			return false;
		}
		return true;
	}

	/**
	 * Hides the soft keyboard attached to editdiario's window and asks the activity to reset its
	 * bottom button bar; it needs editdiario to exist, since onCreateView assigns it.
	 */
	private void closeAllKeyboards() {
		InputMethodManager imm = (InputMethodManager) mainActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editdiario.getWindowToken(), 0);
		mainActivity.setVisibilityBarraButtons();
	}

	/**
	 * Appends one row per entry in entradas order, so the first list element ends up on top. Each
	 * row shows the image, the date and text, a delete button with a confirmation dialog and a
	 * share button; the listeners capture the entry itself, not its position.
	 */
	private void omplirInfo() {
		LayoutInflater inflater = (LayoutInflater) mainActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Iterator<Diario> itr = entradas.iterator();

		while (itr.hasNext()) {
			Diario entrada = itr.next();

			final RelativeLayout itemView = (RelativeLayout) inflater.inflate(
					R.layout.fragment_miembarazo_midiario_item, layoutInflate,
					false);
			RelativeLayout relshare =(RelativeLayout) itemView.findViewById(R.id.relcompartir);
			ImageView imatge = (ImageView) itemView.findViewById(R.id.fotodiario);
			
			/**Decodificar bitmap*/
			if (!TextUtils.isEmpty(entrada.getUrlimagen())&&entrada.getUrlimagen().compareTo("buit")!=0) {
				imatge.setImageBitmap(BitmapFactory.decodeFile(entrada.getUrlimagen()));
			}
			
			
			
			/**Texto*/
			TextView textdia = (TextView) itemView
					.findViewById(R.id.textentrada);

			// If fecha cannot be parsed, date1 keeps this default, so the row shows the current
			// day's date instead of failing.
			Date date1 = new Date();
			try {
				date1 = formatdia.parse(entrada.getFecha());
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			if (date1 != null) {
				String dateTexto = formatOut.format(date1);

				// With the 10-character date prefix, characters 0 to 10 get the semibold face, the
				// space at index 10 keeps the default, and index 11 to the end gets the regular
				// face.
				SpannableString sb = new SpannableString(dateTexto
						+ " " + entrada.getTexto());
				sb.setSpan(new CustomTypefaceSpan(mainActivity
						.getAppUtils().getTipoSemiBold()), 0, dateTexto
						.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sb.setSpan(new CustomTypefaceSpan(mainActivity
						.getAppUtils().getTipoRegular()), dateTexto
						.length() + 1, (dateTexto + " " + entrada
						.getTexto()).length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textdia.setText(sb);
			}

			else {
				textdia.setText(entrada.getTexto());
			}
			
			/**Imatge borrar*/
			ImageView btnborrar = (ImageView) itemView
					.findViewById(R.id.btn_borrar);
			// Deletion asks first; the dialog cannot be dismissed by tapping outside it, so one of
			// its two buttons must be pressed.
			btnborrar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mainActivity);

					builder.setCancelable(false);
					builder.setMessage(
							mainActivity
									.getString(R.string.miembarazo_miembarazo_diario_borrar))
							/**Click Aceptar*/
							.setPositiveButton(mainActivity.getString(R.string.miembarazo_aceptar), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The row is removed from the screen before borrarEntrada
									// clears the database record, the list entry and the image
									// file.
									layoutInflate.removeView(itemView);
									borrarEntrada(entrada);
									dialog.dismiss();
								}
							})
							/**Click cancel*/
							.setNegativeButton(mainActivity.getString(R.string.miembarazo_cancelar),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int id) {
											dialog.dismiss();
										}
									});
					/**Crear alerta*/
					AlertDialog alert = builder.create();
					alert.show();

				}
			});
			
			/**Imatge compartir*/
			ImageView btncompartir = (ImageView) itemView
					.findViewById(R.id.btn_compartir);
			// Shares the entry's image: it is decoded from its stored path, copied by
			// BitmapLibrary to a jpg named after the current time, and exposed through
			// FileProvider under the package name plus ".embarazo.provider". Any exception along
			// the way only shows the error alert.
			btncompartir.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					
					Bitmap bm = null;
					if (!TextUtils.isEmpty(entrada.getUrlimagen())&&entrada.getUrlimagen().compareTo("buit")!=0) {
						bm = BitmapFactory.decodeFile(entrada.getUrlimagen());
					}
					
					try {
						BitmapLibrary bmLibrary = new BitmapLibrary();
						File filefoto;
						filefoto = bmLibrary.copyBitmapToSdExtractFile(mainActivity, bm, "Embarazo", ""
			                    + System.currentTimeMillis() + ".jpg");
						
			            
			            
						// The authority string must match a provider declared for this app, or
						// getUriForFile throws and the catch below shows the alert.
						Uri uri = FileProvider.getUriForFile(mainActivity, mainActivity.getApplicationContext().getPackageName()+".embarazo.provider", filefoto);

		            	Intent shareIntent = new Intent(Intent.ACTION_SEND);
		            	shareIntent.setType("image/*");
		            	shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		            	shareIntent.putExtra(Intent.EXTRA_SUBJECT, mainActivity.getString(R.string.compartir_missatge_mail_titulo_diario));

		                // setFlags replaces every flag already set, so the read grant has to be
		                // added after it or it would be lost.
		                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		            	mainActivity.startActivity(Intent.createChooser(shareIntent, ""));
		            	
			        } catch (Exception e) {
			        	mainActivity.getAppUtils().callAlert(mainActivity.getString(R.string.miembarazo_registrando_error));
			        }
					
				}
			});
			// Rows without a usable image keep an invisible share button; INVISIBLE, unlike GONE,
			// keeps its space so the row layout does not shift.
			if (entrada.getUrlimagen() == null || TextUtils.isEmpty(entrada.getUrlimagen())||entrada.getUrlimagen().compareTo("buit")==0){
				btncompartir.setVisibility(View.INVISIBLE);
			}

			layoutInflate.addView(itemView);
		}
	}
	
	/**
	 * Builds a row for one new entry in the same way omplirInfo does, but inserts it at the top to
	 * match guardarDatos putting the entry at index 0 of entradas. Its share intent sends the app
	 * name as EXTRA_TEXT where omplirInfo's rows send a mail subject.
	 */
	private void addElementToInfo(final Diario entrada) {
		LayoutInflater inflater = (LayoutInflater) mainActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		final RelativeLayout itemView = (RelativeLayout) inflater.inflate(
				R.layout.fragment_miembarazo_midiario_item, layoutInflate,
				false);
		RelativeLayout relshare =(RelativeLayout) itemView.findViewById(R.id.relcompartir);
		ImageView imatge = (ImageView) itemView.findViewById(R.id.fotodiario);
		
		/**Decodificar bitmap*/
		if (!TextUtils.isEmpty(entrada.getUrlimagen())&&entrada.getUrlimagen().compareTo("buit")!=0) {
			imatge.setImageBitmap(BitmapFactory.decodeFile(entrada.getUrlimagen()));
		}
		
		
		
		/**Texto*/
		TextView textdia = (TextView) itemView
				.findViewById(R.id.textentrada);

		// On a parse failure the row shows the current date, as in omplirInfo.
		Date date1 = new Date();
		try {
			date1 = formatdia.parse(entrada.getFecha());
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		if (date1 != null) {
			String dateTexto = formatOut.format(date1);

			// Same span layout as in omplirInfo: semibold over the 10-character date, regular from
			// index 11 to the end.
			SpannableString sb = new SpannableString(dateTexto
					+ " " + entrada.getTexto());
			sb.setSpan(new CustomTypefaceSpan(mainActivity
					.getAppUtils().getTipoSemiBold()), 0, dateTexto
					.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan(new CustomTypefaceSpan(mainActivity
					.getAppUtils().getTipoRegular()), dateTexto
					.length() + 1, (dateTexto + " " + entrada
					.getTexto()).length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textdia.setText(sb);
		}

		else {
			textdia.setText(entrada.getTexto());
		}
		
		/**Imatge borrar*/
		ImageView btnborrar = (ImageView) itemView
				.findViewById(R.id.btn_borrar);
		btnborrar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(
						mainActivity);

				builder.setCancelable(false);
				builder.setMessage(
						mainActivity
								.getString(R.string.miembarazo_miembarazo_diario_borrar))
						/**Click Aceptar*/
						.setPositiveButton(mainActivity.getString(R.string.miembarazo_aceptar), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The captured entrada is the same object that guardarDatos stored
								// in entradas, so borrarEntrada can remove it from the list.
								layoutInflate.removeView(itemView);
								borrarEntrada(entrada);
								dialog.dismiss();
							}
						})
						/**Click cancel*/
						.setNegativeButton(mainActivity.getString(R.string.miembarazo_cancelar),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int id) {
										dialog.dismiss();
									}
								});
				/**Crear alerta*/
				AlertDialog alert = builder.create();
				alert.show();

			}
		});
		
		/**Imatge compartir*/
		ImageView btncompartir = (ImageView) itemView
				.findViewById(R.id.btn_compartir);
		btncompartir.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				
				Bitmap bm = null;
				if (!TextUtils.isEmpty(entrada.getUrlimagen())&&entrada.getUrlimagen().compareTo("buit")!=0) {
					bm = BitmapFactory.decodeFile(entrada.getUrlimagen());
				}
				
				try {
					BitmapLibrary bmLibrary = new BitmapLibrary();
					File filefoto;
					filefoto = bmLibrary.copyBitmapToSdExtractFile(mainActivity, bm, "Embarazo", ""
		                    + System.currentTimeMillis() + ".jpg");
					
		            
		            
					Uri uri = FileProvider.getUriForFile(mainActivity, mainActivity.getApplicationContext().getPackageName()+".embarazo.provider", filefoto);
					
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/*");
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
					shareIntent.putExtra(Intent.EXTRA_TEXT, mainActivity.getString(R.string.app_name));

	                // Read permission is added after setFlags for the same reason as in
	                // omplirInfo.
	                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	            	mainActivity.startActivity(Intent.createChooser(shareIntent, ""));
					
		        } catch (Exception e) {
		        	mainActivity.getAppUtils().callAlert(mainActivity.getString(R.string.miembarazo_registrando_error));
		        }
				
			}
		});
		// An entry whose image failed to save keeps an invisible share button.
		if (entrada.getUrlimagen() == null || TextUtils.isEmpty(entrada.getUrlimagen())||entrada.getUrlimagen().compareTo("buit")==0){
			btncompartir.setVisibility(View.INVISIBLE);
		}



		// Index 0 puts the new row above all existing rows.
		layoutInflate.addView(itemView, 0);
	}
	
	
	/**
	 * Deletes one entry everywhere it lives: the database record by id, the in-memory list and the
	 * image file. The entry passed in is the object held in entradas, so remove(Object) finds it
	 * whether or not Diario overrides equals.
	 */
	private void borrarEntrada(Diario entrada) {
		mainActivity.getDatabaseVella().eliminarEntradaDiario(entrada.getId());
		entradas.remove(entrada);
		
		// The image file is deleted only for a real path; a missing file is skipped and any
		// exception is ignored, so a failed file delete never stops the entry from being removed.
		if (!TextUtils.isEmpty(entrada.getUrlimagen())&&entrada.getUrlimagen().compareTo("buit")!=0) {
			try {
				File fdelete = new File(entrada.getUrlimagen());
				if (fdelete.exists()) {
					fdelete.delete();
				} 
			} catch (Exception e) {
			}
		}
	
	}
	
	
	
	/**
	 * Despide de l'option de inicia la activitat per a executar la camara
	 **/
	public void intentToFoto() {
		// Starts the photo flow: when CropImage reports that camera permission must be requested
		// explicitly, it asks for CAMERA under request code 2011; otherwise it opens a chooser
		// with gallery pick as the main intent and camera capture as an extra option, whose result
		// arrives under request code 203.
		Log.v("Permisos", "intentToFoto");
		/**analisis*/
		mainActivity.trackEventAppsCategoria("Diario",
				"Añadir imagen",
				"Añadir imagen");
		/**Mirar Manifest per Camera*/
		if (CropImage.isExplicitCameraPermissionRequired(mainActivity)) {
			// request permissions and handle the result in onRequestPermissionsResult()
	    	requestPermissions(new String[]{Manifest.permission.CAMERA}, 2011);
	    }
		else if (CropImage.isExplicitCameraPermissionRequired(mainActivity)) {
			// request permissions and handle the result in onRequestPermissionsResult()
	    	requestPermissions(new String[]{Manifest.permission.CAMERA}, 2011);
		}
		else {
			// The gallery intent is the chooser's main target; the camera intent is offered
			// through EXTRA_INITIAL_INTENTS.
			Intent intentPickImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intentPickImage.setType("image/*");
            // For show camera Intent
            Intent intentShowCam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // For chooser
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, intentPickImage);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Seleccione:");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intentShowCam});
            // If no app can handle the chooser, the exception is swallowed and the tap does
            // nothing.
            try {
            	startActivityForResult(chooserIntent, 203);
            } catch (ActivityNotFoundException ex) {

            }
			
		}
		
	}

	/**
	 * Resultat de l'intent de la camera, retorna el bitmap
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 200 takes a picked-image URI through CropImage; request code 203 handles
		// the chooser started by intentToFoto. Either way, a missing read permission stores the
		// URI and asks for READ_EXTERNAL_STORAGE under 201 instead of loading the image now.
		Log.v("Foto", "onActivityResult");
		if (requestCode == 200) {
	        if (resultCode == Activity.RESULT_OK) {
	            // CropImage resolves the picked URI from the result intent.
	            Uri imageUri = CropImage.getPickImageResultUri(mainActivity, data);
	            // For API >= 23 we need to check specifically that we have permissions to read external storage.
	            if (CropImage.isReadExternalStoragePermissionsRequired(mainActivity, imageUri)) {
	                // request permissions and handle the result in onRequestPermissionsResult()
	            	mCropImageUri = imageUri;
	                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
	            } else {
	                // no permissions required or already granted, can start crop image activity
	                startCropImageActivity(imageUri);
	            }
	            
	        }
	    }else if (requestCode == 203) {
	    	if (resultCode == Activity.RESULT_OK) {

	    	
	    		Bitmap bm=null;
                // from gallery
                Bundle extras = data.getExtras();
                if (extras!=null){
                // A camera capture that was given no output file returns a small bitmap under the
                // "data" extra; a gallery pick leaves this null and supplies a URI instead.
                bm = (Bitmap) extras.get("data");
                   if (bm==null){
                	   try {
                		   Uri imageUri = data.getData();
                		   // While permission is being requested bm stays null, so nothing is
                		   // shown until the picker is opened again after the grant.
                		   if (CropImage.isReadExternalStoragePermissionsRequired(mainActivity, imageUri)) {
                			// request permissions and handle the result in onRequestPermissionsResult()
                			   mCropImageUri = imageUri;
                			   requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
               	    	   } else {
                				// no permissions required or already granted
               	    		   bm = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());
               	    	   }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                   }
                }
                else{
                	// A result without extras is treated as a gallery pick and read from its URI.
                	Uri imageUri = data.getData();
                	if (CropImage.isReadExternalStoragePermissionsRequired(mainActivity, imageUri)) {
                		// request permissions and handle the result in onRequestPermissionsResult()
                		mCropImageUri = imageUri;
                		requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
                	} else {
                			// no permissions required or already granted
                		try {
                            bm = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
               	   }
                }
	    		// Only a bitmap that actually loaded reaches the preview; a canceled or failed
	    		// pick changes nothing.
	    		if (bm != null) {
				onPhotoReturned(bm);

			} 

	    	}
	    }
	}
	
	/**
	 * Handles the three permission requests: 201 (read storage) and 2011 (camera) continue through
	 * startCropImageActivity, which reopens the picker, and WRITE_EXTERNAL_STORAGE restarts the
	 * export; a denial or an empty result array shows the no-permission popup.
	 */
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.v("Permisos", "onRequestPermissionsResult in fragment");
        if (requestCode == 201) {
            // This goes ahead only when mCropImageUri has been set, which the request-200 and
            // request-203 paths do before asking.
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCropImageActivity(mCropImageUri);
            } else {
            	showPopupNoPermiso();
            }
        }
        else if (requestCode == 2011) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // startCropImageActivity does not read its argument, so it does not matter here
                // whether mCropImageUri was set.
                startCropImageActivity(mCropImageUri);
            } else {
            	showPopupNoPermiso();
            }
        }
        else if (requestCode == WRITE_EXTERNAL_STORAGE){
        	if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            	exportarPdf();
            } else {
            	showPopupNoPermiso();
            }
        }
    }

	/**
	 * Overlays a message popup on the activity's root layout; the accept button and a tap anywhere
	 * on the popup's own root both remove it. Each call adds a new popup, so repeated denials
	 * stack them.
	 */
	private void showPopupNoPermiso() {
		Log.v("Permisos", "showPopupNoPermiso");
		LayoutInflater inflater = (LayoutInflater) mainActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final RelativeLayout relTotalApp = (RelativeLayout) mainActivity
				.findViewById(R.id.reltotalapp);
		final RelativeLayout itemView = (RelativeLayout) inflater.inflate(
				R.layout.popup_alert, relTotalApp, false);
		TextView textpopup = (TextView) itemView.findViewById(R.id.textpopup);
		textpopup.setTypeface(mainActivity.getAppUtils().getTipoRegular());
		textpopup
				.setText(getString(R.string.general_permisos_noaceptados));
		
		Button btnaceptar = (Button) itemView.findViewById(R.id.btn_aceptar);
		btnaceptar.setTypeface(mainActivity.getAppUtils().getTipoBold());
		btnaceptar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				relTotalApp.removeView(itemView);
			}
		});

		// Elimina al fer click fora del quadre
		itemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				relTotalApp.removeView(itemView);
			}
		});
		relTotalApp.addView(itemView);
	}
	
	
	  /**
	   * Ignores imageUri and reopens the picker through intentToFoto, so after a permission grant
	   * the user picks the image again.
	   */
	  private void startCropImageActivity(Uri imageUri) {
		  intentToFoto();
	    }
	

	/**
	 * Bitmap retornat per la camara
	 **/
	private void onPhotoReturned(Bitmap newPhoto) {
		// Scales to exactly 500x500 whatever the source shape; a 1000x500 photo becomes 500x500,
		// so the aspect ratio is not kept.
		Log.v("Foto", "onPhotoReturned");
		bmFoto = Bitmap.createScaledBitmap(newPhoto, 500, 500, true);
		foto.setImageBitmap(bmFoto);
		// Hiding the add-photo button leaves the preview visible until the entry is saved or
		// discarded.
		btnfoto.setVisibility(View.INVISIBLE);
	
	}
	
	/**+++++++++++++++++++++++++++++++++++++SECCION PDF++++++++++++++++++++++++++---------------*/
	
	private void exportarPdf(){
		// Starts an export when there is at least one entry; with an empty list it only records
		// the analytics event.
		mainActivity.trackEventAppsCategoria("Diario",
				"Exportar diario",
				"Exportar diario");
        if (entradas!=null&&entradas.size()>0) {
        	// This reverses entradas in place so the PDF lists the oldest entry first. The task's
        	// onPostExecute puts them back in their order.
        	Collections.reverse(this.entradas);
        	Log.v("Diario", "entradas!=null&&entradas.size()>0");
	        // The count is taken on the UI thread before the task starts, so the task works with
	        // this number even if it reads entradas later.
	        this.counter = this.entradas.size();
    		iniciarExportar = new InitTaskExportar();
	        // On Honeycomb and later, executeOnExecutor with the thread pool lets the export start
	        // without waiting behind other AsyncTasks on the serial executor.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				iniciarExportar.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mainActivity);
			else
				iniciarExportar.execute(mainActivity);
        }
		
	}
	
	/**
	 * Runs the export off the UI thread. onPreExecute shows the progress dialog and resets the
	 * shared export state; doInBackground copies the assets, loads the fonts, fills the parallel
	 * lists and builds the PDF; onPostExecute restores newest-first order and either opens the
	 * send chooser or shows an error dialog.
	 */
	protected class InitTaskExportar extends AsyncTask<Context, Integer, String> {
		Context context;
		ProgressDialog progres;

		@Override
		protected void onPreExecute() {
			try {
				// A failure to show the dialog is ignored; progres then stays null and the dismiss
				// in onPostExecute is caught as well.
				progres = ProgressDialog.show(mainActivity, mainActivity
						.getString(R.string.miembarazo_esperar), mainActivity
						.getString(R.string.miembarazo_miembarazo_exportando),
						true);
			} catch (Exception e) {
			}
			// Both are reset on every run, so an error or a partial stamp count from an earlier
			// export does not carry over.
			errorExport = false;
			contadorStampas = 0;
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Context... params) {
			/**Copiar assets*/
			CopyAssets();
			
			// Each later step runs only while errorExport is still false, so a failed asset copy
			// skips font loading, and a font failure skips building the PDF.
			if (!errorExport) {
				String fontPath = directori.getAbsolutePath()+"/Raleway-SemiBold.ttf";
				String fontPathRegular = directori.getAbsolutePath()+"/Raleway-Regular.ttf";
				
                BaseFont bf = null;
                BaseFont bfb = null;
               
                 try {
                	 Log.v("Diario", "createFont");
                     // Both fonts are created from the copied files with CP1252 encoding and
                     // embedded in the PDF.
                     bfb = BaseFont.createFont(fontPath, BaseFont.CP1252, true);
                     bf = BaseFont.createFont(fontPathRegular, BaseFont.CP1252, true);
                    
                 } catch (DocumentException e) {
                	 Log.v("Diario", "createFont exception e= "+e.getMessage());
                	 controlError();
                 } catch (IOException e) {
                	 Log.v("Diario", "createFont exception e= "+e.getMessage());
                	 controlError();
                 }
				
                 if (!errorExport) {
                	diarioDef = new ArrayList<String>();
         			datasDef = new ArrayList<String>();
         			fotosDef = new ArrayList<String>();
         			
         			/**fonts*/
         			font = new Font(bfb, 14);
         			fontText = new Font(bf, 12);
         			// Dates and text are drawn in the same grey, 130 on each of the three colour
         			// channels.
         			font.setColor(130, 130, 130);
         			fontText.setColor(130, 130, 130);
         			SimpleDateFormat formatIn = new SimpleDateFormat("yyyyMMddHHmmss");
         			SimpleDateFormat formatOut = new SimpleDateFormat("dd.MM.yyyy");
         			
         			
         			// The lists are filled in entradas order, which exportarPdf has made oldest
         			// first, so the PDF lists entries from oldest to newest.
         			for (int i = 0; i <entradas.size(); i++) {
         				diarioDef.add(entradas.get(i).getTexto());
         				// If parsing fails, date1 stays at the current time and the PDF shows the
         				// current day for that entry.
         				Date date1 = new Date();
         				try {
         					Log.v("Diario", "parse data");
         					date1 = formatIn.parse(entradas.get(i)
         							.getFecha());
         				} catch (ParseException e) {
         					Log.v("Diario", "parse data exception e= "+e.getMessage());
         					e.printStackTrace();
         				}
         				datasDef.add(formatOut.format(date1));
         				Log.v("Diario", "entradas.get(i).getUrlimagen()= "+entradas.get(i)
         				.getUrlimagen());
         				// A null image path is stored as "buit" so getHeaderTable can take the
         				// default-image branch.
         				if (entradas.get(i).getUrlimagen()==null) {
         					fotosDef.add("buit");
						}else {
							fotosDef.add(entradas.get(i)
	         						.getUrlimagen());	
						}
         					
         			}
         			if (!errorExport) {
         				// counter is used rather than entradas.size(); both were equal when the
         				// export started.
         				imprimirPdf(counter);
					}
         		
         		if (!errorExport) {
         			// Intermediate files are removed only after a clean run; diario.pdf is kept
         			// for sending.
         			eliminarArchivos();
					}
         			
				}
			}
			
			
			return "TERMINADO!";
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String feed) {
			super.onPostExecute(feed);
			// Runs before the error check, so entradas is back to newest first whether the export
			// worked or not.
			Collections.reverse(entradas);
			Log.v("Diario", "export onPostExecute errorExport= "+errorExport);
			if (!errorExport) {		
				EnviarLink();
			}
			else {
				try{
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mainActivity);

					builder.setCancelable(false);
					builder.setMessage(
							mainActivity
									.getString(R.string.miembarazo_miembarazo_diario_errorpdf))
					      .setPositiveButton(mainActivity.getString(R.string.miembarazo_aceptar),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
					/**Crear alerta*/
					if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
						// On KitKat and later the dialog window is made non-focusable before it is
						// shown; any failure to show it is swallowed by the catch below.
						final AlertDialog dialog = builder.create();
						dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
						dialog.show();
					}
					else {
						builder.show();
					}
				}catch(Exception ex){ }/**Si hi mes de un popup oberts no mostra*/
			}
			
			try {
				// Dismissing is wrapped in try because progres may be null if onPreExecute could
				// not show it.
				progres.dismiss();
			} catch (Exception e) {
			}

		}
	}
	
	
	/**
	 * Stores the length of diario.pdf in bytes if the file exists; otherwise bytes keeps its
	 * previous value.
	 */
	private void comprobarTamano() {
		File attachment = new File(directori.getAbsolutePath()+"/diario.pdf");
        if (attachment.exists()) {  
        	bytes = attachment.length();
        }
	}
	
	
	/**
	 * Builds test1.pdf from the templates: every page of diario1.pdf, then page 1 of diario2.pdf
	 * repeated once per group of four entries, and finally calls omplirDocument to stamp the
	 * entries. The page count rounds up: 9 entries give 9/4 = 2 pages plus 1 for the remainder of
	 * 1, so 3; 8 entries give exactly 2.
	 */
	private void imprimirPdf(int cantidat) {
		Log.v("Diario", "imprimirPdf cantidat= "+cantidat);
		int numPage = 0;
		if (cantidat > 0) {
			numPage = cantidat / 4;
			if (cantidat % 4 > 0)
				numPage++;
		}

		Log.v("Diario", "numPage = "+numPage);
		Document document2 = new Document();
		PdfCopy copy2;
		try {
			Log.v("Diario", "PdfCopy");
			// On failure copy2 is set to null and errorExport is set; the steps below still run.
			copy2 = new PdfCopy(document2, new FileOutputStream(directori.getAbsolutePath()+"/test1.pdf"));
		} catch (FileNotFoundException e) {
			Log.v("Diario", "PdfCopy exception e= "+e.getMessage());
			controlError();
			copy2 = null;
		} catch (DocumentException e) {
			Log.v("Diario", "PdfCopy exception e= "+e.getMessage());
			controlError();
			copy2 = null;
		}
		
		document2.open();
		PdfReader reader1 = null;
		PdfReader reader2 = null;
		try {
			Log.v("Diario", "reader1");
			reader1 = new PdfReader(directori.getAbsolutePath()+"/diario1.pdf");
		} catch (IOException e) {
			Log.v("Diario", "reader1 exception e= "+e.getMessage());
			controlError();
		}
		
		// The page count bounds the loop that copies the opening pages.
		int num = reader1.getNumberOfPages();
		try {
			Log.v("Diario", "reader2");
			reader2 = new PdfReader(directori.getAbsolutePath()+"/diario2.pdf");
		} catch (IOException e) {
			Log.v("Diario", "reader2 exception e= "+e.getMessage());
			controlError();
		}
		
		// Pagines Normal
		for (int j = 0; j < num;) {
			j++;
			PdfImportedPage page = copy2.getImportedPage(reader1, j);
			// Each page gets a page stamp and alterContents is called with nothing drawn on it,
			// before the page is added.
			PdfCopy.PageStamp stamp = copy2.createPageStamp(page);
			try {
				Log.v("Diario", "stamp.alterContents()");
				stamp.alterContents();
			} catch (IOException e) {
				Log.v("Diario", "stamp.alterContents() exception e= "+e.getMessage());
				controlError();
			}
			try {
				Log.v("Diario", "copy.addPage(page);");
				copy2.addPage(page);
			} catch (BadPdfFormatException e) {
				Log.v("Diario", "copy.addPage(page) exception e= "+e.getMessage());
				controlError();
			} catch (IOException e) {
				Log.v("Diario", "copy.addPage(page) exception e= "+e.getMessage());
				controlError();
			}

		}
		
		// Pagines immg
		for (int j = 0; j < numPage; j++) {
			
			Log.v("Diario", "Afegida pagina= "+j);
			// The same page 1 of diario2.pdf is imported for every entry page, serving as the
			// empty template the entries are drawn onto.
			PdfImportedPage page = copy2.getImportedPage(reader2, 1);
			PdfCopy.PageStamp stamp = copy2.createPageStamp(page);
			try {
				stamp.alterContents();
			} catch (IOException e) {
				controlError();
			}
			try {
				copy2.addPage(page);
			} catch (BadPdfFormatException e) {

				Log.v("Diario", "copy.addPage(page) 2 exception e= "+e.getMessage());
				controlError();
			
			} catch (IOException e) {
				Log.v("Diario", "copy.addPage(page) 2 exception e= "+e.getMessage());
				controlError();

			}

		}
		// Closing document2 finishes test1.pdf, which omplirDocument then reads back.
		document2.close();
		reader1.close();
		reader2.close();
		omplirDocument();
	}
	
	/**
	 * Opens test1.pdf and writes diario.pdf through a PdfStamper, drawing entries on every page
	 * from page 2 onward; page 1 is left as imported. With a one-page diario1.pdf and 9 entries,
	 * test1.pdf has 4 pages and pages 2, 3 and 4 receive 4, 4 and 1 entries.
	 */
	private void omplirDocument(){
		Log.v("Diario", "omplirDocument");
		PdfReader reader3 = null;
		try {
			Log.v("Diario", "reader3");
			reader3 = new PdfReader(directori.getAbsolutePath()+"/test1.pdf");
		} catch (IOException e) {
			Log.v("Diario", "reader3 exception e= "+e.getMessage());
			controlError();
		}
		int num = reader3.getNumberOfPages();
		PdfStamper stamp = null;
		try {
			Log.v("Diario", "stamp ");
			stamp = new PdfStamper(reader3, new FileOutputStream(directori.getAbsolutePath()+"/diario.pdf"));
		} catch (FileNotFoundException e) {
			Log.v("Diario", "stamp exception e= "+e.getMessage());
			controlError();
		} catch (DocumentException e) {
			Log.v("Diario", "stamp exception e= "+e.getMessage());
			controlError();
		} catch (IOException e) {
			Log.v("Diario", "stamp exception e= "+e.getMessage());
			controlError();
		} 
		PdfContentByte pcb;
        // Pages are visited in order, and imprimirFotosPage2mas advances contadorStampas, so
        // entries fill the pages in sequence.
        for (int j = 2; j <= num; j++) {
        	pcb = stamp.getOverContent(j);			
			imprimirFotosPage2mas(j, stamp, pcb);
        }
        try {
        	Log.v("Diario", "stamp 2 ");
			// Closing the stamper is what writes diario.pdf to disk.
			stamp.close();
		} catch (DocumentException e) {
			Log.v("Diario", "stamp 2 exception e= "+e.getMessage());
			controlError();
		} catch (IOException e) {
			Log.v("Diario", "stamp 2 exception e= "+e.getMessage());
			controlError();
		}
	}
	
	
	/**
	 * Draws up to four entries on one page: the count is counter minus contadorStampas, capped at
	 * 4, and the tables are placed at heights 650, 500, 350 and 200 points from the bottom of the
	 * page. With counter 9 and contadorStampas 8, one entry is drawn at 650.
	 */
	private void imprimirFotosPage2mas(int page, PdfStamper stamp, PdfContentByte pcb){
		Log.v("Diario", "imprimirFotosPage2mas ");
		int maxSteps = 4;
		int cantidat = 0;
		cantidat = counter-contadorStampas;
		if (cantidat > maxSteps) {
			cantidat = maxSteps;
		}
		int altura = 650;
		for (int i = 0; i < cantidat; i++) {
			try {
				
				// getHeaderTable reads the entry at contadorStampas, so the counter must only be
				// increased after the table is built.
				PdfPTable table = getHeaderTable(i, 0);
		        table.writeSelectedRows(0, -1, 0, altura, stamp.getOverContent(page));
		        altura-=150;
		        // The counter advances only after a successful write; after a failure the next
		        // slot on the page retries the same entry.
		        contadorStampas++;
		        
			} catch (Exception e) {
				Log.v("Diario", "image exception e= "+e.getMessage());
				controlError();
			}

		
		}
	}
	
	/**
	 * Builds one 500-point-wide entry row for the PDF from the entry at contadorStampas: the left
	 * column holds the photo, the default image when there is none, or a fallback copy when the
	 * photo cannot load; the right column holds a nested table with the date above the text. The
	 * tipus and i arguments are not read.
	 */
	private PdfPTable getHeaderTable(int tipus, int i) {
		Log.v("Diario", "getHeaderTable ");
		
		PdfPTable tableDib = new PdfPTable(2);
        tableDib.setTotalWidth(500);
        tableDib.setLockedWidth(true);
        // The 100-point default height is replaced with 80 before the image cell is added, so the
        // image cell is 80 points high.
        tableDib.getDefaultCell().setFixedHeight(100);
        tableDib.getDefaultCell().setBorderColor(BaseColor.BLUE);
        tableDib.getDefaultCell().setBorderWidth(0);
        // The 80-point left padding applies only to the image cell; it is reset to 0 before the
        // text column is added.
        tableDib.getDefaultCell().setPaddingLeft(80);
        
        Image foto = null;
        // A null path and "buit" both mean the entry has no photo, so the copied default image is
        // used instead.
        if (fotosDef.get(contadorStampas)==null||fotosDef.get(contadorStampas).compareTo("buit") == 0) {
        	try {
                Log.v("Diario", "image 2");
                foto = Image.getInstance(directori.getAbsolutePath()+"/imagen_defecto.jpg");
        	}catch (BadElementException e) {
    			Log.v("Diario", "image 2 exception e= "+e.getMessage());
            	controlError();
            } catch (MalformedURLException e) {
            	Log.v("Diario", "image 2 exception e= "+e.getMessage());
            	controlError();
            } catch (IOException e) {
            	Log.v("Diario", "image 2 exception e= "+e.getMessage());
            	controlError();
            }              
        	tableDib.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            tableDib.getDefaultCell().setFixedHeight(80);
            tableDib.addCell(foto);
    	} 
        else {
    		Log.v("Diario", "fotosDef.get(contadorStampas).compareTo(buit)!=0 ");
    		Log.v("Diario", "fotosDef.get(contadorStampas)= "+fotosDef.get(contadorStampas));
			boolean imageError = false;
        	try {
				Log.v("Diario", "image");
        		foto = Image.getInstance(fotosDef.get(contadorStampas));
        		
			} catch (BadElementException e) {
				Log.v("Diario", "image exception e= "+e.getMessage());
				imageError = true;
			} catch (MalformedURLException e) {
				Log.v("Diario", "image exception e= "+e.getMessage());
				imageError = true;
			} catch (IOException e) {
				Log.v("Diario", "image exception e= "+e.getMessage());
				imageError = true;
			}
			
        	// When the stored photo cannot be loaded, a copy is looked for in a subfolder of
        	// directori whose file name has diario_image_ in front; diario_42.png would be looked
        	// up as diario_image_diario_42.png.
        	if (imageError) {
        		try {
        			File myFile = new File(fotosDef.get(contadorStampas));
                	File fileImage = new File(directori.getAbsolutePath()+"/"+"EmbarazoDropbox", "diario"+"_image"+"_"+myFile.getName());
					foto = Image.getInstance(fileImage.getAbsolutePath());
				} catch (BadElementException e) {
					Log.v("Diario", "image exception e= "+e.getMessage());
					controlError();
				} catch (MalformedURLException e) {
					Log.v("Diario", "image exception e= "+e.getMessage());
					controlError();
				} catch (IOException e) {
					Log.v("Diario", "image exception e= "+e.getMessage());
					controlError();
				} catch (Exception e) {
					Log.v("Diario", "image exception e= "+e.getMessage());
					controlError();
				}
        		
			}
            
        	tableDib.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            tableDib.getDefaultCell().setFixedHeight(80);
            tableDib.addCell(foto);
    	}
        
        // The text column has no left padding, 30 points of right padding and justified text.
        tableDib.getDefaultCell().setPaddingLeft(0);
        tableDib.getDefaultCell().setPaddingRight(30);
        tableDib.getDefaultCell().setHorizontalAlignment(Element.ALIGN_JUSTIFIED);
        PdfPTable table1 = new PdfPTable(1);
        table1.getDefaultCell().setBorderWidth(0);
        // The 50-point fixed height is set after the date cell is added, so it applies only to the
        // text cell below it.
        table1.addCell(new Phrase(datasDef.get(contadorStampas), font));
            table1.getDefaultCell().setFixedHeight(50);
            table1.addCell(new Phrase(diarioDef.get(contadorStampas), fontText));
        
        // The nested date-and-text table becomes the second column of the row.
        tableDib.addCell(table1);
        
		return tableDib;
	}
	
	/**
	 * Sets directori to a MiEmbarazoPDf folder under the app's external files directory and copies
	 * five assets into it: the two PDF templates, the two fonts and the default image. Each copy
	 * is tried on its own, so a failure sets errorExport but the remaining copies still run;
	 * existing files are overwritten.
	 */
	private void CopyAssets() {
		Log.v("Diario", "CopyAssets");
		 AssetManager assetManager = mainActivity.getAssets();
		    /**get directory*/
		     directori = new File(mainActivity.getExternalFilesDir(null) + File.separator
					+"MiEmbarazoPDf"+ File.separator);
		    if (!directori.exists())
		        directori.mkdirs();

		    // try-with-resources closes both streams even when copying fails partway.
		    try (InputStream buffer = assetManager.open("Diario1.pdf");
		       OutputStream output = new FileOutputStream(directori.getAbsolutePath()+"/diario1.pdf")) {
		    	Log.v("Diario", "CopyAssets Diario1");
		       copyFile(buffer, output);
		       output.flush();
		    } catch (Exception e) {
		    	Log.v("Diario", "CopyAssets 1 exception e= "+e.getMessage());
		       controlError();
		    }
		    
		    try (InputStream buffer = assetManager.open("Diario2.pdf");
			       OutputStream output = new FileOutputStream(directori.getAbsolutePath()+"/diario2.pdf")) {
		    	Log.v("Diario", "CopyAssets Diario2");
			       copyFile(buffer, output);
			       output.flush();
			    } catch (Exception e) {
			    	Log.v("Diario", "CopyAssets 2 exception e= "+e.getMessage());
			    	controlError();
			    }
		    
		    
		    try (InputStream buffer = assetManager.open("fonts/Raleway-SemiBold.ttf");
			       OutputStream output = new FileOutputStream(directori.getAbsolutePath()+"/Raleway-SemiBold.ttf")) {
		    	Log.v("Diario", "CopyAssets tipografia");
			       copyFile(buffer, output);
			       output.flush();
			    } catch (Exception e) {
			    	Log.v("Diario", "CopyAssets tipografia exception e= "+e.getMessage());
			    	controlError();
			    }
		    
		    try (InputStream buffer = assetManager.open("fonts/Raleway-Regular.ttf");
			       OutputStream output = new FileOutputStream(directori.getAbsolutePath()+"/Raleway-Regular.ttf")) {
		    	Log.v("Diario", "CopyAssets tipografia");
			       copyFile(buffer, output);
			       output.flush();
			    } catch (Exception e) {
			    	Log.v("Diario", "CopyAssets tipografia exception e= "+e.getMessage());
			    	controlError();
			    }
		    
		    try (InputStream buffer = assetManager.open("imagen_defecto.jpg");
			       OutputStream output = new FileOutputStream(directori.getAbsolutePath()+"/imagen_defecto.jpg")) {
		    	Log.v("Diario", "CopyAssets imagen_defecto");
			       copyFile(buffer, output);
			       output.flush();
			    } catch (Exception e) {
			    	Log.v("Diario", "CopyAssets imagen_defecto exception e= "+e.getMessage());
			    	controlError();
			    }

		
	}
	
	/**
	 * Removes the files that CopyAssets and imprimirPdf created, keeping only diario.pdf; a file
	 * that is already gone is skipped.
	 */
	private void eliminarArchivos() {
		Log.v("Diario", "eliminarArchivos");
		File file = new File(directori.getAbsolutePath()+"/test1.pdf");
        if (file.exists()) {  
        	file.delete();
        }  
        
		File file1 = new File(directori.getAbsolutePath()+"/diario1.pdf");
        if (file1.exists()) {  
        	file1.delete();
        }  
        
		File file2 = new File(directori.getAbsolutePath()+"/diario2.pdf");
        if (file2.exists()) {  
        	file2.delete();
        }  
        
		File file3 = new File(directori.getAbsolutePath()+"/Raleway-SemiBold.ttf");
        if (file3.exists()) {  
        	file3.delete();
        }  
        
		File file4 = new File(directori.getAbsolutePath()+"/Raleway-Regular.ttf");
        if (file4.exists()) {  
        	file4.delete();
        }  
        
		File file5 = new File(directori.getAbsolutePath()+"/imagen_defecto.jpg");
        if (file5.exists()) {  
        	file5.delete();
        }  

		
	}
	
	/**
	 * Copies in 1 KB chunks until read returns -1; it closes neither stream, since the callers'
	 * try-with-resources blocks do that.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
	    byte[] buffer = new byte[1024];
	    int read;
	    while((read = in.read(buffer)) != -1){
	      out.write(buffer, 0, read);
	    }
	}
	
	/**
	 * Only records the failure; the steps of doInBackground check the flag and onPostExecute
	 * reports it to the user.
	 */
	private void controlError() {
		Log.v("Diario", "errorExport");
		errorExport = true;
	}
	
	/**
	 * Offers diario.pdf in a send chooser through the same FileProvider authority used for sharing
	 * rows, with the diary title as both subject and body; any exception, such as the file path
	 * lying outside the provider's paths, is only logged.
	 */
	private void EnviarLink() {
        try{
            String subject = mainActivity.getString(R.string.compartir_missatge_mail_titulo_diario);
                        String text = mainActivity.getString(R.string.compartir_missatge_mail_titulo_diario);
            
            File attachment = new File(directori.getAbsolutePath()+"/diario.pdf");
            Uri uri = FileProvider.getUriForFile(mainActivity, mainActivity.getApplicationContext().getPackageName()+".embarazo.provider", attachment);
            

                        final Intent emailIntent = new Intent(
                                        android.content.Intent.ACTION_SEND);
                        emailIntent.setType("plain/text");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, /*CORREOS*/"");
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                        // Started from the fragment, unlike the row shares, which use the
                        // activity.
                        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        }catch (Exception ex){
        	Log.v("Diario", "EnviarLink exception= "+ex.getMessage());
        }
        
}
	
	/**
	 * Hides the keyboard and passes the root layout to AppUtils.unbindDrawables when the view is
	 * torn down; the null check covers a view that was never fully built.
	 */
	@Override
	public void onDestroyView() 
	{
	  super.onDestroyView();
	  closeAllKeyboards();
	  if (relTotal != null)
	    AppUtils.unbindDrawables(relTotal);
	}

}
