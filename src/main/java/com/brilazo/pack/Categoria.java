/*
 * A mutable holder that starts empty and is filled field by field through its setters; each field
 * stays 0 or null until its setter runs.
 */
package com.brilazo.pack;

/**
 * An exercise category (Nova table CategoriasEjercicios).
 */
public class Categoria {

	private int id;
	private String nombre;
	private String descripcion;
	private int seccion;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public void setSeccion(int seccion) {
		this.seccion = seccion;
	}
}
