/*
 * Makes sure a bundled SQLite database is available, then reads its tables into model objects.
 * comprovarBasedeDades builds DB_PATH from the app's files directory and checks that the copied
 * file exists and yields week rows. If the file is missing, or the update preference is unset, it
 * starts InitTaskCopiarBD, which writes the asset over the file in the background and notifies the
 * listener. Each getter creates a new helper, opens a readable database, maps every row of one
 * query and closes the database. The getters and open methods overwrite the shared db and dbHelper
 * fields, so close() acts on whichever ran last.
 */
package com.brilazo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.brilazo.heroembarazo.MainActivity;
import com.brilazo.pack.CatPreparativos;
import com.brilazo.pack.Categoria;
import com.brilazo.pack.Ejercicio;
import com.brilazo.pack.IOUtils;
import com.brilazo.pack.Nombre;
import com.brilazo.pack.Semana;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DatabaseNova {
	/**
	 * File name of the copy inside DB_PATH; checkDataBase and copyDataBase both build their path
	 * from it, while DB_NAME names the source in the assets.
	 */
	private static String DB_NAME_OUT = "HeroEmbarazoNova.db";

	/**
	 * Stays empty until comprovarBasedeDades fills it, so copyDataBase and checkDataBase depend on
	 * that call having run first.
	 */
	private String DB_PATH = "";

	private String DB_NAME = "HeroEmbarazoNova.sqlite";

	/**
	 * isBDInUse reports this flag, and nothing in this class changes it from false.
	 */
	boolean inUse = false;

	private SQLiteDatabase db;
	private DataBaseHelperNova dbHelper;
	private Context context;
	MainActivity mainActivity;

	private onEndCopyDatabaseNova mListenerCopyDataBase;
	protected InitTaskCopiarBD copiarBasedeDatos;

	/**
	 * Becomes true only when the update branch of comprovarBasedeDades starts a copy over an
	 * existing file; callers read it through isUpdateApp and reset it with setUpdateApp.
	 */
	boolean updateApp = false;

	/**
	 * The cast requires the context to be a MainActivity; any other Context throws
	 * ClassCastException here.
	 */
	public DatabaseNova(Context context) {
		this.context = context;
		mainActivity = (MainActivity) context;
	}

	public void setOnCopyDataBaseEnd(onEndCopyDatabaseNova mListenerCopyDataBase) {
		this.mListenerCopyDataBase = mListenerCopyDataBase;
	}

	/**
	 * Returns true only when the file exists, getSemanas returns a list and the
	 * "UpdateSemanaASemana" preference is already set. A false result means a copy task has
	 * started, and the listener passed in is called when that task finishes.
	 */
	public boolean comprovarBasedeDades(onEndCopyDatabaseNova mListenerCopyDataBase) {
		this.mListenerCopyDataBase = mListenerCopyDataBase;
		
		// Drops the last path segment of the files directory and appends "databases/", so
		// "/x/y/files" becomes "/x/y/databases/".
		String packageName = context.getFilesDir().getPath();
		int poslastbarra = packageName.lastIndexOf("/");
		packageName = packageName.substring(0, poslastbarra);

		DB_PATH = packageName + "/databases/";

		boolean dbExist = checkDataBase();
		
		if (dbExist)
		{
			// getSemanas returns null only when a SQLException is thrown. An existing file with an
			// empty SemanaASemana table gives an empty list, so it still counts as present.
			if (getSemanas() == null) {
				Log.v("DB", "listSemanas==null");
				dbExist = false;
			}
		}

		if (!dbExist) {
			Log.i("DB", "No existeix bd copiem");
			copiarBasedeDatos = new InitTaskCopiarBD();
			// From API 11 the task runs on the thread pool executor; on older versions plain
			// execute is used, since that overload does not exist there.
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				copiarBasedeDatos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mainActivity);
			} else {
				copiarBasedeDatos.execute(mainActivity);
			}
		} else if (dbExist) {
			// While the "UpdateSemanaASemana" preference is unset, an existing database is
			// overwritten with the bundled copy. The task's onPostExecute sets the preference after a
			// copy that ended, so later launches skip this branch.
			if (!mainActivity.getAppUtils().getSharedPreferences().getBoolean("UpdateSemanaASemana", false)) {
				Log.i("DB", "DB existeix fem l'update");
				updateApp = true;
				copiarBasedeDatos = new InitTaskCopiarBD();
				if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					copiarBasedeDatos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mainActivity);
				} else {
					copiarBasedeDatos.execute(mainActivity);
				}
				// Returns false even though the file exists, so the caller waits for
				// onCopyDatabaseEnd instead of reading a file that is being replaced.
				return false;
			}
		}
		return dbExist;
	}

	/**
	 * The copy runs off the UI thread. onPostExecute then runs on the UI thread, sets the
	 * preference and calls the listener. doInBackground returns "completo" only when the copy
	 * ended, so a copy that threw IOException leaves the preference unset and is tried again on
	 * the next launch; the listener is still called.
	 */
	protected class InitTaskCopiarBD extends AsyncTask<Context, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Context... contexts) {
			// Any IOException from the asset or the output file turns into the "error" result;
			// other exceptions are not caught here.
			try {
				copyDataBase();
				Log.i("DB", "Base de dades copiada");
			} catch (IOException e) {
				Log.i("DB", "IO exception No existeix bd copiem");
				return "error";
			}
			return "completo";
		}

		@Override
		protected void onPostExecute(String resultat) {

			try {
				// Comparing from the literal side keeps a null result from throwing; any exception
				// while saving the preference is swallowed so the listener call below still runs.
				if ("completo".equals(resultat))
					mainActivity.getAppUtils().getSharedPreferences().edit().putBoolean("UpdateSemanaASemana", true)
							.commit();
			} catch (Exception e) {
			}
			
			// A listener is optional; with none set, the end of the copy is only visible through
			// the preference and isUpdateApp.
			if (mListenerCopyDataBase != null)
				mListenerCopyDataBase.onCopyDatabaseEnd();

		}
	}

	public boolean isUpdateApp() {
		return updateApp;
	}

	public void setUpdateApp(boolean updateApp) {
		this.updateApp = updateApp;
	}

	/**
	 * Checks only that the file exists, not its contents; comprovarBasedeDades checks the contents
	 * afterwards through getSemanas.
	 */
	private boolean checkDataBase() {
		File dbFile = new File(DB_PATH, DB_NAME_OUT);
		boolean check = dbFile.exists();
		if (check)
			return true;
		else
			return false;
	}

	/**
	 * Works the same as openRead; both replace the shared helper and database fields with a fresh
	 * readable handle.
	 */
	public DatabaseNova open() throws SQLException {
		dbHelper = new DataBaseHelperNova(context);
		db = dbHelper.getReadableDatabase();
		return this;
	}

	public DatabaseNova openRead() throws SQLException {
		dbHelper = new DataBaseHelperNova(context);
		db = dbHelper.getReadableDatabase();
		return this;
	}

	public DatabaseNova openWrite() throws SQLException {
		dbHelper = new DataBaseHelperNova(context);
		db = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Requires an earlier open method or getter, because db and dbHelper are null until one of
	 * them has run.
	 */
	public void close() {
		db.close();
		dbHelper.close();
	}

	public boolean isBDInUse() {
		return inUse;
	}

	/**
	 * Creates DB_PATH when it is missing, so the copy also works on a first install where the
	 * databases directory does not exist yet.
	 */
	private void copyDataBase() throws IOException {
		File file = new File(DB_PATH);
		if (!file.exists())
			file.mkdirs();

		// Open your local db as the input stream
		InputStream myInput = context.getAssets().open(DB_NAME);
		String outFileName = DB_PATH + DB_NAME_OUT;
		File copia = new File(outFileName);
		// An existing copy is removed first, so the asset fully replaces it and no stale file is
		// left behind.
		if (copia.exists()) copia.delete();
		
		// Open the empty db as the output stream; both streams are closed on every path
		try (OutputStream myOutput = new FileOutputStream(outFileName)) {
			// transfer bytes from the inputfile to the outputfile
			IOUtils.copy(myInput, myOutput);

			// Flushes before the try-with-resources closes the stream, and the finally block
			// closes the asset stream whether or not the copy threw.
			myOutput.flush();
		} finally {
			myInput.close();
		}

	}

	/************************************************************************/
	/****************************** Getters *********************************/
	/************************************************************************/

	public List<Semana> getSemanas() {
		// Returns null when the query throws a SQLException and a list otherwise, possibly empty;
		// comprovarBasedeDades relies on exactly this difference.
		List<Semana> listSemanas = new ArrayList<Semana>();
		Cursor cursor;
		// Rows come back sorted by week number, so the list index follows the week order of the
		// table.
		String consulta = "SELECT semana,tamano_bebe,peso_bebe,tu_bebe,tu_cuerpo,consejos_salud FROM SemanaASemana ORDER BY semana";
		try {
			dbHelper = new DataBaseHelperNova(context);
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(consulta, new String[] {});
			if (cursor.moveToFirst()) {
				do {
					Semana semana = new Semana();
					semana.setSemana(cursor.getInt(0));
					semana.setTamano(cursor.getString(1));
					semana.setPeso(cursor.getString(2));
					semana.setEstadoBebe(cursor.getString(3));
					semana.setEstadoMadre(cursor.getString(4));
					semana.setConejos(cursor.getString(5));
					Log.d("REVISION 1", semana.toString());
					// Agregar a semanas
					listSemanas.add(semana);
				} while (cursor.moveToNext());
			}

		} catch (SQLException e) {
			Log.i("DB", "getSemanas exception= " + e.getMessage());
			if (db != null) {
				db.close();
			}
			return null;
		}
		// The cursor and database are closed only on the success path; the catch block closes just
		// the database before it returns null.
		if (cursor != null)
			cursor.close();
		if (db != null)
			db.close();
		return listSemanas;
	}
	
	/**
	 * Returns the description column in id order, or null when the query throws.
	 */
	public List<String> getAlimentacionTitulos() {
		List<String> listTitlusAlimentacion = new ArrayList<String>();
		String consulta = "SELECT descripcion FROM TitulosAlimentacionTrimestre ORDER BY id";
		try {
			dbHelper = new DataBaseHelperNova(context);
			db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(consulta, new String[] {});
			if (cursor.moveToFirst()) {
				do {
					listTitlusAlimentacion.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}
			if (cursor != null) cursor.close();
		} catch (SQLException e) {
			if (db != null) db.close();
			return null;
		}
		if (db != null) db.close();
		return listTitlusAlimentacion;
	}
	
	public List<Categoria> getCategoriasParaSeccion(int seccion) {
		List<Categoria> listCategorias = new ArrayList<Categoria>();
		// The section number goes into the SQL text directly; being an int, it can only add digits
		// and a possible minus sign.
		String consulta = "SELECT id,nombre,descripcion,seccion FROM CategoriasEjercicios WHERE seccion="+seccion;
		try {
			dbHelper = new DataBaseHelperNova(context);
			db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(consulta, new String[] {});
			if (cursor.moveToFirst()) {
				do {
					Categoria psi = new Categoria();
					psi.setId(cursor.getInt(0));
					psi.setNombre(cursor.getString(1));
					psi.setDescripcion(cursor.getString(2));
					psi.setSeccion(cursor.getInt(3));
					listCategorias.add(psi);
				} while (cursor.moveToNext());
			}
			if (cursor != null) cursor.close();
		} catch (SQLException e) {
			if (db != null) db.close();
			return null;
		}
		if (db != null) db.close();
		return listCategorias;
	}
	
	public List<Ejercicio> getEjerciciosPorCategoria(int idCategoria) {
		List<Ejercicio> listEjercicios = new ArrayList<Ejercicio>();
		// Rows are not ordered, so the list keeps whatever order SQLite returns for the category
		// filter.
		String consulta = "SELECT id,titulo,beneficios,pasoapaso,frecuencia,categoria,imagenes FROM Ejercicios WHERE categoria="+idCategoria;
		try {
			dbHelper = new DataBaseHelperNova(context);
			db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(consulta, new String[] {});
			if (cursor.moveToFirst()) {
				do {
					Ejercicio psi = new Ejercicio();
					psi.setId(cursor.getInt(0));
					psi.setTitulo(cursor.getString(1));
					psi.setBeneficios(cursor.getString(2));
					psi.setPasoapaso(cursor.getString(3));
					psi.setFrequencia(cursor.getString(4));
					psi.setCategoriaId(cursor.getInt(5));
					// Splits the semicolon-separated image column and turns each piece into a name
					// with a prefix and underscores, so "a-1;b-2" becomes "ejerciciosa_1" and
					// "ejerciciosb_2". A null column throws NullPointerException, which the
					// SQLException handler does not catch.
					String[] imagenes = cursor.getString(6).split(";");
					
					List<String> listaImagenes = new ArrayList<String>();
					for (int i = 0, t = imagenes.length; i < t; i++) {
						listaImagenes.add("ejercicios"+imagenes[i].replace("-", "_"));
					}
					psi.setImagenes(listaImagenes);
					listEjercicios.add(psi);
				} while (cursor.moveToNext());
			}
			if (cursor != null) cursor.close();
		} catch (SQLException e) {
			if (db != null) db.close();
			return null;
		}
		if (db != null) db.close();
		return listEjercicios;
	}
	
	public List<CatPreparativos> getCategoriasPreparativos() {
		List<CatPreparativos> listCatPreparativos = new ArrayList<CatPreparativos>();
		// Returns one CatPreparativos per row in id order, or null on a SQLException.
		String consulta = "SELECT id,nombre FROM CategoriasPreparativos ORDER BY id";
		try {
			dbHelper = new DataBaseHelperNova(context);
			db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(consulta, new String[] {});
			if (cursor.moveToFirst()) {
				do {
					CatPreparativos psi = new CatPreparativos();
					psi.setId(cursor.getInt(0));
					psi.setNombre(cursor.getString(1));
					listCatPreparativos.add(psi);
				} while (cursor.moveToNext());
			}
			if (cursor != null) cursor.close();
		} catch (SQLException e) {
			if (db != null) db.close();
			return null;
		}
		if (db != null) db.close();
		return listCatPreparativos;
	}
	
	/**
	 * Starts from 10 and returns it unchanged when no row matches the age and month or when the
	 * query throws. When several rows match, only the first one counts.
	 */
	public int getSexoBebe(int edad_madre, int mes) {
		int sexo = 10;
		boolean exception = false;
		String consulta = "SELECT sexo FROM TablaChina WHERE edad="+edad_madre+" AND mes="+mes;
		Cursor cursor = null;
		try {
			dbHelper = new DataBaseHelperNova(context);
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(consulta, new String[] {});
			if (cursor.moveToFirst()) {
				sexo = cursor.getInt(0);
			}
		} catch (SQLException e) {
			exception = true;
		}
		// After an exception the cursor is left open, while the database is closed on both paths.
		if (!exception && cursor != null) cursor.close();
		if (db != null) db.close();
		return sexo;
	}
	
	/**
	 * Unlike the getters above, a SQLException returns the list filled so far instead of null, so
	 * callers never get null from the name queries.
	 */
	public List<Nombre> getNombresNino() {
		List<Nombre> listNombres = new ArrayList<Nombre>();
		// Names marked 'mf' match both the boy and the girl query, so they appear in both lists.
		String consulta = "SELECT nombre,origen,significado,santo,genero,posicionRanking FROM Nombres WHERE (genero='m' OR genero='mf') ORDER BY nombre";
		try {
			dbHelper = new DataBaseHelperNova(context);
			db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(consulta, new String[] {});
			if (cursor.moveToFirst()) {
				do {
					Nombre psi = new Nombre();
					psi.setNombre(cursor.getString(0));
					psi.setOrigen(cursor.getString(1));					
					psi.setSignificado(cursor.getString(2));
					psi.setSanto(cursor.getString(3));
					psi.setGenero(cursor.getString(4));
					psi.setPosRanking(cursor.getInt(5));
					
					listNombres.add(psi);
				} while (cursor.moveToNext());
			}
			if (cursor != null) cursor.close();
		} catch (SQLException e) {
			if (db != null) db.close();
			return listNombres;
		}
		if (db != null) db.close();
		return listNombres;
	}
	
	public List<Nombre> getNombresNina() {
		List<Nombre> listNombres = new ArrayList<Nombre>();
		String consulta = "SELECT nombre,origen,significado,santo,genero,posicionRanking FROM Nombres WHERE (genero='f' OR genero='mf') ORDER BY nombre";
		try {
			dbHelper = new DataBaseHelperNova(context);
			db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(consulta, new String[] {});
			if (cursor.moveToFirst()) {
				do {
					Nombre psi = new Nombre();
					psi.setNombre(cursor.getString(0));
					psi.setOrigen(cursor.getString(1));					
					psi.setSignificado(cursor.getString(2));
					psi.setSanto(cursor.getString(3));
					psi.setGenero(cursor.getString(4));
					psi.setPosRanking(cursor.getInt(5));
					
					listNombres.add(psi);
				} while (cursor.moveToNext());
			}
			if (cursor != null) cursor.close();
		} catch (SQLException e) {
			if (db != null) db.close();
			return listNombres;
		}
		if (db != null) db.close();
		return listNombres;
	}
	
	public List<Nombre> getNombresRankingNina() {
		List<Nombre> listNombres = new ArrayList<Nombre>();
		// Restricts to ranked names (ranking=1) and sorts by ranking position instead of
		// alphabetically.
		String consulta = "SELECT nombre,origen,significado,santo,genero,posicionRanking FROM Nombres WHERE ranking=1 AND (genero='f' OR genero='mf') ORDER BY posicionRanking";
		try {
			dbHelper = new DataBaseHelperNova(context);
			db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(consulta, new String[] {});
			if (cursor.moveToFirst()) {
				do {
					Nombre psi = new Nombre();
					psi.setNombre(cursor.getString(0));
					psi.setOrigen(cursor.getString(1));					
					psi.setSignificado(cursor.getString(2));
					psi.setSanto(cursor.getString(3));
					psi.setGenero(cursor.getString(4));
					psi.setPosRanking(cursor.getInt(5));
					
					listNombres.add(psi);
				} while (cursor.moveToNext());
			}
			if (cursor != null) cursor.close();
		} catch (SQLException e) {
			if (db != null) db.close();
			return listNombres;
		}
		if (db != null) db.close();
		return listNombres;
	}
	
	public List<Nombre> getNombresRankingNino() {
		List<Nombre> listNombres = new ArrayList<Nombre>();
		String consulta = "SELECT nombre,origen,significado,santo,genero,posicionRanking FROM Nombres WHERE ranking=1 AND (genero='m' OR genero='mf') ORDER BY posicionRanking";
		try {
			dbHelper = new DataBaseHelperNova(context);
			db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(consulta, new String[] {});
			if (cursor.moveToFirst()) {
				do {
					Nombre psi = new Nombre();
					psi.setNombre(cursor.getString(0));
					psi.setOrigen(cursor.getString(1));					
					psi.setSignificado(cursor.getString(2));
					psi.setSanto(cursor.getString(3));
					psi.setGenero(cursor.getString(4));
					psi.setPosRanking(cursor.getInt(5));
					
					listNombres.add(psi);
				} while (cursor.moveToNext());
			}
			if (cursor != null) cursor.close();
		} catch (SQLException e) {
			if (db != null) db.close();
			return listNombres;
		}
		if (db != null) db.close();
		return listNombres;
	}
	
	/**
	 * Returns ranked names of every gender in one list, sorted by ranking position, so positions
	 * from different genders are interleaved.
	 */
	public List<Nombre> getNombresRanking() {
		List<Nombre> listNombres = new ArrayList<Nombre>();
		String consulta = "SELECT nombre,origen,significado,santo,genero,posicionRanking FROM Nombres WHERE ranking=1 ORDER BY posicionRanking";
		try {
			dbHelper = new DataBaseHelperNova(context);
			db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(consulta, new String[] {});
			if (cursor.moveToFirst()) {
				do {
					Nombre psi = new Nombre();
					psi.setNombre(cursor.getString(0));
					psi.setOrigen(cursor.getString(1));					
					psi.setSignificado(cursor.getString(2));
					psi.setSanto(cursor.getString(3));
					psi.setGenero(cursor.getString(4));
					psi.setPosRanking(cursor.getInt(5));
					
					listNombres.add(psi);
				} while (cursor.moveToNext());
			}
			if (cursor != null) cursor.close();
		} catch (SQLException e) {
			if (db != null) db.close();
			return listNombres;
		}
		if (db != null) db.close();
		return listNombres;
	}

	/**
	 * Callback for the end of InitTaskCopiarBD; it runs on the UI thread whether the copy ended or
	 * failed.
	 */
	public interface onEndCopyDatabaseNova {
		void onCopyDatabaseEnd();
	}

}
