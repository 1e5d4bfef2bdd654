/*
 * Writes one object with Java serialization to a private app file, replacing its old content.
 * Failures are only logged, so callers cannot tell that a save failed.
 */
package net.jaldafen.bonappmenu.entity;

import android.content.Context;
import android.util.Log;

import java.io.ObjectOutputStream;

/**
 * Saves an object to the app's private file of the given name.
 */
public class SerializeObject {

	public static synchronized void serialize(Object object, String name, Context context) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name,
					Context.MODE_PRIVATE));
			out.writeObject(object);
			out.close();
		} catch (Exception e) {
			Log.e("SerializeObject", "Salvataggio fallito: " + e.getMessage());
		}
	}
}
