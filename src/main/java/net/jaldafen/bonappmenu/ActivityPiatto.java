/*
 * Shows the dishes of one restaurant menu category as swipeable pages, lets the user change how
 * many of the current dish are ordered, and shares the current dish by email, Facebook or Twitter.
 * onCreate finds the restaurant by the intent's qrcode and the category by groupPosition, then
 * hands that category's dish list to a pager adapter that builds one fragment per dish, and keeps
 * an order-count badge in step with the visible page. Static fields such as context, imgLoader,
 * description and screenshotUri are shared with the static nested fragment and dialogs. Each share
 * path first calls paramsToShare to fill them from the current dish. Order changes set a flag so
 * that onDestroy writes the restaurant list back to storage.
 */
package net.jaldafen.bonappmenu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import net.jaldafen.bonappmenu.entity.Categoria;
import net.jaldafen.bonappmenu.entity.DAORistoranti;
import net.jaldafen.bonappmenu.entity.Piatto;
import net.jaldafen.bonappmenu.entity.Ristorante;
import net.jaldafen.bonappmenu.entity.SerializeObject;
import net.jaldafen.bonappmenu.provider.DownloadDatiOnline;
import net.jaldafen.bonappmenu.provider.ImageLoader;
import net.jaldafen.bonappmenu.twitter.TwitterApp;
import net.jaldafen.bonappmenu.widgets.AutoFitTextView;

public class ActivityPiatto extends FragmentActivity {

	/**
	 * Says which Twitter flow a message belongs to, so postAsToast can pick the right text.
	 */
	private enum FROM {
		TWITTER_POST, TWITTER_LOGIN
	}

	/**
	 * Outcome codes passed to postAsToast; only some pairs with a FROM value have text there.
	 */
	private enum MESSAGE {
		SUCCESS, DUPLICATE, FAILED, CANCELLED, SENDING
	}

	/**
	 * One pager page. It builds its view only from its arguments Bundle and from the static
	 * context and imgLoader, which onCreate sets.
	 */
	public static class PiattoFragment extends Fragment {
		public static final String PIA_NOME = "pia_nome";

		public static final String PIA_PREZZO = "pia_prezzo";
		public static final String PIA_DES = "pia_des";
		public static final String PIA_ID = "pia_id";
		public static final String PIA_FOTO_TM = "pia_foto_tm";
		public static final String PIA_NUM_ORDINI = "pia_num_ordini";
		public static final String PIA_OFFERTA = "pia_offerta";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View rootView = inflater.inflate(R.layout.fragment_piatto,
					container, false);

			Bundle args = getArguments();

			((TextView) rootView.findViewById(R.id.pia_nome)).setText(args
					.getString(PIA_NOME));
			AutoFitTextView txtPrezzo = new AutoFitTextView(context);
			// The adapter stores "1" for offer categories and "0" otherwise. Only for "0" is the
			// layout's price view found, given a 13 to 21 size range and the price text; for "1"
			// no price text is ever set into the layout.
			if (args.getString(PIA_OFFERTA).equalsIgnoreCase("0")) {
				txtPrezzo = ((AutoFitTextView) rootView
						.findViewById(R.id.pia_prezzo));
				txtPrezzo.setMinTextSize(13);
				txtPrezzo.setMaxTextSize(21);
				txtPrezzo.setText(args.getString(PIA_PREZZO));
				txtPrezzo.setVisibility(View.VISIBLE);
			} else {
				txtPrezzo.setVisibility(View.INVISIBLE);
			}
			((TextView) rootView.findViewById(R.id.pia_des)).setText(args
					.getString(PIA_DES));

			ImageView image = (ImageView) rootView.findViewById(R.id.pia_img);

			// The photo URL is SERVER_URL plus the dish path plus the id. For id 42 it ends in
			// "/load/api/download/piatto/42". paramsToShare builds the same URL for Facebook.
			String image_url = DownloadDatiOnline.SERVER_URL
					+ "/load/api/download/piatto/"
					+ args.getString(PIA_ID);

