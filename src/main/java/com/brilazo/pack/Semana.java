/*
 * Holds one week's fields, mostly write-only: only estadoBebe has a getter, and toString shows
 * semana, tamano and peso.
 */
package com.brilazo.pack;

/**
 * One week of the Nova table SemanaASemana.
 */
public class Semana {

	private int semana;
	private String tamano;
	private String peso;
	private String estadoBebe;
	private String estadoMadre;
	private String conejos;

	public void setSemana(int semana) {
		this.semana = semana;
	}
	public void setTamano(String tamano) {
		this.tamano = tamano;
	}
	public void setPeso(String peso) {
		this.peso = peso;
	}
	public String getEstadoBebe() {
		return estadoBebe;
	}
	public void setEstadoBebe(String estadoBebe) {
		this.estadoBebe = estadoBebe;
	}
	public void setEstadoMadre(String estadoMadre) {
		this.estadoMadre = estadoMadre;
	}
	public void setConejos(String conejos) {
		this.conejos = conejos;
	}

	/**
	 * Unset strings print as null: a week with only setSemana(12) called gives "Semana 12
	 * tamano=null peso=null".
	 */
	@Override
	public String toString() {
		return "Semana " + semana + " tamano=" + tamano + " peso=" + peso;
	}
}
