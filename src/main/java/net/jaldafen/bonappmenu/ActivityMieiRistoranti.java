/*
 * Lists the restaurants stored in DAORistoranti. Tapping a row opens its menu, and a long press
 * offers to delete it. onResume empties the current adapter and runs BackgroundProcess, which
 * copies the stored restaurants into ristoranti and then builds a fresh CustomAdapter directly
 * over that list. Each row carries the restaurant's qr as its view tag, which both click handlers
 * read. A deletion removes the entry from the DAO map, persists the map under "list" and removes
 * the same position from ristoranti. Restaurants not yet opened get a red name and a badge
 * counting their offer dishes.
 */
package net.jaldafen.bonappmenu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import net.jaldafen.bonappmenu.entity.Categoria;
import net.jaldafen.bonappmenu.entity.DAORistoranti;
import net.jaldafen.bonappmenu.entity.Ristorante;
import net.jaldafen.bonappmenu.entity.SerializeObject;
import net.jaldafen.bonappmenu.widgets.AutoFitTextView;
import net.jaldafen.bonappmenu.widgets.BadgeView;

public class ActivityMieiRistoranti extends FragmentActivity {

	public ListView listViewRistoranti;
	public CustomAdapter adapter;
	/**
	 * Static so that the static MyAlertDialog and the badges can reach the activity. Set in
	 * onCreate.
	 */
	static Context context;