			imgLoader.DisplayImage(image_url, R.drawable.foto, image,
					args.getString(PIA_FOTO_TM));

			return rootView;
		}
	}

	/**
	 * Builds the fragments on demand from the dish list. Every page gets the same title, the
	 * category name.
	 */
	public class PiattoPagerAdapter extends FragmentStatePagerAdapter {
		ArrayList<Piatto> piatti;
		Categoria categoria;

		public PiattoPagerAdapter(FragmentManager fm,
				ArrayList<Piatto> piatti, Categoria categoria) {
			super(fm);
			this.piatti = piatti;
			this.categoria = categoria;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new PiattoFragment();
			Bundle args = new Bundle();
			Piatto piatto = piatti.get(position);
			args.putString(PiattoFragment.PIA_NOME, piatto.nome);
			args.putString(PiattoFragment.PIA_DES, piatto.descrizione);
			// Bundle values are strings, so the numeric id is turned into text with an
			// empty-string concatenation.
			args.putString(PiattoFragment.PIA_ID, "" + piatto.id);
			args.putString(
					PiattoFragment.PIA_PREZZO,
					categoria.ristorante.valuta + " " + piatto.prezzo);
			args.putString(PiattoFragment.PIA_FOTO_TM, piatto.foto_tm);
			args.putInt(PiattoFragment.PIA_NUM_ORDINI, piatto.ordini);
			// This reads the activity's cat, which onCreate also passes in as categoria, so both
			// refer to the same category.
			if (cat.offerta)
				args.putString(PiattoFragment.PIA_OFFERTA, "1");
			else
				args.putString(PiattoFragment.PIA_OFFERTA, "0");

			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {

			return piatti.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return categoria.nome;
		}
	}

	/**
	 * Static so the static nested classes can reach them without an activity reference. Each new
	 * ActivityPiatto overwrites them.
	 */
	static Context context;
	private static String base_link;
	static String description;
	static Uri screenshotUri;
	static ImageLoader imgLoader;

	private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	PiattoPagerAdapter mPiattoPagerAdapter;
	ViewPager mViewPager;
	TextView nOrdini;
	TextView titolo;

	ArrayList<Piatto> piatti;

	Categoria cat;

	int groupPosition;
	int childPosition;
	Ristorante ristorante;

	/**
	 * Set by addRemovePiattoFromList. onDestroy serializes only when it is true.
	 */
	boolean change;

	ImageButton btn_minus;
	ImageButton btn_plus;

	String qrcode;

	Activity activity;

	TwitterApp mTwitter;
	File imageFile;
	String urlPhoto;
	String subject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, so it comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_piatto);

		Intent intent = getIntent();

		// The default of -1 is not a valid index. This intent must carry groupPosition and qrcode,
		// or the get call below fails.
		groupPosition = intent.getIntExtra("groupPosition", -1);
		childPosition = intent.getIntExtra("childPosition", -1);
		qrcode = intent.getStringExtra("qrcode");

		base_link = getString(R.string.url_bonappmenu);
		activity = this;

		ristorante = DAORistoranti.getInstance(getApplicationContext())
				.getRistorante(qrcode);

		cat = ristorante.getCategorie().get(groupPosition);
		piatti = cat.piatti;
		mPiattoPagerAdapter = new PiattoPagerAdapter(getSupportFragmentManager(),
				this.piatti, this.cat);
		nOrdini = (TextView) findViewById(R.id.txt_ordini);

		mViewPager = (ViewPager) findViewById(R.id.pager_piatto);
		mViewPager.setAdapter(mPiattoPagerAdapter);

		// Opens on the dish the caller chose. This happens before the listener is set, so the
		// badge for this first page is set by hand at the end of onCreate.
		mViewPager.setCurrentItem(childPosition);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// The badge shows the count with an X suffix, for example "2X", and is hidden when
				// the count is zero.
				Piatto p = ActivityPiatto.this.piatti.get(position);
				int ordini = p.ordini;

				if (ordini > 0) {

					nOrdini.setText(ordini + "X");
					nOrdini.setVisibility(View.VISIBLE);
				} else {

					nOrdini.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});

		btn_minus = (ImageButton) findViewById(R.id.btn_minus);
		btn_plus = (ImageButton) findViewById(R.id.btn_plus);

		imgLoader = new ImageLoader(getApplicationContext());
		titolo = (TextView)findViewById(R.id.text_nome_categoria);
		titolo.setText(cat.nome);
		
		context = this;
		// Sets the badge for the page chosen by setCurrentItem, because onPageSelected is not
		// fired for it.
		Piatto pia = piatti.get(mViewPager.getCurrentItem());
		if (pia.ordini == 0) {
			nOrdini.setVisibility(View.INVISIBLE);
		} else {
			nOrdini.setVisibility(View.VISIBLE);
			nOrdini.setText(pia.ordini + "X");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (change) {
			SerializeObject.serialize(DAORistoranti.getInstance(
					getApplicationContext()).getListRistoranti(), "list",
					getApplicationContext());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	/**
	 * Click handler shared by both buttons, told apart by comparing v with the stored views. The
	 * restaurant order list holds a dish while its count is above zero. It is added on the step
	 * from 0 to 1 and removed on the step from 1 to 0. For example, a count of 1 followed by a
	 * minus gives 0: the dish is removed and the badge is hidden.
	 */
	public void addRemovePiattoFromList(View v) {

		int pos = mViewPager.getCurrentItem();
		Piatto p = piatti.get(pos);

		if (v == btn_minus) {

			// Minus at zero is ignored, so counts never go negative.
			if (p.ordini > 0) {

				p.ordini--;
				if (p.ordini == 0) {
					ristorante.getListaPiatti().remove(p);
					nOrdini.setVisibility(View.INVISIBLE);
				}
				nOrdini.setText(p.ordini + "X");
			}
		} else if (v == btn_plus) {

			if (p.ordini == 0)
				ristorante.getListaPiatti().add(p);

			p.ordini++;
			nOrdini.setText(p.ordini + "X");
			nOrdini.setVisibility(View.VISIBLE);
		}

		// Set even when minus changed nothing, so onDestroy will still save.
		change = true;
	}

	public void optionMenu(View view) {
		DialogFragment newDialogFragment = new ShareDialogFragment();
		newDialogFragment.show(getSupportFragmentManager(), "share");

	}

	/**
	 * Used after authorize in sendTweet. A successful login starts the background post; a failed
	 * login shows a toast and clears the token.
	 */
	private TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {

		@Override
		public void onError(String value) {
			postAsToast(FROM.TWITTER_LOGIN, MESSAGE.FAILED);
			Log.e("TWITTER", value);
			mTwitter.resetAccessToken();
		}

		@Override
		public void onComplete(String value) {
			new threadUpdateStatus().execute();
		}
	};

	/**
	 * Posts description away from the UI thread while a non-cancelable progress dialog is shown.
	 * The result is true when posted, false when the exception message contains "duplicate", and
	 * null on any other failure.
	 */
	public class threadUpdateStatus extends AsyncTask<Void, Void, Boolean> {
		ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(context);
			progress.setMessage("Sending...");
			progress.setCancelable(false);
			progress.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				mTwitter.updateStatus(description);
				return true;
			} catch (Exception e) {
				// String.valueOf turns a null message into "null", so contains cannot throw.
				if (String.valueOf(e.getMessage()).contains("duplicate"))
					return false;

				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			// onPostExecute already runs on the UI thread; the Runnable just queues the toast and
			// token reset there.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (result == null) {
						postAsToast(FROM.TWITTER_POST, MESSAGE.FAILED);
					} else if (result) {
						postAsToast(FROM.TWITTER_POST, MESSAGE.SUCCESS);

					} else {
						postAsToast(FROM.TWITTER_POST, MESSAGE.DUPLICATE);
					}
					// The token is cleared after every post, whatever the outcome, as sendTweet
					// also does.
					mTwitter.resetAccessToken();
				}
			});
			progress.dismiss();
		}
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	private Piatto getCurrentPiatto() {
		return piatti.get(mViewPager.getCurrentItem());
	}

	/**
	 * Prefers the installed Twitter app's PostActivity and hands it the text and image. If
	 * queryIntentActivities finds no match, it falls back to the in-app TwetterDialogFragment. It
	 * always returns null.
	 */
	protected String showDialogSendTweet() {

		boolean isIntentSafe = false;

		paramsToShare();

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setClassName("com.twitter.android",
				"com.twitter.android.PostActivity");
		intent.putExtra(Intent.EXTRA_TEXT, description);
		intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
		// Verify that the intent will resolve to an activity
		PackageManager packageManager = getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(
				intent, 0);
		isIntentSafe = activities.size() > 0;

		if (isIntentSafe) {
			this.startActivity(intent);
		} else {

			DialogFragment newDialogFragment = new TwetterDialogFragment();
			newDialogFragment.show(getSupportFragmentManager(), "Send tweet");
		}

		return null;
	}

	public void sendEmail() {

		paramsToShare();

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// NEW_TASK lets the chooser's target start in its own task. The type image/png goes with
		// the image stream.
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
		emailIntent.putExtra(Intent.EXTRA_TEXT, description);
		emailIntent.setType("image/png");

		Intent send = Intent.createChooser(emailIntent, "Send email using");

		startActivity(send);

	}

	/**
	 * Fills the shared share fields from the current page. For a restaurant "Da Mario" and dish
	 * "Carbonara", description becomes "Da Mario - Carbonara". The cached dish image is copied
	 * into MediaStore so other apps can read it by content URI. If the file is missing or the
	 * insert returns null, screenshotUri is null.
	 */
	public void paramsToShare() {
		Piatto p = getCurrentPiatto();
		description = ristorante.nome + " - " + p.nome;
		urlPhoto = DownloadDatiOnline.SERVER_URL
				+ "/load/api/download/piatto/" + p.id;

		String path = null;
		try {
			path = MediaStore.Images.Media.insertImage(getContentResolver(),
					imgLoader.getPath(p.foto_tm), "title", null);
		} catch (FileNotFoundException e) {
			Log.e("sendEmail", "Immagine non trovata");

		}
		screenshotUri = path != null ? Uri.parse(path) : null;

	}

	public void postFacebook() {

		paramsToShare();

		// With a session that is not closed, the feed dialog opens at once. Otherwise the session
		// opens with its login UI, and the result comes back through onActivityResult.
		if (Session.getActiveSession() != null
				&& !Session.getActiveSession().isClosed())
			publishFeedDialog();
		else
			Session.openActiveSession(this, true, null);

	}

	private void publishFeedDialog() {
		Bundle params = new Bundle();
		params.putString("name", "BonAppMenu");
		params.putString("description", description);
		params.putString("link", base_link);
		params.putString("picture", urlPhoto);

		WebDialog feedDialog = new WebDialog.FeedDialogBuilder(this,
				Session.getActiveSession(), params)
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {
						// With no error, a post_id means the story was published. Its absence
						// means the user dismissed the dialog.
						if (error == null) {
							final String postId = values.getString("post_id");
							if (postId != null) {
								Toast.makeText(getApplicationContext(),
										"Publish send", Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(getApplicationContext(),
										"Publish cancelled", Toast.LENGTH_SHORT)
										.show();
							}
						} else if (error instanceof FacebookOperationCanceledException) {
							Toast.makeText(getApplicationContext(),
									"Publish cancelled", Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(getApplicationContext(),
									"Error posting story", Toast.LENGTH_SHORT)
									.show();
						}
					}

				}).build();

		feedDialog.show();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each activity result is passed to the Facebook session first. The feed dialog then opens
		// if that left the session open.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);

		if (Session.getActiveSession() != null
				&& Session.getActiveSession().isOpened())
			publishFeedDialog();
	}

	/**
	 * Pairs that have no case here, such as TWITTER_POST with CANCELLED, show nothing.
	 */
	private void postAsToast(FROM from, MESSAGE message) {
		switch (from) {
		case TWITTER_POST:
			switch (message) {
			case SUCCESS:
				Toast.makeText(getApplicationContext(), "Post Inviato", Toast.LENGTH_LONG)
						.show();
				break;
			case DUPLICATE:
				Toast.makeText(getApplicationContext(),
						"Posting Failed because of duplicate message...", Toast.LENGTH_LONG)
						.show();
				break;
			case FAILED:
				Toast.makeText(getApplicationContext(), "Posting Failed", Toast.LENGTH_LONG)
						.show();
				break;
			case SENDING:
				Toast.makeText(getApplicationContext(), "Invio post...",
						Toast.LENGTH_SHORT).show();
				break;
			}
			break;

		case TWITTER_LOGIN:
			switch (message) {

			case SUCCESS:
				Toast.makeText(getApplicationContext(), "Login Successful", Toast.LENGTH_LONG)
						.show();
				break;
			case FAILED:
				Toast.makeText(getApplicationContext(), "Login Failed", Toast.LENGTH_LONG)
						.show();
				break;

			}
			break;

		}

	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void sendTweet() {

		Piatto p = getCurrentPiatto();

		// Allows everything on the calling thread, which is the UI thread from the dialog click,
		// so the direct updateStatus call below runs there.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// The tweet image is the cached file of the current dish, found by its foto_tm value.
		imageFile = new File(imgLoader.getPath(p.foto_tm));
		mTwitter = new TwitterApp(this, CONSUMER_KEY, CONSUMER_SECRET,
				imageFile);
		mTwitter.setListener(mTwLoginDialogListener);

		mTwitter.resetAccessToken();
		// With a token, the post is made directly. Without one, authorize starts login, and
		// mTwLoginDialogListener then posts in the background.
		if (mTwitter.hasAccessToken()) {
			try {
				// Html.fromHtml reduces any markup in description to plain text before posting.
				// threadUpdateStatus posts description as it is.
				mTwitter.updateStatus(String.valueOf(Html
						.fromHtml(description)));
				postAsToast(FROM.TWITTER_POST, MESSAGE.SUCCESS);
			} catch (Exception e) {
				if (String.valueOf(e.getMessage()).contains("duplicate"))
					postAsToast(FROM.TWITTER_POST, MESSAGE.DUPLICATE);
				else
					postAsToast(FROM.TWITTER_POST, MESSAGE.FAILED);
				e.printStackTrace();
			}
			mTwitter.resetAccessToken();
		} else
			mTwitter.authorize();
	}

	public static class ShareDialogFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setTitle(R.string.share_dialog_name);
			builder.setIcon(android.R.drawable.ic_menu_share);
			builder.setItems(R.array.share,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The 'which' argument contains the index position
							// of the selected item
							switch (which) {
							case 0:
								((ActivityPiatto) getActivity()).sendEmail();
								break;
							case 1:
								((ActivityPiatto) getActivity())
										.postFacebook();
								break;

							case 2:
								((ActivityPiatto) getActivity())
										.showDialogSendTweet();
								break;

							default:
								break;
							}
						}
					});

			// Create the AlertDialog object and return it
			return builder.create();
		}
	}

	public static class TwetterDialogFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());

			LayoutInflater inflater = getActivity().getLayoutInflater();
			View view = inflater.inflate(R.layout.dialog_twitter_post, null);

			final EditText editTextPost = (EditText) view
					.findViewById(R.id.editTextPostTwitter);
			// The text starts as the description from paramsToShare, which showDialogSendTweet has
			// just run.
			editTextPost.setText(description);

			builder.setView(view);

			builder.setTitle("Twitter Post");

			builder.setPositiveButton("Send",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The edited text replaces the shared description before sendTweet
							// reads it.
							description = editTextPost.getText().toString();
							((ActivityPiatto) getActivity()).sendTweet();
						}
					});

			builder.setNegativeButton("Annulla",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});

			return builder.create();
		}

	}

}
