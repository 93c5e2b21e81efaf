/*
 * Builds a birth announcement card from a MiBebe, the parents' names and a page position, captures
 * it as a JPEG about 1 s after the view is created, and passes the file's content URI with
 * position + 1 to the IDrawerSeeker. bind must run before onCreateView, which reads mibebe,
 * nombremadre and nombrepadre. Fonts, strings and the input date format come from static members
 * of Fragment_MiBebe_Notificar, so its mainActivity must already be set.
 */
package com.brilazo.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.brilazo.extendedviews.AutoResizeTextView;
import com.brilazo.heroembarazo.R;
import com.brilazo.interfaces.IDrawerSeeker;
import com.brilazo.pack.BitmapLibrary;
import com.brilazo.pack.MiBebe;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Fragment_MiBebe_Preview extends Fragment {

    /**
     * Month names are always Spanish, whatever the device locale; for example March prints as
     * "marzo".
     */
    SimpleDateFormat formateadorMes = new SimpleDateFormat("MMMM", new Locale("es", "ES"));

    MiBebe mibebe;
    String nombremadre;
    String nombrepadre;
    int position;

    AutoResizeTextView compartirnom;
    AutoResizeTextView compartirfecha;
    AutoResizeTextView compartirmedidas;
    AutoResizeTextView nombrespadres;
    ImageView compartirfoto;
    ImageView fondonotificacion;

    public IDrawerSeeker seeker;

    RelativeLayout relimagetoshare;

    Uri fotoFileUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mibebe_preview, container, false);

        Log.d("SHARE","creating view");

        relimagetoshare = view.findViewById(R.id.relimagetoshare);
        compartirnom = view.findViewById(R.id.compartirnom);
        compartirfecha = view.findViewById(R.id.compartirfecha);
        compartirmedidas = view.findViewById(R.id.compartirmedidas);
        nombrespadres = view.findViewById(R.id.nombrespadres);
        compartirfoto = view.findViewById(R.id.compartirfoto);
        fondonotificacion = view.findViewById(R.id.fondonotificacion);

        AutoResizeTextView compartirfelices = view.findViewById(R.id.compartirfelices);
        compartirfelices.setTypeface(Fragment_MiBebe_Notificar.mainActivity.getAppUtils().getTipoBold());

        AutoResizeTextView compartirmissatges = view.findViewById(R.id.compartirmissatge);
        compartirmissatges.setTypeface(Fragment_MiBebe_Notificar.mainActivity.getAppUtils().getTipoBold());
        compartirfecha.setTypeface(Fragment_MiBebe_Notificar.mainActivity.getAppUtils().getTipoSemiBold());
        compartirnom.setTypeface(Fragment_MiBebe_Notificar.mainActivity.getAppUtils().getTipoBold());
        compartirmedidas.setTypeface(Fragment_MiBebe_Notificar.mainActivity.getAppUtils().getTipoSemiBold());
        nombrespadres.setTypeface(Fragment_MiBebe_Notificar.mainActivity.getAppUtils().getTipoSemiBold());

        compartirnom.setText("¡" + mibebe.nombre);
        try {
            // mibebe.fecha is parsed with Fragment_MiBebe_Notificar.formatdiaOut. A date on 7
            // March produces "7 de marzo". On a parse failure the date line keeps its layout text.
            Date startDate = Fragment_MiBebe_Notificar.formatdiaOut.parse(mibebe.fecha);
            java.util.Calendar cal = Calendar.getInstance();
            cal.setTime(startDate);
            String dia = cal.get(java.util.Calendar.DAY_OF_MONTH) + " de " +formateadorMes.format(new Date(cal.getTimeInMillis()));

            compartirfecha.setText(Fragment_MiBebe_Notificar.mainActivity.getString(R.string.miembarazo_mibebe_notificar_montajenacido)+" "+dia+" "+
                    Fragment_MiBebe_Notificar.mainActivity.getString(R.string.miembarazo_mibebe_notificar_montajealas)+" "+mibebe.hora + "h");

        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(mibebe.nino) {
            fondonotificacion.setImageResource(R.drawable.notificacion_nino);
        } else {
            fondonotificacion.setImageResource(R.drawable.notificacion_nina);
        }
        compartirmedidas.setText(Fragment_MiBebe_Notificar.mainActivity.getString(R.string.miembarazo_mibebe_notificar_montajepeso)+" "+mibebe.peso+" "+Fragment_MiBebe_Notificar.mainActivity.getString(R.string.miembarazo_mibebe_notificar_montajemedido)+" "+ mibebe.tamano+".");

        // nombrepadre must not be null. An empty value shows only the mother's name, and otherwise
        // both names are joined with " y ".
        if(!nombrepadre.isEmpty()) {
            nombrespadres.setText(nombremadre + " y " + nombrepadre);
        } else {
            nombrespadres.setText(nombremadre);
        }

        compartirfoto.setImageBitmap(mibebe.bmFoto);

        // Captures after 1000 ms on the main thread, so the views have been laid out with their
        // text and photo. An unmeasured view has an empty drawing cache; a page no longer attached
        // captures nothing.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) createImageFile();
            }
        }, 1000);


        return view;
    }

    /**
     * Stores the data that onCreateView needs, so it has to be called before the view is created,
     * and records the page view.
     */
    public void bind(MiBebe mibebeselected, String nombremadreselected, String nombrepadreselected, int p, IDrawerSeeker seeksomething) {

        Fragment_MiBebe_Notificar.mainActivity.trackPage("Notificar nacimiento detalle");

        mibebe = mibebeselected;
        nombremadre = nombremadreselected;
        nombrepadre = nombrepadreselected;
        position = p;
        seeker = seeksomething;

    }

    private void createImageFile(){

        // White during capture so the JPEG has a white backdrop, then set back to transparent.
        relimagetoshare.setBackgroundColor(Color.WHITE);

        relimagetoshare.setDrawingCacheEnabled(true);
        relimagetoshare.buildDrawingCache();
        Bitmap drawingCache = relimagetoshare.getDrawingCache();

        relimagetoshare.setBackgroundColor(Color.TRANSPARENT);

        // The name comes from the MiBebe hash code and the position, so the same object on the
        // same page always gets the same file name.
        File imageExtract = new BitmapLibrary().copyBitmapToSdExtractFile(getActivity(),drawingCache,"Embarazo",String.valueOf(mibebe.hashCode()+"_"+position + ".jpg"));
        fotoFileUri =  FileProvider.getUriForFile(getActivity(),getActivity().getApplicationContext().getPackageName() + ".embarazo.provider",imageExtract);

        Log.d("SHARE","file: "+imageExtract.getAbsolutePath());

        // Hands the shared URI to the seeker along with the next position.
        seeker.next(position+1,fotoFileUri);

    }
}
