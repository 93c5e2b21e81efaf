/*
 * A mutable holder for a category's id and display name, filled through setters; until set, the id
 * is 0 and the name is null.
 */
package com.brilazo.pack;

/**
 * A checklist category (Nova table CategoriasPreparativos).
 */
public class CatPreparativos {

	private int id;
	private String nombre;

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
}
