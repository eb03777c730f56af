/*
 * Shows one help text, chosen by a numeric code passed to newInstance, with an OK button that
 * closes the dialog. onCreate maps the code to a string resource, and onCreateView puts that text
 * into the layout.
 */
package com.selverex.lib.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selverex.lib.R;

public class HelpDialog extends DialogFragment {
	
	/**
	 * Codes 1 to 9 each select one help string. The constants are private, so callers must pass
	 * the matching integer values directly.
	 */
	private static final int BACKUPS = 1;
	private static final int TAX = 2;
	private static final int TAX_LIMIT = 3;
	private static final int CARD_TIPS_TAX = 4;
	private static final int HOLIDAYS = 5;
	private static final int WEEK_START = 6;
	private static final int PAYDAY = 7;
	private static final int CALENDAR_WEEK = 8;
	private static final int PAID_HOLIDAYS = 9;
	
	private int mDialog;
	/**
	 * Kept as CharSequence because getText keeps any styling defined in the string resource.
	 */
	private CharSequence text;
	
	public static HelpDialog newInstance(int dialog) {
		HelpDialog f = new HelpDialog();
		
		f.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		
		Bundle args = new Bundle();
		
		args.putInt("dialog", dialog);
		
		f.setArguments(args);
	    
	    return f;
	} 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mDialog = getArguments().getInt("dialog");
		
		// A code outside 1 to 9 matches no case and leaves text null, so the help TextView shows
		// nothing.
		switch(mDialog) {
		case BACKUPS:
			this.text = getResources().getText(R.string.help_backups);
			break;
		case TAX:
			this.text = getResources().getText(R.string.help_tax);
			break;
		case TAX_LIMIT:
			this.text = getResources().getText(R.string.help_tax_limit);
			break;
		case CARD_TIPS_TAX:
			this.text = getResources().getText(R.string.help_tips_tax);
			break;
		case HOLIDAYS:
			this.text = getResources().getText(R.string.help_holidays);
			break;
		case WEEK_START:
			this.text = getResources().getText(R.string.help_week_start);
			break;
		case PAYDAY:
			this.text = getResources().getText(R.string.help_payday);
			break;
		case CALENDAR_WEEK:
			this.text = getResources().getText(R.string.help_calendar_week);
			break;
		case PAID_HOLIDAYS:
			this.text = getResources().getText(R.string.help_paid_holidays);
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.dialog_help, container, false);
		
		((TextView) v.findViewById(R.id.txtHelp)).setText(this.text);
		
		Button button = (Button) v.findViewById(R.id.btnOk);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				// The OK button is the dialog's own close path and does nothing else.
				dismiss();
				
			}
		});
		
		return v;
	}
}
