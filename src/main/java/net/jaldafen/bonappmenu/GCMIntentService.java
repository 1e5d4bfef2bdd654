/*
 * Registration reuses ActivityMenu's static qrcode and language, so it reports whichever
 * restaurant the menu last stored there. A message changes state only when its qrcode is already
 * saved. The cleared flag is then written to the file "list" before the AZ broadcast, so it
 * outlasts a restart.
 */
package net.jaldafen.bonappmenu;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

import net.jaldafen.bonappmenu.entity.DAORistoranti;
import net.jaldafen.bonappmenu.entity.Ristorante;
import net.jaldafen.bonappmenu.entity.SerializeObject;
import net.jaldafen.bonappmenu.utils.ServerUtilities;

/**
 * Push service: sends a new registration to the restaurant's server, and marks the offers of the
 * restaurant that a message names as not seen.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		ServerUtilities.register(context, ActivityMenu.qrcode, ActivityMenu.language,
				registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		DAORistoranti daoRistoranti = DAORistoranti.getInstance(context);
		Ristorante ristorante = daoRistoranti.getRistorante(intent.getStringExtra("qrcode"));
		// Unknown codes are dropped: nothing is saved and nothing is broadcast.
		if (ristorante != null) {
			ristorante.flgSeen = false;
			SerializeObject.serialize(daoRistoranti.getListRistoranti(), "list", context);
			context.sendBroadcast(new Intent("net.jaldafen.bonappmenu.AZ"));
		}
	}
}
