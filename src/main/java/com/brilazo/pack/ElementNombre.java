package com.brilazo.pack;

/**
 * A row of the names list: the name plus its expanded and favourite flags. Compared by identity.
 */
public class ElementNombre {

	private Nombre nombre;
	private boolean visible = false;
	private boolean favorito = false;

	public Nombre getNombre() {
		return nombre;
	}
	public void setNombre(Nombre nombre) {
		this.nombre = nombre;
	}
	public boolean isVisible() {
		return visible;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	public boolean isFavorito() {
		return favorito;
	}
	public void setFavorito(boolean favorito) {
		this.favorito = favorito;
	}
}
