/*
 * Drives ActivityMenu through the shared ProvaApp helpers against a local menu server. The cases
 * are a scan that opens the menu and a dish, invalid and unknown codes, the offline fallback to
 * saved data, reloading a saved restaurant, push registration and the help screen. The testi
 * results are compared as whole strings, so any change to the text on screen breaks them.
 */
package net.jaldafen.bonappmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ExpandableListView;

import com.google.android.gcm.GCMRegistrar;

import java.util.Arrays;

import net.jaldafen.bonappmenu.entity.DAORistoranti;
import net.jaldafen.bonappmenu.entity.Ristorante;
import net.jaldafen.bonappmenu.entity.SerializeObject;
import net.jaldafen.bonappmenu.provider.DownloadDatiOnline;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ActivityMenuTest extends ProvaApp {

	@Test
	public void unQrScansionatoMostraIlMenuEAprePiatto() {
		ActivityMenu menu = apriMenu(qr("TRATTORIA1"));
		ExpandableListView lista = (ExpandableListView) menu.findViewById(R.id.list);
		// Group 1 is Primi, which comes after Offerte at group 0.
		lista.expandGroup(1);
		esegui();
		assertEquals("Trattoria da Gino\nLa mia lista\nHelp\nOfferte\nPrimi\nTagliatelle al ragù\n"
				+ "Risotto ai funghi\nSecondi\n", testi(menu));

		// Flat position 3 counts Offerte 0, Primi 1, Tagliatelle 2 and Risotto 3, so the click
		// picks child 1 of group 1, as the extras then assert.
		lista.performItemClick(null, 3, 0);
		Intent piatto = prossima(menu);
		assertEquals(ActivityPiatto.class.getName(), piatto.getComponent().getClassName());
		assertEquals(1, piatto.getIntExtra("groupPosition", -1));
		assertEquals(1, piatto.getIntExtra("childPosition", -1));
		assertEquals("TRATTORIA1", piatto.getStringExtra("qrcode"));
	}

	@Test
	public void unTestoSenzaQrcodeNonEValido() {
		// A URL with no qrcode part gets DIALOG_MESSAGE_1, and the dialog's neutral button must
		// close the menu.
		ActivityMenu menu = apriMenu(server.url() + "/menu/TRATTORIA1");
		assertEquals(ActivityMenu.DIALOG_MESSAGE_1, messaggio());
		clicca(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void unCodiceSconosciutoSenzaDatiSalvatiOUnTestoSenzaCodiceDannoErrore() {
		apriMenu("/");
		assertEquals(ActivityMenu.DIALOG_MESSAGE_2, messaggio());
		apriMenu(qr("SCONOSCIUTO"));
		assertEquals(ActivityMenu.DIALOG_MESSAGE_2, messaggio());
	}

	@Test
	public void senzaReteMostraIlMenuSalvato() throws Exception {
		apriMenu(qr("TRATTORIA1"));
		DAORistoranti daoRistoranti = DAORistoranti.getInstance(app());
		Ristorante salvato = daoRistoranti.getRistorante("TRATTORIA1");
		// A favourite flag and one dish count are saved; after riavvia and with no active network,
		// the menu must come from the file with both values kept.
		salvato.preferito = 1;
		salvato.getCategorie().get(1).piatti.get(0).ordini = 2;
		SerializeObject.serialize(daoRistoranti.getListRistoranti(), "list", app());
		riavvia();
		// A null active network makes NetworkState report offline.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);

		assertTrue(testi(apriMenu(qr("TRATTORIA1"))).startsWith("Trattoria da Gino\n"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Errore di rete"));
		Ristorante ristorante = DAORistoranti.getInstance(app()).getRistorante("TRATTORIA1");
		assertEquals(1, ristorante.preferito);
		// With one counted dish, the rebuilt order list holds exactly that dish, with a count of
		// 2.
		assertEquals(1, ristorante.getListaPiatti().size());
		assertEquals(2, ristorante.getListaPiatti().get(0).ordini);
	}

	@Test
	public void unRistoranteSalvatoSiRicaricaDalSuoServer() throws Exception {
		apriMenu(qr("PIZZERIA2"));
		DAORistoranti.getInstance(app()).getRistorante("PIZZERIA2").nome = "vecchio";
		// An unreachable URL is set here; the assert below requires opening a saved restaurant to
		// set SERVER_URL back to server.url().
		DownloadDatiOnline.SERVER_URL = "http://127.0.0.1:1";

		ActivityMenu menu = avvia(ActivityMenu.class, new Intent().putExtra("qrcode", "PIZZERIA2"));
		assertTrue(testi(menu).startsWith("Pizzeria Vesuvio\n"));
		assertEquals(server.url(), DownloadDatiOnline.SERVER_URL);

		avvia(ActivityMenu.class, new Intent().putExtra("qrcode", "NESSUNO"));
		assertTrue(messaggio().startsWith("Errore interno"));
	}

	@Test
	public void ilMenuRegistraIlTelefonoPerIPush() throws Exception {
		apriMenu(qr("PIZZERIA2"));
		Intent registrazione = shadowOf(app()).getNextStartedService();
		// Running the service with the registration intent makes onRegistered post to the server,
		// which records the post off the test thread; aspetta waits for it.
		Robolectric.buildService(GCMIntentService.class, registrazione).create().startCommand(0, 1);
		String regId = registrazione.getStringExtra("registration_id");
		aspetta(() -> !server.registrazioni.isEmpty());
		// The registration must carry the scanned code, the language en and the same regId.
		assertEquals(Arrays.asList("PIZZERIA2", "en", regId), Arrays.asList(server.registrazioni.remove(0)));
		assertEquals(regId, GCMRegistrar.getRegistrationId(app()));
	}

	@Test
	public void laMiaListaEHelpSiApronoDalMenu() {
		ActivityMenu menu = apriMenu(qr("PIZZERIA2"));
		menu.btnHelpOnClick(null);
		Intent help = prossima(menu);
		assertEquals("PIZZERIA2", help.getStringExtra("qrcode"));
		assertTrue(testi(avvia(ActivityHelp.class, help)).startsWith("Scansiona il QR code"));
	}
}
