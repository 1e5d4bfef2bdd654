/*
 * Shows the help layout without a title bar; the help text itself comes from the layout resource.
 */
package net.jaldafen.bonappmenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Tells how the app is used.
 */
public class ActivityHelp extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title bar has to be turned off before any content is set, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}
}
