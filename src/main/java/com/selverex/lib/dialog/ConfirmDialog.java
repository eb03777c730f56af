/*
 * A titleless yes/no dialog fragment whose text travels in its arguments and whose host activity
 * is its listener. newInstance packs the title and question, and onAttach binds the listener.
 * onCreate then unpacks the arguments, and onCreateView fills the layout and wires the buttons.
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
 * Asks a question with Yes and No. Yes calls onYesClicked on the host activity, and both buttons
 * close the dialog.
 */
public class ConfirmDialog extends DialogFragment {

	private String title;
	private String text;
	private OnConfirmationListener listener;

	public interface OnConfirmationListener {
		void onYesClicked();
	}

	/**
	 * Title and text go in the arguments bundle, not in fields, so they are there again when the
	 * fragment is re-created.
	 */
	public static ConfirmDialog newInstance(String title, String text) {
		ConfirmDialog f = new ConfirmDialog();
		f.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("text", text);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails for any host that does not implement the interface. The rethrown
			// exception names that activity.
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
		View v = inflater.inflate(R.layout.dialog_confirm, container, false);

		((TextView) v.findViewById(R.id.txtTitle)).setText(title);
		((TextView) v.findViewById(R.id.txtQuestion)).setText(text);

		Button btnYes = (Button) v.findViewById(R.id.btnYes);
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first closes the dialog before the host reacts. Closing it by Back or
				// an outside tap never reaches the listener.
				dismiss();
				listener.onYesClicked();
			}
		});

		Button btnNo = (Button) v.findViewById(R.id.btnNo);
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return v;
	}
}
