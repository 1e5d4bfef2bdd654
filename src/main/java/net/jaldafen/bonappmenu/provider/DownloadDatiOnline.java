/*
 * Fetches a menu as JSON with one GET to SERVER_URL/load/api/menu/<code>?lang=<language> and reads
 * the whole body before parsing it. Timeouts, HTTP errors and malformed JSON all end as null.
 */
package net.jaldafen.bonappmenu.provider;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Downloads a restaurant's menu from the restaurant's server, SERVER_URL.
 */
public class DownloadDatiOnline {

	/**
	 * This field is public and mutable, and ServerUtilities also builds its register URL from it,
	 * so changing it moves both calls.
	 */
	public static String SERVER_URL = "http://menu-server.example";

	/**
	 * The menu of the restaurant with this qrcode in this language, or null where the server
	 * can't be reached or does not know the code.
	 */
	public static JSONObject SendRequest(String qrcode, String language) {
		try {
			// Only the code is URL-encoded; the language is added as given. The code "AB 1" with
			// "en" gives a path ending in /menu/AB+1?lang=en.
			HttpURLConnection conn = (HttpURLConnection) new URL(SERVER_URL + "/load/api/menu/"
					+ URLEncoder.encode(qrcode, "UTF-8") + "?lang=" + language).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;

			InputStream in = conn.getInputStream();
			ByteArrayOutputStream dati = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				dati.write(buffer, 0, n);
			in.close();
			// The body is decoded as UTF-8 whatever charset the response declares.
			return new JSONObject(dati.toString("UTF-8"));
		} catch (Exception e) {
			Log.e("DownloadDatiOnline", "Download fallito: " + e.getMessage());
			return null;
		}
	}
}
