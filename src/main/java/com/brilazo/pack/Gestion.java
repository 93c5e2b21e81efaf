/*
 * A mutable holder for one legal to-do: id, title and description, plus a checked flag that starts
 * false. The flag is read through getChecked rather than an is-prefixed getter.
 */
package com.brilazo.pack;

/**
 * A legal to-do item (Vella table GestionesLegales).
 */
public class Gestion {

	private int id;
	private String titulo;
	private String descripcion;
	private boolean checked;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitulo() {
		return titulo;
	}
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public boolean getChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
