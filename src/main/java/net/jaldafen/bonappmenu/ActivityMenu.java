/*
 * Shows one restaurant's menu as an expandable list of categories, starting either from a stored
 * restaurant's qrcode or from a scanned address. onCreate starts BackgroundProcess, which works
 * out the qrcode and the server base address, refreshes data from the server when online, then
 * marks the restaurant as seen and persists the whole restaurant list. Its onPostExecute fills the
 * title and the category adapter. The static qrcode and language fields are written here and read
 * later by the click handlers, the navigation buttons and the GCM server registration. Every
 * failure path opens an error dialog whose OK button finishes the activity.
 */
package net.jaldafen.bonappmenu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.Locale;

import net.jaldafen.bonappmenu.db.ParsingJson;
import net.jaldafen.bonappmenu.entity.Categoria;
import net.jaldafen.bonappmenu.entity.DAORistoranti;
import net.jaldafen.bonappmenu.entity.Ristorante;
import net.jaldafen.bonappmenu.entity.SerializeObject;
import net.jaldafen.bonappmenu.provider.DownloadDatiOnline;
import net.jaldafen.bonappmenu.provider.NetworkState;
import net.jaldafen.bonappmenu.utils.AlertDialogManager;
import net.jaldafen.bonappmenu.utils.ConnectionDetector;
import net.jaldafen.bonappmenu.utils.ServerUtilities;
import net.jaldafen.bonappmenu.widgets.AutoFitTextView;
import net.jaldafen.bonappmenu.widgets.ExpandableListAdapter;

import org.json.JSONObject;

public class ActivityMenu extends FragmentActivity {

	/**
	 * Static, so it is computed only while it is still 0 and is then shared by every later
	 * instance in the process.
	 */
	public static int widthImageView = 0;

	/**
	 * Set in BackgroundProcess.doInBackground and read afterwards by the row click listener, the
	 * navigation methods and the server registration task.
	 */
	public static String qrcode;
	public static String language;

	public static final String DIALOG_MESSAGE_1 = "Qrcode scansionato non valido";
	public static final String DIALOG_MESSAGE_2 = "Impossibile comunicare con il server. Verificare la connessione ad internet";

	AlertDialogManager alert = new AlertDialogManager();
	ConnectionDetector cd;
	DAORistoranti daoRistoranti;

	ExpandableListView listViewCategorie;
	AutoFitTextView textNomeRistorante;

	// Asyntask
	AsyncTask<Void, Void, Void> mRegisterTask;

	// Constants
	public static final int DIALOG_ERROR = 0;

	// Adapter
	private ExpandableListAdapter adapter;

	/**
	 * Loads the restaurant off the main thread behind a non-cancelable progress dialog. It returns
	 * true only when a stored restaurant exists for the resolved qrcode.
	 */
	public class BackgroundProcess extends AsyncTask<Void, Void, Boolean> {

		Context context;
		/**
		 * Remembers whether the network was available, so onPostExecute can warn that cached data
		 * is shown.
		 */
		boolean online;
		Intent intent;
		ProgressDialog progress;

