/*
 * Pairs a tip's title with its HTML body; both are set only by the constructor and read back
 * through the two getters.
 */
package com.brilazo.pack;

/**
 * A first-days tip; descripcion is HTML.
 */
public class PrimerosConsejos {

	private String titulo;
	private String descripcion;

	public PrimerosConsejos(String titulo, String descripcion) {
		this.titulo = titulo;
		this.descripcion = descripcion;
	}

	public String getTitulo() {
		return titulo;
	}
	public String getDescripcion() {
		return descripcion;
	}
}
