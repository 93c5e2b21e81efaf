/*
 * A value holder set once by its constructor and given no setters, so its id, title and HTML
 * description keep their first values.
 */
package com.brilazo.pack;

/**
 * A birth tip; descripcion is HTML.
 */
public class Consejo {

	private int id;
	private String titulo;
	private String descripcion;

	public Consejo(int id, String titulo, String descripcion) {
		this.id = id;
		this.titulo = titulo;
		this.descripcion = descripcion;
	}

	public int getId() {
		return id;
	}
	public String getTitulo() {
		return titulo;
	}
	public String getDescripcion() {
		return descripcion;
	}
}
