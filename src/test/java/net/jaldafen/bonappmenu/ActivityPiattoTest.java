/*
 * Drives the dish pager of TRATTORIA1 through ordering with the plus and minus buttons, offers
 * shown without a price, and sharing by e-mail, Facebook and Twitter. Each test opens the pager
 * with apriPiatto from ProvaApp, which first loads the menu from ServerRistoranti. It then clicks
 * views and reads back text, started intents, toasts and what the server stored. The Twitter tests
 * share the one server's tweet map, and the server refuses a text already posted, so the first of
 * them clears it. Every step that queues an AsyncTask must be followed by esegui(), or its result
 * is not there yet.
 */
package net.jaldafen.bonappmenu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import net.jaldafen.bonappmenu.entity.DAORistoranti;
import net.jaldafen.bonappmenu.entity.Ristorante;
import net.jaldafen.bonappmenu.provider.ImageLoader;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing saves the photo through ImageDecoder, which draws for real only in NATIVE mode. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityPiattoTest extends ProvaApp {

	/**
	 * Expected text of every share from group 1, dish 0. It is also used as a restaurant name in
	 * the Twitter test: at 39 characters, eight copies give a name of 312.
	 */
	static final String TESTO = "Trattoria da Gino - Tagliatelle al ragù";

	@Test
	public void piuEMenoTengonoIlContoELaListaESalvanoAllaChiusura() throws Exception {
		ActivityController<ActivityPiatto> pager = apriPiatto(1, 0);
		ActivityPiatto piatto = pager.get();
		assertTrue(testi(piatto).contains("Tagliatelle al ragù\nEUR 9.50\nPasta fresca all'uovo.\n"));
		View piu = piatto.findViewById(R.id.btn_plus), meno = piatto.findViewById(R.id.btn_minus);
		TextView ordini = (TextView) piatto.findViewById(R.id.txt_ordini);
		Ristorante ristorante = DAORistoranti.getInstance(app()).getRistorante("TRATTORIA1");

		// Two plus and one minus must leave exactly one order, both on the label and in the
		// restaurant's list.
		piu.performClick();
		piu.performClick();
		meno.performClick();
		assertEquals("1X", ordini.getText());
		assertEquals(1, ristorante.getListaPiatti().size());
		// The first minus brings the count to zero. The second, at zero, must leave the label
		// hidden and the list empty.
		meno.performClick();
		meno.performClick();
		assertEquals(View.INVISIBLE, ordini.getVisibility());
		assertTrue(ristorante.getListaPiatti().isEmpty());

		// The label follows the page shown. Page 1 is another dish with no orders, so the label
		// hides there and reads 1X again back on page 0.
		piu.performClick();
		ViewPager pagine = (ViewPager) piatto.findViewById(R.id.pager_piatto);
		pagine.setCurrentItem(1);
		assertEquals(View.INVISIBLE, ordini.getVisibility());
		pagine.setCurrentItem(0);
		assertEquals("1X", ordini.getText());

		// This walks the whole lifecycle down to destroy, then rereads the list from storage. The
		// single order must therefore have been saved somewhere along the pause, stop and destroy
		// steps.
		pager.pause().stop().start().resume().pause().stop().destroy();
		assertEquals(1, riavvia().getRistorante("TRATTORIA1").getListaPiatti().get(0).ordini);
	}

	@Test
	public void leOfferteNonHannoPrezzo() {
		assertFalse(testi(apriPiatto(0, 0).get()).contains("EUR"));
	}

	/**
	 * Opens the share menu and clicks item voce; the tests use 0 for e-mail, 1 for Facebook and 2
	 * for Twitter. esegui() runs before the click so the dialog is built, and after it so the
	 * chosen share's background work finishes.
	 */
	void condividi(ActivityPiatto piatto, int voce) {
		piatto.optionMenu(null);
		esegui();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(voce);
		esegui();
	}

	@Test
	public void condividePerEmailEFacebook() {
		ActivityPiatto piatto = apriPiatto(1, 0).get();
		condividi(piatto, 0);
		// The started intent carries the actual message in EXTRA_INTENT, as a chooser does.
		Intent email = prossima(piatto).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(TESTO, email.getStringExtra(Intent.EXTRA_TEXT));

		condividi(piatto, 1);
		// The Session stub starts a login for a result. Answering RESULT_OK opens the session, so
		// the WebDialog stub completes with a post_id and the app shows its success toast.
		Intent login = shadowOf(piatto).getNextStartedActivityForResult().intent;
		shadowOf(piatto).receiveResult(login, Activity.RESULT_OK, null);
		assertEquals("Publish send", ShadowToast.getTextOfLatestToast());
	}

	/** Send in the tweet dialog, with its text changed to testo if given, then the login that
	 * the stand-in server allows. */
	void twitta(ActivityPiatto piatto, String testo) throws Exception {
		condividi(piatto, 2);
		if (testo != null)
			((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(
					R.id.editTextPostTwitter)).setText(testo);
		// The positive button starts the OAuth login, whose authorize page the app loads into a
		// WebView inside a dialog.
		clicca(AlertDialog.BUTTON_POSITIVE);
		WebView web = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(
				android.R.id.content)).getChildAt(0);
		// Robolectric's WebView only records the URL, so the test fetches the authorize page
		// itself. Redirects are turned off so the server's 302 can be read rather than followed.
		// Its Location, the app's callback with oauth_token and oauth_verifier, goes to the
		// WebViewClient as if the page had redirected there.
		HttpURLConnection autorizza = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl())
				.openConnection();
		autorizza.setInstanceFollowRedirects(false);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				autorizza.getHeaderField("Location"));
		esegui();
	}

	@Test
	public void senzaLAppTwitterSiAccedeESiPubblica() throws Exception {
		// The server is started once for all tests and refuses a text it already holds, so earlier
		// posts are dropped first.
		server.tweet.clear();
		ActivityPiatto piatto = apriPiatto(1, 0).get();
		twitta(piatto, null);
		assertEquals("Post Inviato", ShadowToast.getTextOfLatestToast());
		// The tweet's photo must be, byte for byte, the file that ImageLoader keeps for this dish.
		assertArrayEquals(Files.readAllBytes(new File(new ImageLoader(app()).getPath(
				"p101_1401000000")).toPath()), server.tweet.get(TESTO));

		// The same text a second time gets the server's duplicate error, and the app must show its
		// own message for it.
		twitta(piatto, null);
		assertEquals("Posting Failed because of duplicate message...",
				ShadowToast.getTextOfLatestToast());

		// A 312-character name makes the text longer than the 280 code points the server accepts,
		// so the server answers 403 and the app shows the plain failure toast.
		DAORistoranti.getInstance(app()).getRistorante("TRATTORIA1").nome = TESTO.repeat(8);
		twitta(piatto, null);
		assertEquals("Posting Failed", ShadowToast.getTextOfLatestToast());

		// Text typed into the dialog replaces the default one and, being new, is accepted.
		twitta(piatto, "Ottime!");
		assertEquals("Post Inviato", ShadowToast.getTextOfLatestToast());
		assertTrue(server.tweet.containsKey("Ottime!"));
	}

	@Test
	public void conLAppTwitterIlTestoVaAllApp() {
		// Registering an activity that answers ACTION_SEND under Twitter's package makes the app
		// send the text to it, with no OAuth login.
		ComponentName twitter = new ComponentName("com.twitter.android",
				"com.twitter.android.PostActivity");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(twitter);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(twitter, new IntentFilter(
				Intent.ACTION_SEND));
		ActivityPiatto piatto = apriPiatto(1, 0).get();
		condividi(piatto, 2);
		Intent tweet = prossima(piatto);
		assertEquals("com.twitter.android.PostActivity", tweet.getComponent().getClassName());
		assertEquals(TESTO, tweet.getStringExtra(Intent.EXTRA_TEXT));
	}
}
