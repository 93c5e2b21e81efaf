/*
 * Wraps a SQLite database shipped in the assets folder and gives the app typed read and write
 * calls per table. comprovarBasedeDades must run first: it sets DB_PATH, checks that the file
 * exists and that GestionesLegales can be read, and otherwise copies the asset on a background
 * AsyncTask and later calls an onEndCopyDatabaseVella listener. Each data method builds its own
 * DataBaseHelperVella, stores the connection in the shared db field, runs one statement, maps rows
 * into model objects and closes the connection before returning. Write methods return false on
 * success and true on SQLException; list readers return null on SQLException; the "last id"
 * readers return 0 when there is no row or the query fails.
 */
package com.brilazo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.brilazo.heroembarazo.MainActivity;
import com.brilazo.pack.Diario;
import com.brilazo.pack.Ecografia;
import com.brilazo.pack.Gestion;
import com.brilazo.pack.Hospital;
import com.brilazo.pack.IOUtils;
import com.brilazo.pack.Nombre;
import com.brilazo.pack.Preparativo;
import com.brilazo.pack.Prueba;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DatabaseVella {

	/**
	 * Overwritten by every open method and every data method, so it only refers to the connection
	 * of the latest call; data methods close it themselves before returning.
	 */
	private SQLiteDatabase db;
	private DataBaseHelperVella dbHelper;
	private Context context;
	/**
	 * Empty until comprovarBasedeDades derives it; checkDataBase and copyDataBase both build their
	 * file paths from it, so they depend on that call having run.
	 */
	private String DB_PATH = "";
	/**
	 * DB_NAME is the asset that is read and DB_NAME_OUT is the file that is written and checked;
	 * both hold the same name, so the copy keeps the asset's filename.
	 */
	private  String DB_NAME ="HeroEmbarazo.sqlite";
	private static String DB_NAME_OUT ="HeroEmbarazo.sqlite";
	/**
	 * Set by setOnCopyDataBaseEnd or by comprovarBasedeDades, whichever ran last, and called from
	 * onPostExecute of the copy task.
	 */
	private onEndCopyDatabaseVella mListenerCopyDataBase;
	boolean inUse=false;
	
	MainActivity mainActivity;
	/**
	 * The context is cast to MainActivity here, so passing any other Context throws
	 * ClassCastException; the cast instance becomes the parameter of the copy task.
	 */
	public DatabaseVella(Context context){
		this.context = context;
		mainActivity= (MainActivity)context;

	}

	public void setOnCopyDataBaseEnd(onEndCopyDatabaseVella listener){
		mListenerCopyDataBase= listener;
	}

	/**
	 * Replaced with a new task each time comprovarBasedeDades finds no usable database, since an
	 * AsyncTask instance can run only once.
	 */
	protected InitTaskCopiarBD copiarBasedeDatos;

	// Interface per avisar a main activity que esta acabada de copiar la bd
	public interface onEndCopyDatabaseVella {
		public void onCopyDatabaseEnd();
	}

	// Funcio per copiar la base de dades des de la carpeta assets si no existeix 
	public boolean comprovarBasedeDades(onEndCopyDatabaseVella listener){
		mListenerCopyDataBase=listener;
		String packageName = context.getFilesDir().getPath();
		// Takes the parent of the files directory and appends the databases folder, for example
		// "/x/app/files" becomes "/x/app/databases/".
		DB_PATH= packageName.substring(0, packageName.lastIndexOf("/")) + "/databases/";

		Log.v( "DB", "DB_PATH= "+DB_PATH);

		boolean dbExist=false;
		dbExist=checkDataBase();
		
		if(dbExist){
			// A file that exists but cannot be queried makes getGestiones catch the SQLException
			// and return null, so the file is treated as missing and the asset copy overwrites it.
			if(getGestiones()==null){
				Log.v( "DB", "listGestiones==null");
				dbExist=false;
			}
				
		}
		if(!dbExist){
			copiarBasedeDatos = new InitTaskCopiarBD();

			// From Honeycomb on, plain execute runs tasks one at a time on a serial executor; the
			// thread pool executor lets the copy start without queueing behind other AsyncTasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				copiarBasedeDatos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mainActivity);
			} else {
				copiarBasedeDatos.execute(mainActivity);
			}	
		}
		return dbExist;
	}

	// Comprueba si existe la base de datos
	private boolean checkDataBase() {

		// Only tests that the file is present, not its contents; the content check is the
		// getGestiones call in comprovarBasedeDades.
		File dbFile = new File(DB_PATH, DB_NAME_OUT);

		if(dbFile.exists()){
			return true;
		}
		else{
			return false;
		}


	}

	// Abre la base de datos
	public DatabaseVella open() throws SQLException {
		// open and openRead do the same thing: both ask the helper for a readable database and
		// return this so a call can be chained onto the constructor.
		dbHelper = new DataBaseHelperVella(context);
		db = dbHelper.getReadableDatabase();
		return this;
	}

	// Abre la base de datos para lectura
	public DatabaseVella openRead() throws SQLException {
		dbHelper = new DataBaseHelperVella(context);
		db = dbHelper.getReadableDatabase();
		return this;
	}

	// Abre la base de datos para escritura
	public DatabaseVella openWrite() throws SQLException {
		dbHelper = new DataBaseHelperVella(context);
		db = dbHelper.getWritableDatabase();
		return this;
	}
	
	/**
	 * Needs db and dbHelper to have been set by an open method or a data method first; called on a
	 * fresh instance both are null and this throws NullPointerException.
	 */
	public void close() {
		db.close();
		dbHelper.close();
	}
	
	public boolean isBDInUse(){
		return inUse;
	}

	// Copia la base de datos assets al dispositivo
	private void copyDataBase() throws IOException{

		// FileOutputStream cannot create directories, so DB_PATH and any missing parents are
		// created first.
		File file = new File(DB_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}

		//Open your local db as the input stream
		InputStream entrada = context.getAssets().open(DB_NAME);

		// Path to the just created empty db
		String nameDb= DB_PATH+DB_NAME_OUT;

		//Open the empty db as the output stream; both streams are closed on every path
		try (OutputStream salida = new FileOutputStream(nameDb)) {
			// FileOutputStream truncates an existing file at nameDb, so a copy replaces any
			// earlier or damaged database with the asset's contents.
			IOUtils.copy(entrada, salida);

			salida.flush();
		} finally {
			entrada.close();
		}

	}

	// Asyntask para copiar la base de datos
	protected class InitTaskCopiarBD extends AsyncTask<Context, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}	

		@Override
		protected String doInBackground(Context... params) {

			// An IOException is only logged and the same result string is returned, so the
			// listener is also called after a failed copy and cannot tell the two cases apart.
			try {
				copyDataBase();
				Log.v( "DB", "Base de dades copiada");
			} catch (IOException e) {
				Log.v( "DB", "IO exception No existeix bd copiem");
			}

			return "completo";
		}


		@Override
		protected void onPostExecute(String result) {

			if(mListenerCopyDataBase!=null){
				mListenerCopyDataBase.onCopyDatabaseEnd();
			}

		}
	}
	
	// Funcio per obtenir getEntradasDiario
	public List<Diario> getEntradasDiario() {

		List<Diario> listaDiario  =  new ArrayList<Diario>();

		try {


			dbHelper = new DataBaseHelperVella(context);
			db = dbHelper.getReadableDatabase();
			String query = new String("SELECT id,texto,fecha,urlimagen FROM Diario ORDER BY fecha DESC");
			String[] parametros={};
			Cursor c= db.rawQuery(query,parametros);

			// moveToFirst returns false on an empty result, which skips the loop and leaves the
			// list empty.
			if (c.moveToFirst()) {

				do {

					Diario item= new Diario();

					item.setId(c.getInt(0));
					item.setTexto(c.getString(1));
					item.setFecha(c.getString(2));
					item.setUrlimagen(c.getString(3));

					listaDiario.add(item);

				} while (c.moveToNext());

			}

			if(c!=null){
				c.close();
			}
			
			if(db!=null){
				db.close();
			}

			return listaDiario;

		} catch (SQLException e) {
			if(db!=null){
				db.close();
			}
			return null;
		}

	}

	// Funcio per afegir una entrada al diari
	public boolean anadirEntradaDiario(Diario diario) {

		try {

			dbHelper = new DataBaseHelperVella(context);
			db = dbHelper.getReadableDatabase();


			String query = new String("INSERT INTO Diario (texto,fecha,urlImagen) VALUES (?,?,?)");

			// String.valueOf turns a null field into the four-letter text "null", so a missing
			// value is stored as that text, not as SQL NULL.
			db.execSQL(query, new Object[]{
					String.valueOf(diario.getTexto()),
					String.valueOf(diario.getFecha()),
					String.valueOf(diario.getUrlimagen())});

			if(db!=null){
				db.close();
			}

			return false;

		} catch (SQLException e) {
			if(db!=null){
				db.close();
			}
			return true;
		}

	}

	// Funcio per obtenir ultim id afegit al diari
	public int getIdUltimaEntrada() {

		int id=0;

		try {

			dbHelper = new DataBaseHelperVella(context);
			db = dbHelper.getReadableDatabase();
			// Orders by id, so the result is the row inserted last, whatever its date.
			String query = new String("SELECT id FROM Diario ORDER BY id DESC LIMIT 1");
			String[] parametros={};
			Cursor c= db.rawQuery(query,parametros);

			if (c.moveToFirst()) {

					id=c.getInt(0);
			}

			if(c!=null){
				c.close();
			}

			if(db!=null){
				db.close();
			}

			return id;

		} catch (SQLException e) {
			if(db!=null){
				db.close();
			}
			return id;
		}

	}

	// Funcio per eliminar una entrada del  diario
	public boolean eliminarEntradaDiario(int id) {

		try {

			dbHelper = new DataBaseHelperVella(context);
			db = dbHelper.getWritableDatabase();

			String query = new String("DELETE FROM Diario WHERE id="+id);

			db.execSQL(query);

			if(db!=null){
				db.close();
			}

			return false;

		} catch (SQLException e) {
			if(db!=null){
				db.close();
			}
			return true;
		}

	}

	// Funcio per obtenir les proves del tipo tipo
	public List<Prueba> getPruebasPorTipo(int tipo) {

		List<Prueba> listaPruebas  =  new ArrayList<Prueba>();

		try {


			dbHelper = new DataBaseHelperVella(context);
			db = dbHelper.getReadableDatabase();
			String query = new String("SELECT id,nombre,fecha,lugar,descripcion,tipo FROM VisitasMedico WHERE tipo="+tipo);
			String[] parametros={};
			Cursor c= db.rawQuery(query,parametros);

			// All three formatters use the default time zone, so parsing and re-formatting give
			// back the same digits that were stored.
			SimpleDateFormat formateadorFecha = new SimpleDateFormat("yyyyMMddHHmm");
			SimpleDateFormat formateadorFecha2 = new SimpleDateFormat("yyyyMMdd");
			SimpleDateFormat formateadorFecha3 = new SimpleDateFormat("HHmm");
			
			if (c.moveToFirst()) {

				do {

					Prueba item= new Prueba();

					item.setId(c.getInt(0));
					item.setNombre(c.getString(1));

				
					// If parsing fails the stack trace is printed and date keeps its initial
					// value, the current moment, so that row shows today's date and the current
					// time.
					Date date= new Date();

					try {
						date = formateadorFecha.parse(c.getString(2));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					item.setFecha(formateadorFecha2.format(date));
					item.setHora(formateadorFecha3.format(date));
					
					item.setLugar(c.getString(3));
					item.setDescripcion(c.getString(4));
					item.setTipo(c.getInt(5));

					listaPruebas.add(item);

				} while (c.moveToNext());

			}

			if(c!=null){
				c.close();
			}

			if(db!=null){
				db.close();
			}

			return listaPruebas;

		} catch (SQLException e) {
			if(db!=null){
				db.close();
			}
			return null;
		}

	}

	// Funcio obtener todas las pruebas
	public List<Prueba> getAllPruebas() {
		Log.v("DB","getAllPruebas");
		List<Prueba> listaPruebas  =  new ArrayList<Prueba>();

		try {


			dbHelper = new DataBaseHelperVella(context);
			db = dbHelper.getReadableDatabase();
			// The current time is formatted as the same 12-digit string; with fixed-width digits
			// ordered from year down to minute, a text comparison matches time order, and a visit
			// in the current minute is excluded because the test is strictly greater.
			String query = new String("SELECT id,nombre,fecha,lugar,descripcion,tipo FROM VisitasMedico  WHERE fecha>'"+new SimpleDateFormat("yyyyMMddHHmm").format(new Date())+"' ORDER BY fecha DESC");
			String[] parametros={};
			Cursor c= db.rawQuery(query,parametros);

			SimpleDateFormat formateadorFecha = new SimpleDateFormat("yyyyMMddHHmm");
			SimpleDateFormat formateadorFecha2 = new SimpleDateFormat("yyyyMMdd");
			SimpleDateFormat formateadorFecha3 = new SimpleDateFormat("HHmm");
			Date date= new Date();
			
			if (c.moveToFirst()) {

				do {

					Prueba item= new Prueba();

					item.setId(c.getInt(0));
					item.setNombre(c.getString(1));

					Date date2= new Date();

					try {
						date2 = formateadorFecha.parse(c.getString(2));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					item.setFecha(formateadorFecha2.format(date2));
					item.setHora(formateadorFecha3.format(date2));
					
					item.setLugar(c.getString(3));
					item.setDescripcion(c.getString(4));
					item.setTipo(c.getInt(5));

					listaPruebas.add(item);
					 Log.v("DB","getAllPruebas fecha= "+item.getFecha());
				} while (c.moveToNext());

			}

			if(c!=null){
				c.close();
			}

			if(db!=null){
				db.close();
			}

			return listaPruebas;

		} catch (SQLException e) {
			Log.v("DB","getAllPruebas exception= "+e.getMessage());
			if(db!=null){
				db.close();
			}
			return null;
		}

	}

	// Funcio para guardar nueva prueba
	public boolean guardarNuevaPrueba(Prueba prueba) {
		Log.v("DB","guardarNuevaPrueba");
		try {

			dbHelper = new DataBaseHelperVella(context);
			db = dbHelper.getWritableDatabase();

			// With an eight-digit date and a four-digit time this yields twelve digits, the width
			// that getAllPruebas compares as text.
			String fecha=prueba.getFecha()+prueba.getHora();
			String query = new String("INSERT INTO VisitasMedico (nombre,fecha,lugar,descripcion,tipo) VALUES (?,?,?,?,"
					+prueba.getTipo()
					+")");

			db.execSQL(query, new Object[]{
					String.valueOf(prueba.getNombre()),
					fecha,
					String.valueOf(prueba.getLugar()),
					String.valueOf(prueba.getDescripcion())});

			return false;

		} catch (SQLException e) {
			Log.v("DB","guardarNuevaPrueba exception= "+e.getMessage());
			return true;
		} finally{
			if(db!=null){
				db.close();
			}
		}

	}

	// Funcio para obtener ultimo id prueba
	public int getIdUltimaPrueba() {

		int id=0;

		try {

			dbHelper = new DataBaseHelperVella(context);
			db = dbHelper.getReadableDatabase();
			// Like getIdUltimaEntrada, this orders by id, so it returns the highest id or 0 when
			// the table is empty or the query fails.
			String query = new String("SELECT id FROM VisitasMedico ORDER BY id DESC LIMIT 1");
			String[] parametros={};
			Cursor c= db.rawQuery(query,parametros);

			if (c.moveToFirst()) {

					id=c.getInt(0);
			}

			if(c!=null){
				c.close();
			}

			if(db!=null){
				db.close();
			}

			return id;

		} catch (SQLException e) {
			if(db!=null){
				db.close();
			}
			return id;
		}

	}

	// Funcio para eliminar prueba id
	public boolean eliminarPrueba(int idPrueba) {

		try {

			dbHelper = new DataBaseHelperVella(context);
			db = dbHelper.getWritableDatabase();

			String query = new String("DELETE FROM VisitasMedico WHERE id='"+idPrueba+"'");
			db.execSQL(query);

			if(db!=null){
				db.close();
			}

			return false;

		} catch (SQLException e) {
			if(db!=null){
				db.close();
			}
			return true;
		}

	}

	// Afegir ecografías a la base de dades
	public boolean anadirEcografia(Ecografia ecografia) {

		try {

			dbHelper = new DataBaseHelperVella(context);
			db = dbHelper.getReadableDatabase();

			String query = new String("INSERT INTO Ecografias (texto,fecha,urlArchivo,titulo,isFoto,isVideo,isAudio) VALUES (?,?,?,?,"
					+"'"+(ecografia.isFoto()==true?1:0)+"',"
					+"'"+(ecografia.isVideo()==true?1:0)+"',"
					+"'"+(ecografia.isAudio()==true?1:0)+"')");

			db.execSQL(query, new Object[]{
					String.valueOf(ecografia.getTexto()),
					String.valueOf(ecografia.getFecha()),
					(ecografia.getUrlArchivo()!=null?ecografia.getUrlArchivo().toString():""),
					String.valueOf(ecografia.getTitulo())});

			if(db!=null){
				db.close();
			}

			return false;

		} catch (SQLException e) {
			if(db!=null){
				db.close();
			}
			return true;
		}

	}

		// Obtener ecografías
	public List<Ecografia> getEcografias() {

		List<Ecografia> listaEco  =  new ArrayList<Ecografia>();

		try {


			dbHelper = new DataBaseHelperVella(context);
			db = dbHelper.getReadableDatabase();
			String query = new String("SELECT id,texto,fecha,urlArchivo,titulo,isFoto,isVideo,isAudio FROM Ecografias WHERE isFoto=1 ORDER BY fecha DESC");
			String[] parametros={};
			Cursor c= db.rawQuery(query,parametros);

			if (c.moveToFirst()) {

				do {

					Ecografia item= new Ecografia();

					item.setId(c.getInt(0));
					item.setTexto(c.getString(1));
					item.setFecha(c.getString(2));
					// An empty stored url parses to an empty Uri rather than null.
					item.setUrlArchivo(Uri.parse(c.getString(3)));
					item.setTitulo(c.getString(4));
					item.setFoto((c.getInt(5)==1));
					item.setVideo((c.getInt(6)==1));
					item.setAudio((c.getInt(7)==1));

					listaEco.add(item);

				} while (c.moveToNext());

			}

			if(c!=null){
				c.close();
			}

		} catch (SQLiteException e) {
			if(db!=null){
				db.close();
			}
			return null;
		}
		if(db!=null){
			db.close();
		}
		return listaEco;

	}

	// Eliminar ecografia id
	public boolean eliminarEntradaEcografias(int id) {

		try {

			dbHelper = new DataBaseHelperVella(context);
			db = dbHelper.getWritableDatabase();

			String query = new String("DELETE FROM Ecografias WHERE id="+id);

			db.execSQL(query);

			return false;

		} catch (SQLException e) {
			return true;
		}finally{
			if(db!=null){
				db.close();
			}
		}

	}

	// Obtener id de la ultima ecografia
	public int getIdUltimaEcografia() {

		int id=0;

		try {

			dbHelper = new DataBaseHelperVella(context);
			db = dbHelper.getReadableDatabase();
			String query = new String("SELECT id FROM Ecografias ORDER BY id DESC LIMIT 1");
			String[] parametros={};
			Cursor c= db.rawQuery(query,parametros);

			if (c.moveToFirst()) {

					id=c.getInt(0);

			}

			if(c!=null){
				c.close();
			}

			return id;

		} catch (SQLException e) {
			return id;
		}finally{
			if(db!=null){
				db.close();
			}
		}

	}

	// Funcio per obtenir Lista Preparativos de la categoria
	public List<Preparativo> getPreparativosPorCategoria(int categoria) {

		List<Preparativo> listaPrep  =  new ArrayList<Preparativo>();

		try {

			dbHelper = new DataBaseHelperVella(context);
			db = dbHelper.getReadableDatabase();
			String query = new String("SELECT id,nombre,checked,categoria,no_ss FROM ListaPreparativos WHERE categoria="+categoria+" ORDER BY id");
			String[] parametros={};
			Cursor c= db.rawQuery(query,parametros);

			if (c.moveToFirst()) {

				do {

					Preparativo item= new Preparativo();
					item.setId(c.getInt(0));
					item.setNombre(c.getString(1));
					// Any value other than 1, including NULL (read as 0), becomes false.
					item.setChecked((c.getInt(2)==1));
					item.setCategoria(c.getInt(3));
					item.setSS((c.getInt(4)==1));

					listaPrep.add(item);

				} while (c.moveToNext());

			}

			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		} catch (SQLException e) {
			if(db!=null){
				db.close();
			}
			return null;
		}

			return listaPrep;

	}

	// Funcio para actualizar preparativo
	public boolean updateStatePreparativo(int id, int checked) {

		try {

			dbHelper = new DataBaseHelperVella(context);
			db = dbHelper.getWritableDatabase();

			String query = new String("UPDATE ListaPreparativos SET checked='"+checked+"' WHERE id='"+id+"'");
			db.execSQL(query);

			if(db!=null){
				db.close();
			}

			return false;

		} catch (SQLException e) {
			if(db!=null){
				db.close();
			}
			return true;
		}

	}

	// Funcio para insertar Preparativo a categoria
	public boolean insertarPreparativoACategoria(int categoria,String preparativo) {

		try {

			dbHelper = new DataBaseHelperVella(context);
			db = dbHelper.getReadableDatabase();

			// Single placeholder; bindString at index 1 below fills it with the item name.
			String marker4="?";
			String query= new String("INSERT INTO ListaPreparativos (nombre,checked,categoria,no_ss) VALUES ("+marker4+",0,"+categoria+",0)");
			SQLiteStatement stmt = db.compileStatement(query);
			stmt.bindString(1, preparativo);

			stmt.execute();
			stmt.close();


			return false;

		} catch (SQLException e) {
			return true;
		}finally{
			if(db!=null){
				db.close();
			}
		}

	}

	// Funcio para obtener ultimo id preparativo
	public int getIdUltimPreparativo() {

		int id=0;

		try {

			dbHelper = new DataBaseHelperVella(context);
			db = dbHelper.getReadableDatabase();
			String query = new String("SELECT id FROM ListaPreparativos ORDER BY id DESC LIMIT 1");
			String[] parametros={};
			Cursor c= db.rawQuery(query,parametros);

			if (c.moveToFirst()) {

					id=c.getInt(0);

			}

			if(c!=null){
				c.close();
			}

			if(db!=null){
				db.close();
			}

			return id;

		} catch (SQLException e) {
			if(db!=null){
				db.close();
			}
			return id;
		}

	}

	// Funcio para eliminar preparativo id
	public boolean eliminarPreparativo(int id) {

		try {

			dbHelper = new DataBaseHelperVella(context);
			db = dbHelper.getWritableDatabase();

			String query = new String("DELETE FROM ListaPreparativos WHERE id='"+id+"'");
			db.execSQL(query);

			if(db!=null){
				db.close();
			}

			return false;

		} catch (SQLException e) {
			if(db!=null){
				db.close();
			}
			return true;
		}

	}

		// Funcio para obtener gestiones
	public List<Gestion> getGestiones() {

		List<Gestion> listaGestiones  =  new ArrayList<Gestion>();

		try {
			dbHelper = new DataBaseHelperVella(context);
			db = dbHelper.getReadableDatabase();
			String query = new String("SELECT id,titulo,descripcion,checked FROM GestionesLegales ORDER BY id");
			String[] parametros={};
			Cursor c= db.rawQuery(query,parametros);

			if (c.moveToFirst()) {

				do {

					Gestion item= new Gestion();
					item.setId(c.getInt(0));
					item.setTitulo(c.getString(1));
					item.setDescripcion(c.getString(2));
					item.setChecked((c.getInt(3)==1));

					listaGestiones.add(item);

				} while (c.moveToNext());

			}

			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}

		} catch (SQLException e) {
			if(db!=null){
				db.close();
			}
			return null;
		}

			return listaGestiones;

	}

		// Funcio para elminar gestion
	public boolean eliminarGestion(int id) {

		try {

			dbHelper = new DataBaseHelperVella(context);
			db = dbHelper.getWritableDatabase();

			String query = new String("DELETE FROM GestionesLegales WHERE id='"+id+"'");
			db.execSQL(query);

			return false;

		} catch (SQLException e) {
			return true;
		}finally{
			if(db!=null){
				db.close();
			}
		}

	}

		// Funcio para insertar Gestion
	public boolean insertarGestion(Gestion gestion) {

		try {

			dbHelper = new DataBaseHelperVella(context);
			db = dbHelper.getWritableDatabase();


			String query= new String("INSERT INTO GestionesLegales (titulo,descripcion,checked) VALUES (?,?,'0')");
			db.execSQL(query, new Object[]{
					String.valueOf(gestion.getTitulo()),
					String.valueOf(gestion.getDescripcion())});

			return false;

		} catch (SQLException e) {
			return true;
		}finally{
			if(db!=null){
				db.close();
			}
		}

	}


		// Funcio para actualizar gestion
	public boolean updateStateGestiones(int id, int checked) {

		try {

			dbHelper = new DataBaseHelperVella(context);
			db = dbHelper.getWritableDatabase();

			String query = new String("UPDATE GestionesLegales SET checked='"+checked+"' WHERE id='"+id+"'");
			db.execSQL(query);

			if(db!=null){
				db.close();
			}

			return false;

		} catch (SQLException e) {
			if(db!=null){
				db.close();
			}
			return true;
		}

	}

	// Funcio para obtener ultimo id gestion
	public int getIdUltimaGestion() {

		int id=0;

		try {

			dbHelper = new DataBaseHelperVella(context);
			db = dbHelper.getReadableDatabase();
			String query = new String("SELECT id FROM GestionesLegales ORDER BY id DESC LIMIT 1");
			String[] parametros={};
			Cursor c= db.rawQuery(query,parametros);

			if (c.moveToFirst()) {

					id=c.getInt(0);

			}

			if(c!=null){
				c.close();
			}

			if(db!=null){
				db.close();
			}

			return id;

		} catch (SQLException e) {
			if(db!=null){
				db.close();
			}
			return id;
		}

	}

	// Guardar Hospital
	public boolean insertarHospital(Hospital hospital) {

		try {

			dbHelper = new DataBaseHelperVella(context);
			db = dbHelper.getReadableDatabase();
			String marker1="?";
			String marker2="?";

			String query = new String("INSERT INTO Hospitales (nombre,direccion,latitud,longitud) VALUES ("+marker1+","+marker2+",'"+hospital.getLatitude()+"','"+hospital.getLongitude()+"')");

			SQLiteStatement stmt = db.compileStatement(query);
			stmt.bindString(1, hospital.getNombre());
			stmt.bindString(2, hospital.getDireccion());

			stmt.execute();

			return false;

		} catch (SQLException e) {
			return true;
		}finally{
			if(db!=null){
				db.close();
			}
		}

	}

	// Obtener hospitales
	public List<Hospital> getHospitals() {

		List<Hospital> listHospitals  =  new ArrayList<Hospital>();

		boolean isError=false;
		Cursor c=null;
		try {
			dbHelper = new DataBaseHelperVella(context);
			db = dbHelper.getReadableDatabase();
			String query = new String("SELECT id,nombre,direccion,latitud,longitud FROM Hospitales ORDER BY id");


			String[] parametros={};
			c = db.rawQuery(query,parametros);

			if (c.moveToFirst()) {

				do {

					Hospital item= new Hospital();
					item.setId(c.getInt(0));
					item.setNombre(c.getString(1));
					item.setDireccion(c.getString(2));
					// Coordinates come back as text, so each one is parsed into a double here.
					item.setLatitude(Double.parseDouble(c.getString(3)));
					item.setLongitude(Double.parseDouble(c.getString(4)));

					listHospitals.add(item);

				} while (c.moveToNext());

			}


		} catch (SQLException e) {
			isError=true;
		}

		if(!isError) {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}

			return listHospitals;
		}else{
			if(db!=null){
				db.close();
			}
			return null;
		}
	}

	// Funcio para eliminar hospital por nombre
	public boolean eliminarHospital(String nomHospital) {

		try {

			dbHelper = new DataBaseHelperVella(context);
			db = dbHelper.getWritableDatabase();

			String query = new String("DELETE FROM Hospitales WHERE nombre=?");
			db.execSQL(query, new Object[]{String.valueOf(nomHospital)});

			if(db!=null){
				db.close();
			}

			return false;

		} catch (SQLException e) {
			if(db!=null){
				db.close();
			}
			return true;
		}

	}

	// OBTENER NOMS FAVORITS
	public List<Nombre> getNombresFavoritos() {

		List<Nombre> listNoms= new ArrayList<Nombre>();

		try {


			dbHelper = new DataBaseHelperVella(context);
			db = dbHelper.getReadableDatabase();
			String query = new String("SELECT nombre,origen,significado,santo,genero,posicionRanking FROM NombresFavoritos ORDER BY nombre");
			String[] parametros={};
			Cursor c= db.rawQuery(query,parametros);

			if (c.moveToFirst()) {

				do {

					Nombre item= new Nombre();
					item.setNombre(c.getString(0));
					item.setOrigen(c.getString(1));
					item.setSignificado(c.getString(2));
					item.setSanto(c.getString(3));
					item.setGenero(c.getString(4));
					item.setPosRanking(c.getInt(5));

					listNoms.add(item);

				} while (c.moveToNext());

			}

			if(c!=null){
				c.close();
			}

			if(db!=null){
				db.close();
			}

			return listNoms;

		} catch (SQLException e) {
			if(db!=null){
				db.close();
			}
			return null;
		}

	}

    // Funcio per guardar nom a favorits
	public boolean guardarNomPreferit(Nombre nomb) {

		try {
			dbHelper = new DataBaseHelperVella(context);
			db = dbHelper.getWritableDatabase();

			String query= new String("INSERT INTO NombresFavoritos (nombre,origen,significado,santo,genero,ranking,posicionRanking) VALUES "
			+ "(?,?,?,?,?,"+(nomb.getPosRanking()==0?0:1)+","+nomb.getPosRanking()+")");

			db.execSQL(query, new Object[]{
					String.valueOf(nomb.getNombre()),
					String.valueOf(nomb.getOrigen()),
					String.valueOf(nomb.getSignificado()),
					String.valueOf(nomb.getSanto()),
					String.valueOf(nomb.getGenero())});

			return false;

		} catch (SQLException e) {
			return true;
		}finally{
			if(db!=null){
				db.close();
			}
		}

	}

    // Funcion para eliminar nombre de favoritos
	public boolean eliminarNombreDeFavoritos(Nombre nomb) {

		try {

			dbHelper = new DataBaseHelperVella(context);
			db = dbHelper.getWritableDatabase();

			String query = new String("DELETE FROM NombresFavoritos WHERE nombre=?");
			db.execSQL(query, new Object[]{String.valueOf(nomb.getNombre())});

			if(db!=null){
				db.close();
			}

			return false;

		} catch (SQLException e) {
			if(db!=null){
				db.close();
			}
			return true;
		}

	}
}
