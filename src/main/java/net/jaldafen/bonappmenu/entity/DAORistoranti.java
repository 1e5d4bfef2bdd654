/*
 * The saved map is read from the file on the first getListRistoranti call and then kept in memory;
 * later calls never read the file again. A change lasts only if it is made to this map and the map
 * is then serialized.
 */
package net.jaldafen.bonappmenu.entity;

import android.content.Context;
import android.util.Log;

import java.io.ObjectInputStream;
import java.util.LinkedHashMap;

/**
 * The saved restaurants by qrcode, one instance for the process, read from the file "list" that
 * SerializeObject writes.
 */
public class DAORistoranti {

	private static DAORistoranti instance;

	private Context context;
	/**
	 * LinkedHashMap keeps restaurants in the order they were added, which is the order iteration
	 * returns.
	 */
	private LinkedHashMap<String, Ristorante> listRistoranti;

	private DAORistoranti(Context context) {
		// The application context is kept so that the process-wide instance never holds an
		// activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized DAORistoranti getInstance(Context context) {
		if (instance == null)
			instance = new DAORistoranti(context);
		return instance;
	}

	@SuppressWarnings("unchecked")
	public synchronized LinkedHashMap<String, Ristorante> getListRistoranti() {
		if (listRistoranti == null) {
			try {
				ObjectInputStream in = new ObjectInputStream(context.openFileInput("list"));
				listRistoranti = (LinkedHashMap<String, Ristorante>) in.readObject();
				in.close();
			} catch (Exception e) {
				// nessuna lista salvata
				Log.i("DAORistoranti", "Lista vuota: " + e.getMessage());
				// Any read failure, including no file yet, gives an empty map rather than null.
				listRistoranti = new LinkedHashMap<String, Ristorante>();
			}
		}
		return listRistoranti;
	}

	public Ristorante getRistorante(String qrcode) {
		return getListRistoranti().get(qrcode);
	}
}
