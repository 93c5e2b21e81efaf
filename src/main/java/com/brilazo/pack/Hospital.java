/*
 * A mutable holder for one hospital's name, address and coordinates, all filled through setters.
 */
package com.brilazo.pack;

/**
 * A hospital (Vella table Hospitales).
 */
public class Hospital {

	private int id;
	private String nombre;
	private String direccion;
	/**
	 * Both coordinates default to 0.0 until set, and 0.0 is a valid point, so an unset hospital
	 * cannot be told apart by its coordinates alone.
	 */
	private double latitude;
	private double longitude;

	public void setId(int id) {
		this.id = id;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getDireccion() {
		return direccion;
	}
	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
