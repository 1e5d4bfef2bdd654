/*
 * Sets up and drives the Robolectric tests. @Before starts ServerRistoranti once per JVM, mounts
 * external storage, sends every AsyncTask to a paused executor and drops the DAORistoranti
 * singleton. The helpers open activities as the app would, always followed by esegui(), and read
 * back intents, dialogs, images and on-screen text. AsyncTasks run only inside esegui(), so a test
 * must call it, directly or through avvia, apriPiatto or clicca, before checking any result of
 * background work.
 */
package net.jaldafen.bonappmenu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import net.jaldafen.bonappmenu.entity.DAORistoranti;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.ServerRistoranti;

/**
 * What the tests share: the stand-in server of stubs/ (started once, with twitter4j pointed at
 * it), a phone with a mounted SD card, no saved restaurant, and AsyncTasks that esegui() runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ProvaApp {

	/**
	 * Static, so the one server, with its recorded tweets and registrations, outlives each test.
	 * Port 0 lets the system choose a free port.
	 */
	static ServerRistoranti server;

	/**
	 * A new executor for each test instance. overrideExecutor gives it every AsyncTask, which then
	 * waits until runAll().
	 */
	PausedExecutorService executor = new PausedExecutorService();

	/**
	 * synchronized so two callers cannot both start a server. The properties point twitter4j's
	 * REST and OAuth calls at this server and must be set before the app builds its Twitter
	 * client.
	 */
	static synchronized ServerRistoranti server() throws Exception {
		if (server == null) {
			server = new ServerRistoranti(0, new File("stubs/server/dati"));
			System.setProperty("twitter4j.restBaseURL", server.url() + "/1.1/");
			System.setProperty("twitter4j.oauth.requestTokenURL", server.url() + "/oauth/request_token");
			System.setProperty("twitter4j.oauth.authorizationURL", server.url() + "/oauth/authorize");
			System.setProperty("twitter4j.oauth.accessTokenURL", server.url() + "/oauth/access_token");
		}
		return server;
	}

	@Before
	public void prepara() throws Exception {
		server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowPausedAsyncTask.overrideExecutor(executor);
		// Nulls the DAORistoranti singleton, so no restaurant held in memory by a previous test
		// leaks in.
		riavvia();
	}

	/** Runs the AsyncTasks and the main looper until neither has work left. */
	void esegui() {
		// idle() runs posted main-thread work, which may start AsyncTasks. runAll() runs those and
		// returns how many ran, and their results can post new looper work. The loop therefore
		// repeats until a pass runs no task.
		do
			shadowOf(Looper.getMainLooper()).idle();
		while (executor.runAll() > 0);
	}

	/** Waits at most five seconds for what another thread does. */
	static void aspetta(BooleanSupplier fatto) throws InterruptedException {
		// Checks up to 100 times, 50 ms apart. On timeout it returns without error and leaves the
		// failure to the caller's assertion.
		for (int i = 0; i < 100 && !fatto.getAsBoolean(); i++)
			Thread.sleep(50);
	}

	/**
	 * Builds the QR text a restaurant's code would hold; qr("TRATTORIA1") is the server URL
	 * followed by /load/qrcode/TRATTORIA1.
	 */
	String qr(String qrcode) {
		return server.url() + "/load/qrcode/" + qrcode;
	}

	<T extends Activity> T avvia(Class<T> classe, Intent intent) {
		// setup() takes the activity through create, start, post-create and resume and makes it
		// visible; esegui() then runs the tasks that started.
		T activity = Robolectric.buildActivity(classe, intent).setup().get();
		esegui();
		return activity;
	}

	/** The menu of a scanned QR code, as ActivityStart opens it. */
	ActivityMenu apriMenu(String testoQr) {
		return avvia(ActivityMenu.class, new Intent().putExtra("fromScan", true).putExtra(
				"scanResult", testoQr));
	}

	/** The dish pager of TRATTORIA1, as the menu opens it. */
	ActivityController<ActivityPiatto> apriPiatto(int gruppo, int piatto) {
		// The menu is opened first so TRATTORIA1 is downloaded and kept by DAORistoranti, where
		// the pager finds it by qrcode. The controller is returned so a test can drive the
		// lifecycle.
		apriMenu(qr("TRATTORIA1"));
		ActivityController<ActivityPiatto> pager = Robolectric.buildActivity(ActivityPiatto.class,
				new Intent().putExtra("qrcode", "TRATTORIA1").putExtra("groupPosition", gruppo)
						.putExtra("childPosition", piatto)).setup();
		esegui();
		return pager;
	}

	/** As after the app starts again: the saved list is read anew. */
	static DAORistoranti riavvia() throws Exception {
		// The private static field instance is cleared by reflection, so the next getInstance
		// builds a new object.
		Field instance = DAORistoranti.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		return DAORistoranti.getInstance(app());
	}

	/** The resource that an ImageView shows. */
	static int immagine(View view) {
		// Gives the resource id the drawable was loaded from. It only means something for
		// drawables built from a resource.
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static Intent prossima(Activity activity) {
		// Robolectric removes the intent it returns, so each call gives the next started activity,
		// or null when none is left.
		return shadowOf(activity).getNextStartedActivity();
	}

	void clicca(int bottone) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(bottone).performClick();
		esegui();
	}

	static String messaggio() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Every text that a view shows, one a line. */
	static String testi(View view) {
		// Views that are INVISIBLE or GONE are skipped with all their children. Buttons are
		// TextViews, so their labels count too. For example, a visible layout holding TextViews A
		// and B gives "A\nB\n".
		if (view.getVisibility() != View.VISIBLE)
			return "";
		String testi = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				testi += testi(((ViewGroup) view).getChildAt(i));
		return testi;
	}

	static String testi(Activity activity) {
		// Starting from the decor view takes in everything in the activity's window, not only the
		// content layout.
		return testi(activity.getWindow().getDecorView());
	}
}
