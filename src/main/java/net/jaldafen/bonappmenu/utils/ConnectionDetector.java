/*
 * Wraps NetworkState with the context given at construction, so callers can check connectivity
 * without passing a context.
 */
package net.jaldafen.bonappmenu.utils;

import android.content.Context;

import net.jaldafen.bonappmenu.provider.NetworkState;

public class ConnectionDetector {

	private Context context;

	public ConnectionDetector(Context context) {
		this.context = context;
	}

	public boolean isConnectingToInternet() {
		return NetworkState.getInstance(context).isOnline(context);
	}
}
