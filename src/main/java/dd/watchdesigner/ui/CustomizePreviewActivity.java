/*
 * Shows the preview screen for one customization option. The fragment is added only on first
 * creation, because after a recreation the fragment manager restores it.
 */
package dd.watchdesigner.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts CustomizePreviewFragment for the option in Cons.customItem.
 */
public class CustomizePreviewActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(android.R.id.content, new CustomizePreviewFragment()).commit();
		}
	}
}
