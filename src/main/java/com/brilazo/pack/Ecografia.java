/*
 * A mutable holder for an ultrasound entry, filled through setters. The media kind is kept as
 * three independent booleans, so nothing here stops several from being true or all from being
 * false. urlArchivo holds the file as an Android Uri rather than a string.
 */
package com.brilazo.pack;

import android.net.Uri;

/**
 * An ultrasound entry (Vella table Ecografias); fecha is yyyyMMddHHmmss, urlArchivo may be null.
 */
public class Ecografia {

	private int id;
	private String texto;
	private String fecha;
	private Uri urlArchivo;
	private String titulo;
	/**
	 * All three media flags default to false until a setter runs.
	 */
	private boolean foto;
	private boolean video;
	private boolean audio;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTexto() {
		return texto;
	}
	public void setTexto(String texto) {
		this.texto = texto;
	}
	public String getFecha() {
		return fecha;
	}
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}
	public Uri getUrlArchivo() {
		return urlArchivo;
	}
	public void setUrlArchivo(Uri urlArchivo) {
		this.urlArchivo = urlArchivo;
	}
	public String getTitulo() {
		return titulo;
	}
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
	public boolean isFoto() {
		return foto;
	}
	public void setFoto(boolean foto) {
		this.foto = foto;
	}
	public boolean isVideo() {
		return video;
	}
	public void setVideo(boolean video) {
		this.video = video;
	}
	public boolean isAudio() {
		return audio;
	}
	public void setAudio(boolean audio) {
		this.audio = audio;
	}
}
