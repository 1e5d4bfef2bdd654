/*
 * Checks the start screen. It creates the bonAppmenu folder on external storage, passes a scan
 * result on to ActivityMenu and reports a cancelled scan. It opens the saved restaurants on a
 * touch and warns when no SD card is mounted.
 */
package net.jaldafen.bonappmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ActivityStartTest extends ProvaApp {

	@Test
	public void loScanApreIlMenuEIlTestoApreIMieiRistoranti() {
		ActivityStart start = avvia(ActivityStart.class, null);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "bonAppmenu").isDirectory());

		start.onScan(null);
		// receiveResult hands the answer to the activity as the scanner's result would arrive. The
		// activity must start ActivityMenu with the scanned text as scanResult and fromScan set.
		Intent scanner = shadowOf(start).getNextStartedActivityForResult().intent;
		assertEquals("net.jaldafen.bonappmenu.zxing.client.android.SCAN", scanner.getAction());
		shadowOf(start).receiveResult(scanner, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", qr("PIZZERIA2")));
		Intent menu = prossima(start);
		assertEquals(ActivityMenu.class.getName(), menu.getComponent().getClassName());
		assertEquals(qr("PIZZERIA2"), menu.getStringExtra("scanResult"));
		assertTrue(menu.getBooleanExtra("fromScan", false));

		start.onScan(null);
		// The same captured scanner intent is answered again, this time cancelled and with no
		// data.
		shadowOf(start).receiveResult(scanner, Activity.RESULT_CANCELED, null);
		assertEquals("Scan annullato", ShadowToast.getTextOfLatestToast());

		// Only an ACTION_DOWN is sent, so the label must react on the press, with no ACTION_UP or
		// click.
		start.findViewById(R.id.txtMieiRistoranti).dispatchTouchEvent(MotionEvent.obtain(
				SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(ActivityMieiRistoranti.class.getName(), prossima(start).getComponent()
				.getClassName());
	}

	@Test
	public void senzaSdLoDice() {
		// prepara() mounts the card before every test, so this test unmounts it before building
		// the activity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Robolectric.buildActivity(ActivityStart.class).setup();
		assertEquals("SD non trovata", ShadowToast.getTextOfLatestToast());
	}
}
