/*
 * A mutable holder for one exercise, filled through setters. setImagenes stores the caller's list
 * reference, so later changes the caller makes to that list also show through getImagenes.
 */
package com.brilazo.pack;

import java.util.List;

/**
 * An exercise (Nova table Ejercicios); imagenes holds drawable names such as "ejercicios_3_2".
 */
public class Ejercicio {

	private int id;
	private String titulo;
	private String beneficios;
	private String pasoapaso;
	private String frequencia;
	private int categoriaId;
	/**
	 * This list is null until setImagenes is called, so code that walks it must first check for
	 * that.
	 */
	private List<String> imagenes;

	public void setId(int id) {
		this.id = id;
	}
	public String getTitulo() {
		return titulo;
	}
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
	public String getBeneficios() {
		return beneficios;
	}
	public void setBeneficios(String beneficios) {
		this.beneficios = beneficios;
	}
	public String getPasoapaso() {
		return pasoapaso;
	}
	public void setPasoapaso(String pasoapaso) {
		this.pasoapaso = pasoapaso;
	}
	public String getFrequencia() {
		return frequencia;
	}
	public void setFrequencia(String frequencia) {
		this.frequencia = frequencia;
	}
	public void setCategoriaId(int categoriaId) {
		this.categoriaId = categoriaId;
	}
	public List<String> getImagenes() {
		return imagenes;
	}
	public void setImagenes(List<String> imagenes) {
		this.imagenes = imagenes;
	}
}
