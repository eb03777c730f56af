/*
 * A titleless message dialog fragment with one OK button, set up like ConfirmDialog: arguments
 * hold the title and text, the host activity is the listener, and OK is the only way out.
 */
package com.selverex.lib.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selverex.lib.R;

/**
 * Shows a title and a text with OK. OK closes the dialog and calls onOKClicked on the host, which
 * then goes on with its work, so the dialog cannot be cancelled.
 */
public class InfoDialog extends DialogFragment {

	private String title;
	private String text;
	/**
	 * Bound in onAttach. This interface is nested here, so it is a separate type from
	 * ConfirmDialog.OnConfirmationListener despite the shared simple name, and a host showing both
	 * dialogs must implement each.
	 */
	private OnConfirmationListener listener;

	public interface OnConfirmationListener {
		void onOKClicked();
	}

	public static InfoDialog newInstance(String title, String text) {
		InfoDialog f = new InfoDialog();
		f.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("text", text);
		f.setArguments(args);
		// Back and outside taps leave the dialog open, so the host hears of its closing only
		// through OK, which always calls onOKClicked.
		f.setCancelable(false);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (OnConfirmationListener) activity;
		}
		catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnConfirmationListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.title = getArguments().getString("title");
		this.text = getArguments().getString("text");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_info, container, false);

		((TextView) v.findViewById(R.id.txtTitle)).setText(title);
		((TextView) v.findViewById(R.id.txtInfo)).setText(text);

		Button btnOk = (Button) v.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onOKClicked();
			}
		});

		return v;
	}
}
