/*
 * A mutable row model in which the header flag decides the row's role. Both checked and open start
 * false, so new rows begin unchecked and closed.
 */
package com.brilazo.pack;

/**
 * A checklist row: a category header (with its open state) or an item.
 */
public class ElementPreparativo {

	private boolean header;
	private boolean checked = false;
	private String titulo;
	private int categoria;
	/**
	 * This stays null until setPreparativo is called.
	 */
	private Preparativo preparativo;
	private boolean open = false;

	public boolean isHeader() {
		return header;
	}
	public void setHeader(boolean header) {
		this.header = header;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public String getTitulo() {
		return titulo;
	}
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
	public int getCategoria() {
		return categoria;
	}
	public void setCategoria(int categoria) {
		this.categoria = categoria;
	}
	public Preparativo getPreparativo() {
		return preparativo;
	}
	public void setPreparativo(Preparativo preparativo) {
		this.preparativo = preparativo;
	}
	public boolean isOpen() {
		return open;
	}
	public void setOpen(boolean open) {
		this.open = open;
	}
}
