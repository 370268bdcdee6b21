/*
 * Dialog offering the WatchMaster companion's store page: setup adds its content layout, and both
 * the default single button and the positive button open a configurable URI, then close the
 * dialog.
 */
package dd.watchdesigner.ui.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import dd.watchdesigner.Cons;
import dd.watchdesigner.moderntimes.R;
import dd.watchmaster.common.mobile.ConfigManager;

public class DialogWatchMaster extends Dialog {

	public DialogWatchMaster(Context context) {
		super(context);
	}

	@Override
	public void setup() {
		setView(R.layout.dialog_watchmaster);
	}


	@Override
	public void onNormalButtonClick(View v) {
		// The single default button acts like the positive one.
		onPositiveButtonClick(v);
	}

	@Override
	public void onPositiveButtonClick(View v) {
		Uri uri = Uri.parse(ConfigManager.getInsatnce().getString("uriWatchmaster", "market://details?id=dd.watchmaster"));
		Cons.log("urieee"+ uri.toString());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// If no app can handle the URI, the error is swallowed; the dialog is dismissed either
		// way.
		try {
			getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {}
		getDialog().dismiss();
	}

	@Override
	public void onNegativeButtonClick(View v) {
		getDialog().dismiss();
	}

	@Override
	public void show() {

		super.show();
	}
}