		public BackgroundProcess(Context ctx, Intent intent) {
			context = ctx;
			this.intent = intent;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(context);
			progress.setMessage("Loading...");
			progress.setCancelable(false);
			progress.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				Ristorante ristorante;

				// Controllare da dove è chiamata l'activity:
				if (!intent.getBooleanExtra("fromScan", false)) {
					// Chiamata da activity ristoranti:
					qrcode = intent.getExtras().get("qrcode").toString();
					// Not from a scan: the qrcode comes from the caller's extras, and the
					// restaurant must already be stored.
					ristorante = daoRistoranti.getRistorante(qrcode);

					if (ristorante == null) {
						// Errore, visualizzare un alert dialog e uscire
						showDialogError("Errore interno. Scansionare nuovamente il QRCODE.");
						return false;
					}

					// la collection dei Ristoranti contiene già il url (se è
					// null o vuoto vuol dire che è il server normale del BON
					// APP!)
					try {
						// An empty serverUrl selects the default server. A null serverUrl throws
						// here and lands in the catch, which picks the same default.
						if (ristorante.serverUrl.equalsIgnoreCase(""))
							DownloadDatiOnline.SERVER_URL = "http://menu-server.example";
						else
							DownloadDatiOnline.SERVER_URL = ristorante.serverUrl;
					} catch (Exception e) {
						// in caso di null pointer exception (e non dovrebbe
						// succedere)
						DownloadDatiOnline.SERVER_URL = "http://menu-server.example";
					}
				} else {
					// Chiamata da scansione:
					String scanResult = intent.getStringExtra("scanResult");
					// Splitting on "/" makes the last path segment the qrcode. For a scan ending
					// in ".../load/qrcode/ABC", qrcode is "ABC". The text before it must then end
					// with "/load/qrcode/", or the scan is rejected.
					String[] result = scanResult.split("/");
					int length = result.length;

					qrcode = result[length - 1];

					// se i caratteri mancanti fino al qrcode non contengono
					// questa frase, allora non e' un qrcode valido:
					if (!scanResult.substring(0,
							scanResult.length() - qrcode.length()).endsWith(
							"/load/qrcode/")) {
						// Errore, visualizzo un alert dialog e faccio uscire
						// l'utente dall'applicazione
						showDialogError(DIALOG_MESSAGE_1);
						return false;
					}

					// The base address is what remains after cutting off the qrcode and the
					// 13-character "/load/qrcode/". For a 30-character scan with a 3-character
					// code, that leaves the first 30 - 3 - 13 = 14 characters.
					DownloadDatiOnline.SERVER_URL = scanResult.substring(0,
							scanResult.length() - qrcode.length()
									- ("/load/qrcode/").length());
				}

				// When offline the download is skipped, and the lookup below falls back to
				// whatever was stored on an earlier visit.
				online = NetworkState.getInstance(context).isOnline(context);
				if (online) {
					JSONObject jsonObject = DownloadDatiOnline.SendRequest(
							qrcode, language);
					ParsingJson.Parsing(jsonObject, context
							.getApplicationContext());
				}

				// Looked up again after the optional download. A missing entry at this point means
				// there is neither fresh nor stored data.
				ristorante = daoRistoranti.getRistorante(qrcode);

				if (ristorante == null) {
					// ERRORE, visualizzo un alert dialog e mi fa uscire
					// dall'applicazione:
					showDialogError(DIALOG_MESSAGE_2);
					return false;
				} else {
					// Setting flgSeen makes the restaurant list stop showing the red name and
					// offers badge for this restaurant. The full list is then serialized under
					// "list".
					ristorante.serverUrl = DownloadDatiOnline.SERVER_URL;
					ristorante.flgSeen = true;

					SerializeObject.serialize(
							DAORistoranti.getInstance(
									ActivityMenu.this.getApplicationContext())
									.getListRistoranti(), "list",
							ActivityMenu.this.getApplicationContext());
				}

			} catch (Exception e) {
				// Any exception, such as a missing "qrcode" extra or a failed request, ends in the
				// same connection error dialog.
				showDialogError(DIALOG_MESSAGE_2);
				return false;
			}

			return true;
		}

