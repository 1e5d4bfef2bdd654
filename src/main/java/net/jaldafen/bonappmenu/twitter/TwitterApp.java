/*
 * Signs in with OAuth in steps that must run in order. authorize fetches a request token off the
 * main thread, and showLoginDialog opens that token's authorization page. The redirect to
 * CALLBACK_URL hands the verifier to getAccessToken, which trades it, together with the same
 * request token, for an access token. Both outcomes reach the listener on the main thread, so
 * setListener has to come before authorize.
 */
package net.jaldafen.bonappmenu.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Posts to Twitter through twitter4j: authorize() signs in with OAuth in a WebView dialog and
 * keeps the access token; updateStatus posts a text with the dish's photo.
 */
public class TwitterApp {

	public static final String CALLBACK_URL = "bonappmenu://twitter";

	public interface TwDialogListener {
		void onComplete(String value);

		void onError(String value);
	}

	private Activity activity;
	private File imageFile;
	private Twitter mTwitter;
	/**
	 * Kept between authorize and getAccessToken, because the verifier is only valid with the
	 * request token that produced it.
	 */
	private RequestToken mRequestToken;
	private AccessToken mAccessToken;
	/**
	 * Must be set before authorize; every result and error is reported through it.
	 */
	private TwDialogListener mListener;

	public TwitterApp(Activity activity, String consumerKey, String consumerSecret,
			File imageFile) {
		this.activity = activity;
		this.imageFile = imageFile;
		mTwitter = new TwitterFactory().getInstance();
		mTwitter.setOAuthConsumer(consumerKey, consumerSecret);
	}

	public void setListener(TwDialogListener listener) {
		mListener = listener;
	}

	public void resetAccessToken() {
		mAccessToken = null;
		// Also clears the token on the client, so hasAccessToken and the client stay in agreement.
		mTwitter.setOAuthAccessToken(null);
	}

	public boolean hasAccessToken() {
		return mAccessToken != null;
	}

	public void updateStatus(String status) throws Exception {
		StatusUpdate update = new StatusUpdate(status);
		// With no image file, or a file that does not exist, only the text is posted.
		if (imageFile != null && imageFile.exists())
			update.media(imageFile);
		mTwitter.updateStatus(update);
	}

	public void authorize() {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				try {
					mRequestToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);
					return mRequestToken.getAuthorizationURL();
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(String url) {
				if (url == null)
					mListener.onError("Richiesta di accesso fallita");
				else
					showLoginDialog(url);
			}
		}.execute();
	}

	/** Twitter's authorization page; its redirect to CALLBACK_URL carries the verifier. */
	private void showLoginDialog(String url) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(activity);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every other URL, such as the sign-in pages themselves, loads normally in the
				// WebView.
				if (!url.startsWith(CALLBACK_URL))
					return false;
				dialog.dismiss();
				getAccessToken(Uri.parse(url).getQueryParameter("oauth_verifier"));
				return true;
			}
		});
		webView.loadUrl(url);
		dialog.setContentView(webView);
		dialog.show();
	}

	private void getAccessToken(final String verifier) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				try {
					mAccessToken = mTwitter.getOAuthAccessToken(mRequestToken, verifier);
					// Null signals success; any other return value is the text passed to onError.
					return null;
				} catch (Exception e) {
					return "Accesso fallito: " + e.getMessage();
				}
			}

			@Override
			protected void onPostExecute(String errore) {
				if (errore == null)
					mListener.onComplete(mAccessToken.getScreenName());
				else
					mListener.onError(errore);
			}
		}.execute();
	}
}
