/*
 * Each test starts with TRATTORIA1 and PIZZERIA2 saved, the first marked favourite, and
 * ActivityMieiRistoranti open. The tests check the rows and their stars, opening a menu from a
 * row, deleting after a long press and a confirmation, and a push that redraws the list. After the
 * push, the pushed restaurant's name must be red and the row's second text must read "2".
 */
package net.jaldafen.bonappmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import net.jaldafen.bonappmenu.entity.DAORistoranti;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ActivityMieiRistorantiTest extends ProvaApp {

	ActivityMieiRistoranti miei;
	ListView lista;

	@Before
	public void salvaDueRistoranti() {
		apriMenu(qr("TRATTORIA1"));
		apriMenu(qr("PIZZERIA2"));
		// This is changed in memory only; the star assertion relies on the activity reading the
		// same DAORistoranti map.
		DAORistoranti.getInstance(app()).getRistorante("TRATTORIA1").preferito = 1;
		miei = avvia(ActivityMieiRistoranti.class, null);
		lista = (ListView) miei.findViewById(R.id.list);
	}

	View riga(int posizione) {
		// A fresh row is built from the adapter, so these checks do not depend on what is laid out
		// on screen.
		return lista.getAdapter().getView(posizione, null, lista);
	}

	@Test
	public void mostraIRistorantiConLaStellaEAprendoneUnoApreIlMenu() {
		assertEquals(2, lista.getCount());
		assertEquals("Trattoria da Gino", ((TextView) riga(0).findViewById(R.id.name)).getText());
		assertEquals(R.drawable.star, immagine(riga(0).findViewById(R.id.star_row)));
		assertEquals(R.drawable.star_empty, immagine(riga(1).findViewById(R.id.star_row)));

		// Position 1 is PIZZERIA2, because restaurants appear in the order they were saved.
		lista.performItemClick(riga(1), 1, 1);
		assertEquals("PIZZERIA2", prossima(miei).getStringExtra("qrcode"));
	}

	@Test
	public void eliminareTogliePerSempre() throws Exception {
		lista.getOnItemLongClickListener().onItemLongClick(lista, riga(0), 0, 0);
		esegui();
		assertEquals("Trattoria da Gino", messaggio());
		clicca(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, lista.getCount());
		// riavvia reloads from the file, so a null result proves the deletion was saved.
		assertNull(riavvia().getRistorante("TRATTORIA1"));
	}

	@Test
	public void unPushRidisegnaLaListaConLeOfferteNonViste() throws Exception {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("qrcode",
				"TRATTORIA1");
		// The intent carries the RECEIVE action, which GCM's base service routes to onMessage.
		Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
		aspetta(() -> !shadowOf(app()).getBroadcastIntents().isEmpty());
		assertEquals("net.jaldafen.bonappmenu.AZ", shadowOf(app()).getBroadcastIntents().get(0)
				.getAction());
		// The rows below are read from the laid-out list after esegui, so they show what the
		// redraw actually put on screen.
		esegui();
		TextView nome = (TextView) lista.getChildAt(0).findViewById(R.id.name);
		assertEquals(Color.RED, nome.getCurrentTextColor());
		assertEquals("2", ((TextView) ((ViewGroup) nome.getParent()).getChildAt(1)).getText());
		assertNotEquals(Color.RED, ((TextView) lista.getChildAt(1).findViewById(R.id.name))
				.getCurrentTextColor());
	}
}
