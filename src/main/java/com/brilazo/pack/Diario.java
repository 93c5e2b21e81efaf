package com.brilazo.pack;

/**
 * A diary entry (Vella table Diario); fecha is yyyyMMddHHmmss and urlimagen "buit" means no photo.
 */
public class Diario {

	private int id;
	private String texto;
	private String fecha;
	private String urlimagen = "buit";

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTexto() {
		return texto;
	}
	public void setTexto(String texto) {
		this.texto = texto;
	}
	public String getFecha() {
		return fecha;
	}
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}
	public String getUrlimagen() {
		return urlimagen;
	}
	public void setUrlimagen(String urlimagen) {
		this.urlimagen = urlimagen;
	}
}
