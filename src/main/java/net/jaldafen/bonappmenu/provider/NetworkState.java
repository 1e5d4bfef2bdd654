/*
 * Asks ConnectivityManager for the active network on every call; the single instance holds no
 * state, and getInstance does not use its context.
 */
package net.jaldafen.bonappmenu.provider;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the phone has a connected network.
 */
public class NetworkState {

	private static NetworkState instance;

	public static synchronized NetworkState getInstance(Context context) {
		if (instance == null)
			instance = new NetworkState();
		return instance;
	}

	public boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network comes back as null, which counts as offline.
		return info != null && info.isConnected();
	}
}
