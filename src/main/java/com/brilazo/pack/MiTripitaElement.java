package com.brilazo.pack;

/**
 * One bump photo, stored as JSON (Gson) under "MiTripitaItems". semana and tipoMarco are -1 when
 * no week or frame has been chosen.
 */
public class MiTripitaElement {

	private String recurso;
	private int semana = -1;
	private int tipoMarco = -1;

	public MiTripitaElement() {
	}

	public String getRecurso() {
		return recurso;
	}
	public void setRecurso(String recurso) {
		this.recurso = recurso;
	}
	public int getSemana() {
		return semana;
	}
	public void setSemana(int semana) {
		this.semana = semana;
	}
	public int getTipoMarco() {
		return tipoMarco;
	}
	public void setTipoMarco(int tipoMarco) {
		this.tipoMarco = tipoMarco;
	}
}
