package com.facebook;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's sign-in, which can't be had here: openActiveSession starts a
 * login for a result, and the result handed to onActivityResult opens the session (RESULT_OK) or
 * closes it.
 */
public class Session {

	public static final int LOGIN_REQUEST_CODE = 100;

	private static Session activeSession;

	private boolean opened, closed;

	public static Session getActiveSession() {
		return activeSession;
	}

	/** callback: the SDK's status callback, which the app leaves null. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			Object callback) {
		activeSession = new Session();
		if (allowLoginUI)
			activity.startActivityForResult(new Intent("com.facebook.LOGIN"), LOGIN_REQUEST_CODE);
		return activeSession;
	}

	/**
	 * Here onActivityResult ignores requestCode and returns true; the SDK's returns false unless
	 * it matches its pending login.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode,
			Intent data) {
		opened = resultCode == Activity.RESULT_OK;
		closed = !opened;
		return true;
	}

	public boolean isOpened() {
		return opened;
	}

	public boolean isClosed() {
		return closed;
	}
}
