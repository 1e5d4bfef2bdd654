/*
 * Launches the app and prints what its screens show instead of asserting anything.
 */
package net.jaldafen.bonappmenu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Not a test (the default run leaves it out): starts the app as Android does and prints what the
 * home screen shows; with -Dqr=TEXT, answers the scanner with that text as the camera would and
 * prints the menu that follows, with every category opened.
 */
public class Avvio extends ProvaApp {

	@Test
	public void avviaLApp() {
		ActivityStart start = avvia(ActivityStart.class, null);
		System.out.println("== ActivityStart\n" + testi(start));
		String qr = System.getProperty("qr");
		if (qr == null)
			return;

		start.onScan(null);
		shadowOf(start).receiveResult(shadowOf(start).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", qr));
		ActivityMenu menu = avvia(ActivityMenu.class, prossima(start));
		ExpandableListView lista = (ExpandableListView) menu.findViewById(R.id.list);
		// The adapter is checked on every round so the loop stops quietly when the menu has set
		// none.
		for (int i = 0; lista.getExpandableListAdapter() != null
				&& i < lista.getExpandableListAdapter().getGroupCount(); i++)
			lista.expandGroup(i);
		// Runs whatever the expansion queued on the looper or in AsyncTasks before the texts are
		// read.
		esegui();
		System.out.println("== ActivityMenu\n" + testi(menu));
		// An alert the menu left open, such as an error, is printed as well; isShowing skips one
		// already dismissed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("== Dialog\n" + shadowOf(dialog).getMessage());
	}
}
