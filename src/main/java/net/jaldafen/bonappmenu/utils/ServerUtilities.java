/*
 * Posts the qrcode, language and registration id as a URL-encoded form to SERVER_URL/register. The
 * response code is only logged and every exception is caught, so a failed registration shows up
 * only in the log.
 */
package net.jaldafen.bonappmenu.utils;

import android.content.Context;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import net.jaldafen.bonappmenu.provider.DownloadDatiOnline;

/**
 * Sends the push registration to the restaurant's server.
 */
public final class ServerUtilities {

	public static void register(Context context, String qrcode, String language, String regId) {
		try {
			// Each value is encoded separately, so a code such as "A&B" cannot spill into another
			// field.
			String body = "qrcode=" + URLEncoder.encode(qrcode, "UTF-8") + "&lang="
					+ URLEncoder.encode(language, "UTF-8") + "&regId="
					+ URLEncoder.encode(regId, "UTF-8");
			HttpURLConnection conn = (HttpURLConnection) new URL(DownloadDatiOnline.SERVER_URL
					+ "/register").openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Reading the response code completes the exchange with the server.
			Log.i("ServerUtilities", "Registrazione: " + conn.getResponseCode());
		} catch (Exception e) {
			Log.e("ServerUtilities", "Registrazione fallita: " + e.getMessage());
		}
	}
}
