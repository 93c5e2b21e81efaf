/*
 * Plain holder for one user's profile: eleven private fields, each with a getter and setter except
 * checkComercial, which has only a setter. Setters store what they get, null included, with no
 * check or conversion, so formats and lengths are up to callers. The no-argument constructor
 * leaves every string null and every flag false.
 */
package com.brilazo.pack;

/**
 * User profile, stored as JSON (Gson) under the preference "Perfil". Dates are yyyyMMdd.
 */
public class Perfil {

	private String nombre;
	private String apellido;
	private String email;
	private String password;
	/**
	 * Kept as yyyyMMdd here, while AccesoTest shows the account service answering the same day as
	 * yyyy-MM-dd, so code moving it to or from the service must convert.
	 */
	private String fechaParto;
	private String fechaPeriodo;
	private String pais;
	private String recurso;
	private boolean invitada;
	private boolean pregenerated;
	private boolean checkComercial;

	public Perfil() {
	}

	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getApellido() {
		return apellido;
	}
	public void setApellido(String apellido) {
		this.apellido = apellido;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getFechaParto() {
		return fechaParto;
	}
	public void setFechaParto(String fechaParto) {
		this.fechaParto = fechaParto;
	}
	public String getFechaPeriodo() {
		return fechaPeriodo;
	}
	public void setFechaPeriodo(String fechaPeriodo) {
		this.fechaPeriodo = fechaPeriodo;
	}
	public String getPais() {
		return pais;
	}
	public void setPais(String pais) {
		this.pais = pais;
	}
	public String getRecurso() {
		return recurso;
	}
	public void setRecurso(String recurso) {
		this.recurso = recurso;
	}
	public boolean isInvitada() {
		return invitada;
	}
	public void setInvitada(boolean invitada) {
		this.invitada = invitada;
	}
	public boolean isPregenerated() {
		return pregenerated;
	}
	public void setPregenerated(boolean pregenerated) {
		this.pregenerated = pregenerated;
	}
	public void setCheckComercial(boolean checkComercial) {
		this.checkComercial = checkComercial;
	}
}
