/*
 * Holds one scheduled alarm's fields and lets it pass between Android components as a Parcelable.
 * writeToParcel and readFromParcel must handle the fields in the same order, and CREATOR rebuilds
 * instances through the Parcel constructor.
 */
package com.brilazo.alarmashero;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Alarma implements Parcelable {

	int id;
	String titulo = "";
	String texto =  "";
	Date fecha;
	boolean tipo = false;
	int previoAlarma = 1;

	public Alarma() {

	}

	public Alarma(Parcel in) {
		readFromParcel(in);
	}

	public boolean getTipo() {
		return tipo;
	}
	public void setTipo(boolean tipo) {
		this.tipo = tipo;
	}
	public int getTiempoPrevio() {
		return previoAlarma;
	}
	public void setTiempoPrevio(int tiempo) {
		this.previoAlarma = tiempo;
	}
	public String getTitulo() {
		return titulo;
	}
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
	public String getTexto() {
		return texto;
	}
	public void setTexto(String texto) {
		this.texto = texto;
	}
	public Date getFecha() {
		return fecha;
	}
	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(texto);
		out.writeString(titulo);
		out.writeInt(id);
		out.writeInt(previoAlarma);
		out.writeInt(tipo?1:0);
		// A null fecha is written as -1 and read back as null, so a Date at exactly -1 ms would
		// also come back as null.
		out.writeLong(fecha != null ? fecha.getTime() : -1);
	}

	/**
	 * Reads fields in the exact order writeToParcel wrote them: texto, titulo, id, previoAlarma,
	 * tipo as 0 or 1, then the time in milliseconds. Changing the order on only one side scrambles
	 * the fields.
	 */
	private void readFromParcel(Parcel in) {
		texto = in.readString();
		titulo = in.readString();
		id = in.readInt();
		previoAlarma = in.readInt();
		tipo = in.readInt() != 0 ? true: false;
		long tmpDate = in.readLong();
		fecha = tmpDate == -1 ? null : new Date(tmpDate);
	}

	public static final Parcelable.Creator<Alarma> CREATOR = new Parcelable.Creator<Alarma>() {
		public Alarma createFromParcel(Parcel in) {
			return new Alarma(in);
		}

		public Alarma[] newArray(int size) {
			return new Alarma[size];
		}
	};
}
