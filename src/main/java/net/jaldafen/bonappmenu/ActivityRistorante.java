/*
 * Shows the details of one restaurant, looked up by the "qrcode" extra of the launching intent.
 * onCreate binds the views and reads that key. onResume fetches the Ristorante from the shared
 * DAORistoranti instance each time the activity comes to the front, then fills the texts, the
 * star, the image and the call, map and booking buttons. Tapping the star flips the preferito flag
 * on that shared object, then writes the whole restaurant map to storage under the name "list" on
 * a background AsyncTask. onResume relies on qrcode, so onCreate must have run first.
 */
package net.jaldafen.bonappmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import net.jaldafen.bonappmenu.entity.DAORistoranti;
import net.jaldafen.bonappmenu.entity.Ristorante;
import net.jaldafen.bonappmenu.entity.SerializeObject;
import net.jaldafen.bonappmenu.provider.DownloadDatiOnline;
import net.jaldafen.bonappmenu.provider.ImageLoader;
import net.jaldafen.bonappmenu.widgets.AutoFitTextView;

public class ActivityRistorante extends Activity{

	/**
	 * Drawable resource id passed to ImageLoader.DisplayImage together with the image URL; set to
	 * R.drawable.foto in onCreate.
	 */
	int loader;

	/**
	 * Key into the DAORistoranti map, read once from the intent extras in onCreate.
	 */
	String qrcode;
	
	/**
	 * Stays null until onResume finds a match; while null, star clicks are ignored and no button
	 * is wired.
	 */
	Ristorante ristorante;
	
	Button btnChiama, btnMappa, btnPrenota;
	
	TextView textIndirizzo, textDescrizione;
	
	AutoFitTextView textTitolo;
	
	ImageButton btn_star;
	
	/**
	 * "tel:" URI used by the call button; rebuilt on every onResume, and null means the button is
	 * hidden.
	 */
	String url = null;
		
