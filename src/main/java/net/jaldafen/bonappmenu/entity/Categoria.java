/*
 * Holds one menu category and its dishes in menu order; because the restaurant reference is
 * serialized with it, saving a restaurant also saves its categories and dishes.
 */
package net.jaldafen.bonappmenu.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A category of a restaurant's menu; offerta marks the offers category.
 */
public class Categoria implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id, nome, strId;
	public Ristorante ristorante;
	public boolean offerta;
	public ArrayList<Piatto> piatti = new ArrayList<Piatto>();

	public Categoria(String id, String nome, String strId, Ristorante ristorante) {
		this.id = id;
		this.nome = nome;
		this.strId = strId;
		this.ristorante = ristorante;
	}
}
