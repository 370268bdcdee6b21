/*
 * Base for the app's custom dialogs: the constructor inflates a shared button layout whose single
 * button is wired to this object, subclasses add their content in setup(), and show() runs setup,
 * wraps the layout in a themed AlertDialog and keeps it. Clicks routed through onClick reach one
 * of three overridable hooks, chosen by view id. getDialog() returns null until show() has run, so
 * hooks that dismiss rely on being fired from a shown dialog.
 */
package dd.watchdesigner.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import dd.watchdesigner.moderntimes.R;

public abstract class Dialog implements View.OnClickListener {

	private final Context mContext;
	private AlertDialog dialog;
	private LinearLayout dialogLayout;

	public Dialog(Context context) {
		mContext = context;
		dialogLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.dialog_buttons, null);
		dialogLayout.findViewById(R.id.btn_button).setOnClickListener(this);
	}

	public AlertDialog getDialog() {
		return dialog;
	}

	public View getView() {
		return dialogLayout;
	}

	public View findViewById(int id) {
		return dialogLayout.findViewById(id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_button:
				onNormalButtonClick(v);
				break;
			case R.id.btn_negative:
				onNegativeButtonClick(v);
				break;
			case R.id.btn_positive:
				onPositiveButtonClick(v);
				break;
			default: break;
		}
	}

	public abstract void setup();

	public void onNormalButtonClick(View v) {}
	public void onNegativeButtonClick(View v) {}
	public void onPositiveButtonClick(View v) {}

	/**
	 * Giving a positive or negative label switches to the two-button row and hides the single
	 * button; either setter has this effect.
	 */
	public void setPositiveButton(int resId) {
		TextView tv = (TextView) dialogLayout.findViewById(R.id.btn_positive);
		tv.setText(getContext().getString(resId));
		tv.setOnClickListener(this);
		dialogLayout.findViewById(R.id.btn_po_ne_layout).setVisibility(View.VISIBLE);
		dialogLayout.findViewById(R.id.btn_button).setVisibility(View.GONE);
	}

	public void setNegativeButton(int resId) {
		TextView tv = (TextView) dialogLayout.findViewById(R.id.btn_negative);
		tv.setText(getContext().getString(resId));
		tv.setOnClickListener(this);
		dialogLayout.findViewById(R.id.btn_po_ne_layout).setVisibility(View.VISIBLE);
		dialogLayout.findViewById(R.id.btn_button).setVisibility(View.GONE);
	}

	/**
	 * Sets the text and a caller-supplied listener directly, so clicks bypass onClick and the
	 * hooks. Visibility is left unchanged, unlike the resource-id setters.
	 */
	public void setButtonListener(int id, String text, View.OnClickListener l) {
		TextView tv = (TextView) dialogLayout.findViewById(id);
		tv.setText(text);
		tv.setOnClickListener(l);
	}

	public void setPositiveButton(String text, View.OnClickListener l) {
		setButtonListener(R.id.btn_positive, text, l);
	}

	public void setNegativeButton(String text, View.OnClickListener l) {
		setButtonListener(R.id.btn_negative, text, l);
	}


	/**
	 * Index 0 places the content above the buttons already in the layout; each call inserts at the
	 * top, so later calls appear above earlier ones.
	 */
	public void setView(int mainViewResId) {
		View mainView = LayoutInflater.from(getContext()).inflate(mainViewResId, null);
		dialogLayout.addView(mainView, 0);
	}

	public void show() {
		// setup() runs first so the subclass content is already in the layout when it is handed to
		// the builder.
		setup();
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AppTheme));
		builder.setView(dialogLayout);
		builder.setCancelable(true);
		dialog = builder.show();
	}

	public Context getContext() {
		return mContext;
	}

}
