/*
 * Checks the restaurant page after apriMenu has loaded the restaurant into DAORistoranti. It
 * covers the downloaded details and photo, the favourite star surviving a restart, and the call,
 * map and booking intents. It also covers a restaurant without a phone number and a code that was
 * never loaded.
 */
package net.jaldafen.bonappmenu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import net.jaldafen.bonappmenu.provider.ImageLoader;

import org.junit.Test;

public class ActivityRistoranteTest extends ProvaApp {

	@Test
	public void mostraIlRistoranteLaFotoEIPreferitiEApreChiamataMappaEPrenotazione()
			throws Exception {
		ActivityMenu menu = apriMenu(qr("TRATTORIA1"));
		menu.findViewById(R.id.text_nome_ristorante).performClick();
		ActivityRistorante pagina = avvia(ActivityRistorante.class, prossima(menu));
		assertTrue(testi(pagina).startsWith(
				"Trattoria da Gino\nVia Roma 12\nCucina emiliana dal 1962.\nChiama\n"));
		// The saved photo must match the struttura_1.png that the server sends from its data
		// folder, byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/dati/struttura_1.png").toPath()),
				Files.readAllBytes(new File(new ImageLoader(app()).getPath("s1_1401000000")).toPath()));
		assertEquals(40, ((BitmapDrawable) ((ImageView) pagina.findViewById(R.id.image_ristorante))
				.getDrawable()).getBitmap().getWidth());

		// The star must switch to R.drawable.star. After riavvia() reloads the list from storage,
		// preferito must be 1, so the change was saved, not only shown.
		pagina.findViewById(R.id.btn_star).performClick();
		esegui();
		assertEquals(R.drawable.star, immagine(pagina.findViewById(R.id.btn_star)));
		assertEquals(1, riavvia().getRistorante("TRATTORIA1").preferito);

		pagina.findViewById(R.id.btn_chiama).performClick();
		assertEquals("tel:051234567", prossima(pagina).getDataString());
		pagina.findViewById(R.id.btn_mappa).performClick();
		assertEquals("http://maps.google.com/maps?daddr=Via Roma 12,40121,Bologna",
				prossima(pagina).getDataString());
		pagina.findViewById(R.id.btn_prenota).performClick();
		// The booking e-mail sits inside the started intent's EXTRA_INTENT, as with a chooser.
		Intent email = prossima(pagina).getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "info@trattoria.example" },
				email.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void senzaNumeroNonSiChiama() {
		// PIZZERIA2's menu is loaded first so the page can find the restaurant. The call button is
		// expected GONE for it, not just disabled.
		apriMenu(qr("PIZZERIA2"));
		ActivityRistorante pagina = avvia(ActivityRistorante.class, new Intent().putExtra("qrcode",
				"PIZZERIA2"));
		assertEquals(View.GONE, pagina.findViewById(R.id.btn_chiama).getVisibility());
	}

	@Test
	public void unCodiceCheNonEInListaNonChiudeLaPagina() {
		// SCONOSCIUTO was never loaded. The page must still open with an empty name and survive a
		// tap on the star instead of closing.
		ActivityRistorante pagina = avvia(ActivityRistorante.class, new Intent().putExtra("qrcode",
				"SCONOSCIUTO"));
		pagina.findViewById(R.id.btn_star).performClick();
		esegui();
		assertEquals("", ((TextView) pagina.findViewById(R.id.text_nome_ristorante)).getText()
				.toString());
	}
}
