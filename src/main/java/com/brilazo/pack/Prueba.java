/*
 * Mutable record of one visit: eight fields, each with a getter and setter, stored as given
 * without checks. Strings start null except lugar, which starts empty, so getLugar returns ""
 * rather than null until setLugar is called; tipo and tipoAlarma start at 0. Dates and times stay
 * strings, so sorting them as text matches time order only while every value keeps its fixed
 * width.
 */
package com.brilazo.pack;

/**
 * A medical visit (Vella table VisitasMedico): fecha is yyyyMMdd and hora HHmm.
 */
public class Prueba {

	private int id;
	private String nombre;
	private String fecha;
	private String hora;
	private String lugar = "";
	private String descripcion;
	private int tipo;
	private int tipoAlarma;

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
	public String getFecha() {
		return fecha;
	}
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}
	public String getHora() {
		return hora;
	}
	public void setHora(String hora) {
		this.hora = hora;
	}
	public String getLugar() {
		return lugar;
	}
	public void setLugar(String lugar) {
		this.lugar = lugar;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public int getTipo() {
		return tipo;
	}
	public void setTipo(int tipo) {
		this.tipo = tipo;
	}
	public int getTipoAlarma() {
		return tipoAlarma;
	}
	public void setTipoAlarma(int tipoAlarma) {
		this.tipoAlarma = tipoAlarma;
	}
}
