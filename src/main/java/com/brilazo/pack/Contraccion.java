/*
 * Holds the start and end of one contraction as mutable Date references; both are null until their
 * setters are called.
 */
package com.brilazo.pack;

import java.util.Date;

/**
 * One timed contraction.
 */
public class Contraccion {

	private Date fechaInicio;
	private Date fechaFin;

	public Date getFechaInicio() {
		return fechaInicio;
	}
	public void setFechaInicio(Date fechaInicio) {
		this.fechaInicio = fechaInicio;
	}
	public Date getFechaFin() {
		return fechaFin;
	}
	public void setFechaFin(Date fechaFin) {
		this.fechaFin = fechaFin;
	}
}
