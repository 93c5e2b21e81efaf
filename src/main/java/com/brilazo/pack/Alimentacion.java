/*
 * A value holder filled once by its constructor; there are no setters, so an entry's trimester,
 * title and HTML text keep the values first given.
 */
package com.brilazo.pack;

/**
 * A nutrition entry of a trimester (1 to 3); descripcion is HTML.
 */
public class Alimentacion {

	private int id;
	private int trimestre;
	private String titulo;
	private String descripcion;

	public Alimentacion(int id, int trimestre, String titulo, String descripcion) {
		this.id = id;
		this.trimestre = trimestre;
		this.titulo = titulo;
		this.descripcion = descripcion;
	}

	public int getTrimestre() {
		return trimestre;
	}
	public String getTitulo() {
		return titulo;
	}
	public String getDescripcion() {
		return descripcion;
	}
}
