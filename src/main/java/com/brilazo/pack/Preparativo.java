package com.brilazo.pack;

/**
 * A checklist item (Vella table ListaPreparativos); ss marks an item that is not suggested.
 */
public class Preparativo {

	private int id;
	private String nombre;
	private boolean checked;
	private int categoria;
	private boolean ss;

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
	public boolean getChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public void setCategoria(int categoria) {
		this.categoria = categoria;
	}
	public boolean getSS() {
		return ss;
	}
	public void setSS(boolean ss) {
		this.ss = ss;
	}
}
