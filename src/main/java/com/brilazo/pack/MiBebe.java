/*
 * Carries one baby's details in public fields and writes them to a Parcel field by field. The
 * Parcel constructor must read them back in exactly the same order. The boolean travels as an int,
 * 1 or 0.
 */
package com.brilazo.pack;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One baby of the birth announcement; kept in the saved state as a Parcelable. bmFoto may be null.
 */
public class MiBebe implements Parcelable {

	public String nombre;
	public String fecha;
	public String hora;
	public String peso;
	public String tamano;
	public boolean nino;
	public Bitmap bmFoto;

	public MiBebe(String nombre, String fecha, String hora, String peso, String tamano, boolean nino, Bitmap bmFoto) {
		this.nombre = nombre;
		this.fecha = fecha;
		this.hora = hora;
		this.peso = peso;
		this.tamano = tamano;
		this.nino = nino;
		this.bmFoto = bmFoto;
	}

	protected MiBebe(Parcel in) {
		nombre = in.readString();
		fecha = in.readString();
		hora = in.readString();
		peso = in.readString();
		tamano = in.readString();
		nino = in.readInt() != 0;
		// Bitmap is itself Parcelable, so a null photo is written and read back as null. A large
		// photo makes the saved state larger.
		bmFoto = in.readParcelable(Bitmap.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(nombre);
		out.writeString(fecha);
		out.writeString(hora);
		out.writeString(peso);
		out.writeString(tamano);
		out.writeInt(nino ? 1 : 0);
		out.writeParcelable(bmFoto, flags);
	}

	/**
	 * Android finds this field by the name CREATOR and uses it to rebuild single objects and
	 * arrays from a Parcel.
	 */
	public static final Parcelable.Creator<MiBebe> CREATOR = new Parcelable.Creator<MiBebe>() {
		public MiBebe createFromParcel(Parcel in) {
			return new MiBebe(in);
		}

		public MiBebe[] newArray(int size) {
			return new MiBebe[size];
		}
	};
}
