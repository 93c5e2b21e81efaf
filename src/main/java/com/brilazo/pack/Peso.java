package com.brilazo.pack;

/**
 * The weight of one pregnancy week, stored as JSON (Gson) under "PesoItems"; peso 0 means no entry.
 */
public class Peso {

	private int peso;
	private int semana;

	public Peso() {
	}

	public int getPeso() {
		return peso;
	}
	public void setPeso(int peso) {
		this.peso = peso;
	}
	public int getSemana() {
		return semana;
	}
	public void setSemana(int semana) {
		this.semana = semana;
	}
}
