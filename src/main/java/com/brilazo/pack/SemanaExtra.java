package com.brilazo.pack;

/**
 * Hands (posicion 0), feet (1) or size (2) card of a displayed week, with its drawable and the
 * fb_* drawable used for sharing.
 */
public class SemanaExtra {

	private int semana;
	private int posicion;
	private String texto;
	private int imagen;
	private int imagenFb;

	public SemanaExtra(int semana, int posicion, String texto, int imagen, int imagenFb) {
		this.semana = semana;
		this.posicion = posicion;
		this.texto = texto;
		this.imagen = imagen;
		this.imagenFb = imagenFb;
	}

	public int getSemana() {
		return semana;
	}
	public int getPosicion() {
		return posicion;
	}
	public String getTexto() {
		return texto;
	}
	public int getImagen() {
		return imagen;
	}
	public int getImagenFb() {
		return imagenFb;
	}
}
