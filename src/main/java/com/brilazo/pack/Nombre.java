package com.brilazo.pack;

/**
 * A baby name (Nova table Nombres or Vella table NombresFavoritos). Two names are equal when the
 * name text is, so favourites from one database match the lists of the other.
 */
public class Nombre {

	private String nombre;
	private String origen;
	private String significado;
	private String santo;
	private String genero;
	private int posRanking;

	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getOrigen() {
		return origen;
	}
	public void setOrigen(String origen) {
		this.origen = origen;
	}
	public String getSignificado() {
		return significado;
	}
	public void setSignificado(String significado) {
		this.significado = significado;
	}
	public String getSanto() {
		return santo;
	}
	public void setSanto(String santo) {
		this.santo = santo;
	}
	public String getGenero() {
		return genero;
	}
	public void setGenero(String genero) {
		this.genero = genero;
	}
	public int getPosRanking() {
		return posRanking;
	}
	public void setPosRanking(int posRanking) {
		this.posRanking = posRanking;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Nombre)) return false;
		String other = ((Nombre) o).nombre;
		return nombre == null ? other == null : nombre.equals(other);
	}

	@Override
	public int hashCode() {
		return nombre == null ? 0 : nombre.hashCode();
	}
}