	ArrayList<Ristorante> ristoranti;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mieiristoranti);

		context = ActivityMieiRistoranti.this;
		listViewRistoranti = (ListView) findViewById(R.id.list);
		listViewRistoranti.setLongClickable( true );

		final Intent intent = new Intent(ActivityMieiRistoranti.this,
				ActivityMenu.class);
		// The intent carries only "qrcode" and no "fromScan", so ActivityMenu takes its
		// stored-restaurant branch.
		listViewRistoranti.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> list, View view,
					int position, long id) {
				intent.putExtra("qrcode", view.getTag().toString());

				startActivity(intent);
			}

		});

		listViewRistoranti.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick( AdapterView<?> list, View view, int position, long id ) {
				DialogFragment newDialogFragment = MyAlertDialog.newInstance( view.getTag().toString(),
																			  position );
				newDialogFragment.show( getSupportFragmentManager(), "Alert" );

				return true;
			}
		});

		// Stays registered for the activity's lifetime and is unregistered in onDestroy. Each
		// broadcast redraws the rows.
		registerReceiver( mHandleMessageReceiver, new IntentFilter( "net.jaldafen.bonappmenu.AZ" ) );

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clearing first empties the visible list while the reload runs.
		adapter = (CustomAdapter) listViewRistoranti.getAdapter();
		if (adapter != null) {
			adapter.clear();
		}

		new BackgroundProcess(this).execute();
	}
	
	/**
	 * The position indexes ristoranti, which is the same list the adapter wraps. Removing from it
	 * and notifying therefore drops exactly the long-pressed row.
	 */
	public void removeItem(String qrCode, int position) {
		DAORistoranti.getInstance( context ).getListRistoranti().remove( qrCode );
		SerializeObject.serialize( DAORistoranti.getInstance( context ).getListRistoranti(), "list", context );
		ristoranti.remove( position );
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver( mHandleMessageReceiver );
	}

	public class BackgroundProcess extends AsyncTask<Void, Void, Void> {

		Context context;
		ProgressDialog progress;

		public BackgroundProcess(Context ctx) {
			context = ctx;
		}

		protected void onPreExecute() {
			super.onPreExecute();

			progress = new ProgressDialog(context);
			progress.setMessage("Loading...");
			progress.setCancelable(false);
			progress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Copies the map's values, so the rows follow the map's iteration order.
			ristoranti = new ArrayList<Ristorante>(DAORistoranti.getInstance(
					ActivityMieiRistoranti.this.getApplicationContext())
					.getListRistoranti().values());

			return null;
		}
		
		@Override
		protected void onPostExecute( Void result ) {
			super.onPostExecute( result );

			DAORistoranti.getInstance( ActivityMieiRistoranti.this.getApplicationContext() );

			adapter = new CustomAdapter( context, R.layout.list_row,
					ristoranti );
			listViewRistoranti.setAdapter( adapter );

			progress.dismiss();
		}
	}

	public class CustomAdapter extends ArrayAdapter<Ristorante> {
		private LayoutInflater inflater;
		private int resource;

		public CustomAdapter(Context ctx, int resourceId,
				ArrayList<Ristorante> list) {
			super(ctx, resourceId, list);

			resource = resourceId;
			inflater = LayoutInflater.from(ctx);
		}

		@Override
		public View getView(final int position,
				View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call, so no recycled view can keep a red name or
			// badge from another restaurant.
			convertView = inflater.inflate(resource, null);

			final Ristorante ristorante = getItem(position);

			final AutoFitTextView txtName = (AutoFitTextView) convertView.findViewById(R.id.name);

			txtName.setMinTextSize(19); 
			txtName.setMaxTextSize( 20 );

			txtName.setText(ristorante.nome);
			
			ImageView star = (ImageView) convertView.findViewById(R.id.star_row);

			convertView.setTag(ristorante.qr);

			// preferito equal to 1 shows the filled star; any other value shows the empty one.
			if (ristorante.preferito == 1)
				star.setImageResource(R.drawable.star);
			else
				star.setImageResource(R.drawable.star_empty);

			// Badge: calcola il numero dei suggeriti da mostrare nel badge
			for (Categoria categoria : ristorante.getCategorie())
			{
				// Finds the first category whose id matches offerteCatId, ignoring case. For an
				// unseen restaurant whose offers category holds 4 dishes, the badge reads "4".
				if (categoria.id
						.equalsIgnoreCase(ristorante.offerteCatId)) {

					if (!ristorante.flgSeen) {
						// Badge!
						
						txtName.setTextColor( Color.RED );

						BadgeView badge = new BadgeView(
								ActivityMieiRistoranti.context, txtName);
						badge.setText("" + categoria.piatti.size());
						badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
						badge.show();
					}

					break;
				}

			}// end of calcolo per i suggeriti
			
			return convertView;
		}
	}
	
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive( Context context, Intent intent ) {
        	adapter.notifyDataSetChanged();
        }
    };
    
    public static class MyAlertDialog extends DialogFragment {

    	/**
    	 * The qrcode and the row position travel in the arguments, so the dialog can rebuild its
    	 * text and the deletion target.
    	 */
    	public static MyAlertDialog newInstance( String qrcode, int position ) {
    		MyAlertDialog myDialog = new MyAlertDialog();
    		
    		Bundle bundle = new Bundle();
    		bundle.putCharSequence( "qrcode", qrcode );
    		bundle.putInt( "position", position );
    		myDialog.setArguments( bundle );
    		
    		return myDialog;
    	}
    	
    	public Dialog onCreateDialog( Bundle savedInstanceState ) {
    		final String mQrcode = getArguments().getString( "qrcode" );
    		final int mPosition = getArguments().getInt( "position" );
    		AlertDialog.Builder alert = new AlertDialog.Builder( context );

    		// The name is read from the DAO by qrcode and shown as the confirmation message.
    		Ristorante ristorante = DAORistoranti.getInstance( context ).getListRistoranti().get( mQrcode );
    		
			alert.setTitle( "Eliminare?" );
			alert.setMessage( ristorante.nome );

			// "Si" deletes through the hosting activity; "No" only closes the dialog.
			alert.setPositiveButton( "Si", new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int whichButton ) {
					((ActivityMieiRistoranti) getActivity()).removeItem( mQrcode, mPosition );
				}
			});

			alert.setNegativeButton( "No",
					new DialogInterface.OnClickListener() {
						public void onClick( DialogInterface dialog, int whichButton ) {
							
						}
					});

			return alert.create();
    		
    	}
    
    }
}