	ImageView image;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before setContentView adds content, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ristorante);
		
		textTitolo = (AutoFitTextView) findViewById(R.id.text_nome_ristorante);
		// The title font size is bounded between 18 and 22.
		textTitolo.setMinTextSize(18);
		textTitolo.setMaxTextSize(22);
		Typeface typeFace = Typeface.createFromAsset(getAssets(), Costanti.FontTitolo);
		textTitolo.setTypeface(typeFace);
		
		textIndirizzo = (TextView) findViewById(R.id.text_indirizzo);
				
		textDescrizione = (TextView) findViewById(R.id.text_description_ris);
		
		btn_star = (ImageButton) findViewById(R.id.btn_star);
		
		//IMMAGINE del ristorante
		image = (ImageView) findViewById(R.id.image_ristorante);
		
		loader = R.drawable.foto;
		
		Intent i = getIntent();
		
		Bundle parametro = i.getExtras();
				
		// toString accepts an extra of any type, so a numeric code also becomes a string key; the
		// intent must carry a "qrcode" extra.
		qrcode = parametro.get("qrcode").toString();
		
	}

	/**
	 * Flips preferito between 1 and 0 and swaps the star icon to match. A value other than 0 or 1
	 * is left as it is, but the map is still written out.
	 */
	public void preferitiOnClick(View v) {
		
		if(ristorante == null)
			return;
		if(ristorante.preferito == 1){
			btn_star.setImageResource(R.drawable.star_empty);
			ristorante.preferito = 0;
		}else if(ristorante.preferito == 0)
		{
			btn_star.setImageResource(R.drawable.star);
			ristorante.preferito = 1;
		}
		
		// The write runs in doInBackground, off the main thread; onPostExecute does nothing, so no
		// completion is reported.
		SerializzaRistoranti serializza = new SerializzaRistoranti();
		serializza.execute("");
				
	}
		/**
	 * AsyncTask which starts a separate thread and executes each corresponding
	 * method in succession.
	 */
	private class SerializzaRistoranti extends AsyncTask<String, Void, String>
	{

		
		public Context context;

		protected void onPreExecute()
		{
			

		}

		@Override
		protected String doInBackground(String... url)
		{
			// Serializes the entire restaurant map, not just this entry, under "list", the same
			// name ParsingJson writes to.
			SerializeObject.serialize(DAORistoranti.getInstance(getApplicationContext()).getListRistoranti(),"list",getApplicationContext());	
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values)
		{
			
		}

		@Override
		protected void onPostExecute(String result)
		{

		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Fetched again on every resume, so changes stored in the DAO while the activity was
		// hidden appear when it returns.
		ristorante = DAORistoranti.getInstance(getApplicationContext()).getRistorante(qrcode);
		
		if(ristorante != null)
        {
			textTitolo.setText(ristorante.nome);
		
			textIndirizzo.setText(ristorante.indirizzo);
				
			textDescrizione.setText(ristorante.descrizione);
		
			if(ristorante.preferito == 1){
				btn_star.setImageResource(R.drawable.star);
			}else{
				btn_star.setImageResource(R.drawable.star_empty);
			}
		
			//IMMAGINE 

			String image_url = DownloadDatiOnline.SERVER_URL + "/load/api/download/struttura/" + ristorante.id;
				
			// The image URL joins the server base, a fixed path and the restaurant id; foto_tm is
			// passed along with it.
			ImageLoader imgLoader = new ImageLoader(getApplicationContext());
		
			imgLoader.DisplayImage(image_url, loader, image, ristorante.foto_tm);//stampa la "foto"
		
			btnChiama = (Button) findViewById(R.id.btn_chiama);
		
			
			// Reset first so that a number from an earlier resume cannot survive. tel1 wins over
			// tel2, and empty values or the literal text "null" are skipped: with tel1 "null" and
			// tel2 "555" the URI becomes "tel:555".
			this.url = null;
			if (ristorante.tel1 != null && !ristorante.tel1.equalsIgnoreCase("")  && !ristorante.tel1.equalsIgnoreCase("null")) {
				this.url = "tel:" + ristorante.tel1;
			}
			else if (ristorante.tel2 != null && !ristorante.tel2.equalsIgnoreCase("") && !ristorante.tel2.equalsIgnoreCase("null")) {
				this.url = "tel:" + ristorante.tel2;
			}
			if (url != null) {
				btnChiama.setVisibility(Button.VISIBLE);
				btnChiama.setOnClickListener(new View.OnClickListener()
				{
		
					@Override
					public void onClick(View v)
					{
						// The field is read at click time, so the click uses the number set by the
						// latest onResume.
						if (ActivityRistorante.this.url != null)
						{
							// ACTION_CALL places the call directly rather than opening the dialer,
							// which needs the CALL_PHONE permission.
							Intent callIntent = new Intent(Intent.ACTION_CALL);
							callIntent.setData(Uri.parse(ActivityRistorante.this.url));
							startActivity(callIntent);
						}
					}
				});
			}else{
				btnChiama.setVisibility(Button.GONE);
			}
				
			btnMappa = (Button) findViewById(R.id.btn_mappa);
			
			// The listener reads the ristorante field when clicked, so it uses the restaurant
			// loaded by the latest onResume.
			btnMappa.setOnClickListener(new View.OnClickListener()
			{
								@Override
				public void onClick(View v)
				{
					// The address, postcode and city are joined with commas as the destination,
					// encoded except for the commas and spaces.
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
					Uri.parse("http://maps.google.com/maps?daddr="+Uri.encode(ristorante.indirizzo+","+ristorante.cap+","+ristorante.citta, ", ")));
					startActivity(intent);
					
				}
			});
			btnPrenota = (Button) findViewById(R.id.btn_prenota);
			
			btnPrenota.setOnClickListener(new View.OnClickListener()
			{
								@Override
				public void onClick(View v)
				{
					// The recipient is the restaurant's email, the subject is fixed, and the
					// chooser lets the user pick the mail app.
					Intent email = new Intent(android.content.Intent.ACTION_SEND);
					email.setType("plain/text");
					email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { ristorante.email });
					email.putExtra(android.content.Intent.EXTRA_SUBJECT, "Prenotazione");
					startActivity(Intent.createChooser(email, "Send email using"));
					 
				}
			});
        }
						
	}

	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

	}

	
}
