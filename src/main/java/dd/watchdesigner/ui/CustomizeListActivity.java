/*
 * Shows the list of face customization options. The fragment is added only on first creation,
 * because after a recreation the fragment manager restores it.
 */
package dd.watchdesigner.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts CustomizeListFragment; the fragment sets the title.
 */
public class CustomizeListActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(android.R.id.content, new CustomizeListFragment()).commit();
		}
	}
}
