/*
 * Home screen. When external storage is mounted, onCreate ensures a "bonAppmenu" folder exists on
 * it; otherwise it shows a toast. Pressing the "my restaurants" text opens ActivityMieiRistoranti.
 * onScan starts a QR scan with request code 0, and onActivityResult passes the decoded text to
 * ActivityMenu in the "scanResult" extra, with "fromScan" set to true. onResume restores the text
 * colour that was changed on press.
 */
package net.jaldafen.bonappmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class ActivityStart extends Activity{
		
	TextView text_ristoranti;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		
		// Creazione cartella Sdcard
		boolean SDisPresent = android.os.Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED);

        // When storage is not mounted, no folder is created and the activity carries on.
        if (!SDisPresent) {
            Log.d("MyApp", "No SDCARD");
            Toast.makeText(this, "SD non trovata", Toast.LENGTH_LONG).show();
        } else {
            File directory = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "bonAppmenu");
            
			// mkdirs also creates missing parent folders; its result is ignored, so an existing
			// folder is fine.
			directory.mkdirs();
      }
        
        text_ristoranti = (TextView) findViewById(R.id.txtMieiRistoranti);
        
        
        text_ristoranti.setOnTouchListener(new View.OnTouchListener()
		{

			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				boolean ret = false;
				// Only ACTION_DOWN is handled, so the list opens on the press itself; returning
				// true then consumes the gesture, while other actions return false.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// The pressed colour stays until onResume sets the normal colour again.
					text_ristoranti.setTextColor(getResources().getColor(R.color.textColorPress));
						
						onMieiRistoranti(v);
						ret = true;
				}
				
				return ret;
			}
		});
                
	}

	/**
	 * Sent with the scan request and checked in onActivityResult.
	 */
	private static final int REQUEST_CODE_START_ACTIVITY = 0;
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	

	@Override
	protected void onResume()
	{
		super.onResume();		
		text_ristoranti.setTextColor(getResources().getColor(R.color.textColorOfLayout));
	}
	
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		
		// A cancelled scan or any other request code shows the toast.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_START_ACTIVITY)
		{
			// SCAN_RESULT holds the decoded text, which is logged and forwarded unchanged.
			String scanResult = intent.getStringExtra("SCAN_RESULT");
			Log.v("Home", scanResult);
			Intent apriRistoranteActiv = new Intent(this,ActivityMenu.class);
			apriRistoranteActiv.putExtra("scanResult", scanResult);
			apriRistoranteActiv.putExtra("fromScan", true);
			
			startActivity(apriRistoranteActiv);
 		}else{
 			Toast.makeText(this, "Scan annullato", Toast.LENGTH_LONG).show();
 		}
	}

	public void onScan(final View view)
	{
			Intent intent = new Intent("net.jaldafen.bonappmenu.zxing.client.android.SCAN");
			
			// The mode extra restricts the scan to QR codes.
			intent.putExtra("net.jaldafen.bonappmenu.zxing.client.android.SCAN.SCAN_MODE", "QR_CODE_MODE");
			startActivityForResult(intent, REQUEST_CODE_START_ACTIVITY);
	}
	


	
	public void onMieiRistoranti(View view){
		Intent mieiRistorantiActv = new Intent(this,ActivityMieiRistoranti.class);
		startActivity(mieiRistorantiActv);
		
	}
		
}
