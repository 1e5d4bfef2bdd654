/*
 * Holds a restaurant's details, its categories and the diner's order list, and is stored and saved
 * inside DAORistoranti's map. The order list is cached in listaPiatti. A null list is rebuilt from
 * the dish counts, so the counts are the lasting record and the list only reflects them.
 */
package net.jaldafen.bonappmenu.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A restaurant of the saved list, with its categories and the diner's order list.
 */
public class Ristorante implements Serializable {

	private static final long serialVersionUID = 1L;

	public String nome, descrizione, foto, foto_size, foto_tm, id, indirizzo, lang, qr, valuta;
	public String cap, citta, tel1, tel2, lat, lng, flgOrdini, emailOrdini, email;
	public String offerteCatId;
	public String serverUrl;
	/**
	 * Set to false when a push message names this restaurant.
	 */
	public boolean flgSeen;
	public int preferito;
	/**
	 * The field is public, so callers can bypass the lazy rebuild; a list set here is not checked
	 * against the counts.
	 */
	public ArrayList<Piatto> listaPiatti;

	private ArrayList<Categoria> categorie = new ArrayList<Categoria>();

	public Ristorante(String nome, String descrizione, String foto, String foto_size,
			String foto_tm, String id, String indirizzo, String lang, String qr,
			String valuta, int preferito) {
		this.nome = nome;
		this.descrizione = descrizione;
		this.foto = foto;
		this.foto_size = foto_size;
		this.foto_tm = foto_tm;
		this.id = id;
		this.indirizzo = indirizzo;
		this.lang = lang;
		this.qr = qr;
		this.valuta = valuta;
		this.preferito = preferito;
	}

	/**
	 * The live list is returned, not a copy, so callers add categories to it directly.
	 */
	public ArrayList<Categoria> getCategorie() {
		return categorie;
	}

	/**
	 * The order list. Where it is null it is made again from the dishes whose ordini is above
	 * zero, in menu order.
	 */
	public ArrayList<Piatto> getListaPiatti() {
		if (listaPiatti == null) {
			listaPiatti = new ArrayList<Piatto>();
			for (Categoria categoria : categorie)
				for (Piatto piatto : categoria.piatti)
					if (piatto.ordini > 0)
						listaPiatti.add(piatto);
		}
		return listaPiatti;
	}

	public void setListaPiatti(ArrayList<Piatto> listaPiatti) {
		this.listaPiatti = listaPiatti;
	}
}
