/*
 * Presses btn_plus twice on the dish opened by apriPiatto(1, 1) and checks the order list that
 * results. It then checks that No on the confirmation keeps the list and that Si empties it and
 * resets the saved count.
 */
package net.jaldafen.bonappmenu;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class ActivityMiaListaTest extends ProvaApp {

	@Test
	public void mostraIPiattiContatiESvuotareChiedePrima() throws Exception {
		ActivityController<ActivityPiatto> pager = apriPiatto(1, 1);
		pager.get().findViewById(R.id.btn_plus).performClick();
		pager.get().findViewById(R.id.btn_plus).performClick();
		// The dish screen is taken through stop and destroy before the list opens, so the counts
		// it changed are in place when ActivityMiaLista reads them.
		pager.pause().stop().destroy();

		ActivityMiaLista lista = avvia(ActivityMiaLista.class, new Intent().putExtra("qrcode",
				"TRATTORIA1"));
		assertEquals("2X Risotto ai funghi\nSvuota la lista\n", testi(lista));
		lista.svuotaOnClick(null);
		esegui();
		clicca(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("2X Risotto ai funghi\nSvuota la lista\n", testi(lista));

		lista.svuotaOnClick(null);
		esegui();
		clicca(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Svuota la lista\n", testi(lista));
		// The reload through riavvia shows that the zero count reached the file, not only memory.
		assertEquals(0, riavvia().getRistorante("TRATTORIA1").getCategorie().get(1).piatti.get(1).ordini);
	}
}