		/**
		 * Runs on the main thread. The progress dialog is dismissed whether or not loading
		 * succeeded.
		 */
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result) {
				// SUCCESS:
				Ristorante ristorante = daoRistoranti.getRistorante(qrcode);
				ristorante.listaPiatti = null;

				textNomeRistorante.setText(ristorante.nome);

				// Aggiornare adapter Categorie
				adapter.setCategorie(ristorante.getCategorie());
				listViewCategorie.setAdapter(adapter);

				if (!online) {
					Toast.makeText(getApplicationContext(),
							"Errore di rete: visualizzo i dati dell'ultima visita",
							Toast.LENGTH_LONG).show();
				}

			}
			// END OF RESULT
			progress.dismiss();
		}
	}

	/**
	 * Registered in onCreate for the display-message action; its handler takes no action.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Must come before setContentView, because window features have to be requested before any
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);

		daoRistoranti = DAORistoranti.getInstance(getApplicationContext());

		language = Locale.getDefault().getLanguage();

		Intent intent = getIntent();

		// Starting the task before the views and adapter exist works because onPostExecute is
		// posted to the main thread and runs only after onCreate returns.
		new BackgroundProcess(ActivityMenu.this, intent).execute();

		if (widthImageView == 0) {
			// Screen width minus 20dp of margin on each side, minus 18px. For example, on a 720px
			// wide screen at 320dpi this gives 720 - 80 - 18 = 622.
			widthImageView = getWidth(this) - (int) convertDpToPixel(20 * 2, this) - 18;
		}

		textNomeRistorante = (AutoFitTextView) findViewById(R.id.text_nome_ristorante);
		textNomeRistorante.setMinTextSize(18);
		textNomeRistorante.setMaxTextSize(22);
		
		listViewCategorie = (ExpandableListView) findViewById(R.id.list);
		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				Costanti.FontTitolo);
		textNomeRistorante.setTypeface(typeFace);

		// ON CLICK ROW EXPANDABLE LIST VIEW
		final Intent intentSend = new Intent(ActivityMenu.this,
				ActivityPiatto.class);
		// OnChildClickListener listener
		listViewCategorie.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			public boolean onChildClick(ExpandableListView parent, View view,
					int groupPosition, int childPosition, long id) {
				intentSend.putExtra("childPosition", childPosition);
				intentSend.putExtra("groupPosition", groupPosition);
				intentSend.putExtra("qrcode", qrcode);
				startActivity(intentSend);

				return true;
			}
		});

		// ON CLICK GROUP EXPANDABLE LIST VIEW
		listViewCategorie.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning false lets the list perform its default expand or collapse.
				return false;
			}

		});

		adapter = new ExpandableListAdapter(ActivityMenu.this,
				new ArrayList<Categoria>());
		cd = new ConnectionDetector(getApplicationContext());
		// GCM setup runs only when a connection is detected, so the receiver may be left
		// unregistered.
		if (cd.isConnectingToInternet()) {
			// GCM
			GCMRegistrar.checkDevice(this);

			// Make sure the manifest was properly set - comment out this line
			// while developing the app, then uncomment it when it's ready.
			GCMRegistrar.checkManifest(this);

			registerReceiver(mHandleMessageReceiver, new IntentFilter(
					"net.jaldafen.bonappmenu.DISPLAY_MESSAGE"));

			// An empty id means the device is not yet registered with GCM. Otherwise the existing
			// id is sent to the server together with qrcode and language.
			final String regId = GCMRegistrar.getRegistrationId(this);

			// GESTIONE GCM
			if (regId.equals("")) {
				// Automatically registers application on startup.
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			} else {
				// Device is already registered on GCM, check server.
				// check if it's registered on my Server, with AsyncTask:

				final Context menu = this;
				mRegisterTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {

						// Register on our server
						ServerUtilities.register(menu, qrcode, language, regId);

						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Cleared on completion, so onDestroy only cancels a task that is still
						// pending.
						mRegisterTask = null;
					}

				};

				// execute AsyncTask
				mRegisterTask.execute(null, null, null);
			}
		}
	}

	/**
	 * Uses Display.getSize above API 13 and the older Display.getWidth below it.
	 */
	@SuppressLint("NewApi")
	public static int getWidth(Context mContext) {
		int width = 0;
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) { // 13 or newer
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		} else {
			width = display.getWidth();
		}
		return width;
	}

	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Scales by densityDpi / 160. For example, 40dp at 320dpi gives 80px.
		float px = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
		return px;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mRegisterTask != null)
			mRegisterTask.cancel(true);

		// Unregister receiver
		try {
			// unregisterReceiver throws if the receiver was never registered, as happens when
			// onCreate skipped the GCM block. The catch logs that case instead of crashing.
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		}
		super.onDestroy();
	}

	/**
	 * Shown through a DialogFragment, so the dialog is managed by the fragment manager under the
	 * tag "dialog".
	 */
	protected void showDialogError(String message) {
		DialogFragment newFragment = MyAlertDialogFragment.newInstance("Error",
				DIALOG_ERROR, message);
		newFragment.show(getSupportFragmentManager(), "dialog");
	}

	public static class MyAlertDialogFragment extends DialogFragment {
		public static MyAlertDialogFragment newInstance(String title, int id,
				String message) {
			MyAlertDialogFragment frag = new MyAlertDialogFragment();
			Bundle args = new Bundle();
			args.putInt("id", id);
			args.putString("title", title);
			args.putString("message", message);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The id chooses the dialog. Only DIALOG_ERROR builds one, and any other id yields
			// null.
			int id = getArguments().getInt("id");
			String title = getArguments().getString("title");
			String message = getArguments().getString("message");

			AlertDialog dialog = null;
			switch (id) {
			case DIALOG_ERROR:

				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle(title);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setMessage(message);
				builder.setNeutralButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();

								// Finishing the host activity makes every error path close the
								// menu screen.
								getActivity().finish();
							}
						});
				dialog = builder.create();

				break;
			default:
				dialog = null;
			}

			return dialog;
		}
	}

	protected void showMyToast(String testo) {
		Toast.makeText(getApplicationContext(), testo, Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Passes the current qrcode so the list screen works on the same restaurant.
	 */
	public void onMyList(View view) {
		Intent intent = new Intent(ActivityMenu.this, ActivityMiaLista.class);
		intent.putExtra("qrcode", qrcode);
		startActivity(intent);
	}

	public void btnHelpOnClick(View view) {
		Intent intent = new Intent(ActivityMenu.this, ActivityHelp.class);
		intent.putExtra("qrcode", qrcode);
		startActivity(intent);
	}

	public void detailRistorante(View v) {
		Intent intent = new Intent(this, ActivityRistorante.class);
		intent.putExtra("qrcode", qrcode);
		startActivity(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
