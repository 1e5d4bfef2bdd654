package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's feed dialog, which can't be had here: shown on an open session
 * it completes with a new post_id, otherwise with FacebookOperationCanceledException.
 */
public class WebDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private Session session;
	private OnCompleteListener listener;

	private WebDialog(Session session, OnCompleteListener listener) {
		this.session = session;
		this.listener = listener;
	}

	/**
	 * Shows nothing and calls the listener at once; the SDK's dialog opens a web page and calls it
	 * when the user finishes.
	 */
	public void show() {
		if (session != null && session.isOpened()) {
			Bundle values = new Bundle();
			values.putString("post_id", UUID.randomUUID().toString());
			listener.onComplete(values, null);
		} else {
			listener.onComplete(null, new FacebookOperationCanceledException("Sessione chiusa"));
		}
	}

	public static class FeedDialogBuilder {

		private Session session;
		private OnCompleteListener listener;

		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			this.session = session;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(session, listener);
		}
	}
}
