/*
 * Lists the diner's order for one restaurant as lines such as "2X Risotto ai funghi", using the
 * restaurant that DAORistoranti finds for the qrcode extra. Emptying the list goes through a
 * confirmation dialog, and only its positive button calls svuota. That method resets the counts,
 * clears the order list and writes every saved restaurant back to the file "list" before
 * redrawing.
 */
package net.jaldafen.bonappmenu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import net.jaldafen.bonappmenu.entity.DAORistoranti;
import net.jaldafen.bonappmenu.entity.Piatto;
import net.jaldafen.bonappmenu.entity.Ristorante;
import net.jaldafen.bonappmenu.entity.SerializeObject;

/**
 * The order list of the restaurant with the "qrcode" extra: each dish with its count.
 */
public class ActivityMiaLista extends FragmentActivity {

	Ristorante ristorante;
	ListView listViewPiatti;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mia_lista);

		// This is the same object held in the DAORistoranti map, so the changes svuota makes are
		// the ones it then saves.
		ristorante = DAORistoranti.getInstance(getApplicationContext()).getRistorante(
				getIntent().getStringExtra("qrcode"));
		listViewPiatti = (ListView) findViewById(R.id.list);
		mostraLista();
	}

	private void mostraLista() {
		ArrayList<String> righe = new ArrayList<String>();
		// getListaPiatti rebuilds a null list from the counts above zero, so a dish counted 2
		// shows as "2X " before its name.
		for (Piatto piatto : ristorante.getListaPiatti())
			righe.add(piatto.ordini + "X " + piatto.nome);
		listViewPiatti.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, righe));
	}

	public void svuotaOnClick(View view) {
		new DialogAlert().show(getSupportFragmentManager(), "svuota");
	}

	/** Sets each listed dish's count back to zero, empties the list and saves. */
	public void svuota() {
		// Counts are reset before the clear because a later rebuild reads them; a nonzero count
		// left behind would put the dish back.
		for (Piatto piatto : ristorante.getListaPiatti())
			piatto.ordini = 0;
		ristorante.getListaPiatti().clear();
		// The whole map is written, since the file "list" holds every restaurant and not only this
		// one.
		SerializeObject.serialize(DAORistoranti.getInstance(getApplicationContext())
				.getListRistoranti(), "list", getApplicationContext());
		mostraLista();
	}

	/** Asks before emptying. */
	public static class DialogAlert extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The dialog reaches its host through getActivity and casts it, so it must be shown
			// from ActivityMiaLista.
			return new AlertDialog.Builder(getActivity()).setTitle("Svuotare la lista?")
					.setPositiveButton("Si", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							((ActivityMiaLista) getActivity()).svuota();
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
		}
	}
}
