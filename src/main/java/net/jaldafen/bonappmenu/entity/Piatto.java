/*
 * Holds one dish of a category, with every text value kept as a string. Ristorante.getListaPiatti
 * reads ordini to rebuild the order list.
 */
package net.jaldafen.bonappmenu.entity;

import java.io.Serializable;

/**
 * A dish; ordini is how many of it the diner has put in the order list.
 */
public class Piatto implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id, catId, descrizione, foto, foto_size, foto_tm, nome, prezzo;
	public Categoria categoria;
	/**
	 * Zero means the dish is not ordered; svuota sets it back to zero.
	 */
	public int ordini;

	public Piatto(String id, String catId, String descrizione, String foto, String foto_size,
			String foto_tm, String nome, String prezzo, Categoria categoria) {
		this.id = id;
		this.catId = catId;
		this.descrizione = descrizione;
		this.foto = foto;
		this.foto_size = foto_size;
		this.foto_tm = foto_tm;
		this.nome = nome;
		this.prezzo = prezzo;
		this.categoria = categoria;
	}
}
