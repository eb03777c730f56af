/*
 * Shows a title-less dialog with a header and body text fixed at creation, and passes both strings
 * to the host activity when the user taps share or PDF. newInstance stores the strings in the
 * arguments bundle, and onCreate reads them back. onCreateView then fills the layout and wires the
 * two buttons to the listener. The host activity must implement the listener interface: onAttach
 * casts it and throws if it does not.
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

public class EarningsDialog extends DialogFragment {

	/**
	 * Both strings are read from the fragment arguments in onCreate, so the dialog can show them
	 * again when Android recreates the fragment.
	 */
	private String header;
	private String body;

	/**
	 * Package-private. onAttach overwrites whatever the setter stored with the host activity, so a
	 * setter call only has effect if made after attachment.
	 */
	EarningsDialogFragmentListener listener;
	
	// the fragment holding activity must implement this interface
	public interface EarningsDialogFragmentListener {

		public void onBtnShareClick(String header, String body);
		
		public void onBtnPDFClick(String header, String body);
		
	}
		 
	// call this in calling activity to execute callbacks
	public void setEarningsDialogFragmentListener(EarningsDialogFragmentListener listener) {

	   this.listener = listener;
	    
	}
	
	// empty constructor requested by Android
	public EarningsDialog() {
		
	}
	
	// Used for creating FragmentDialog instance
	public static EarningsDialog newInstance(String header, String body) {
		EarningsDialog f = new EarningsDialog();
		
		// Theme 0 keeps the default theme for the no-title style. The style must be set before the
		// dialog is shown.
		f.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		
		Bundle args = new Bundle();
		
		// These keys must match the ones onCreate reads.
		args.putString("header", header);
		args.putString("body", body);
		
		f.setArguments(args);
	    
	    return f;
	}
	
	@Override
	public void onAttach(Activity activity) {

	  super.onAttach(activity);

	  try {
	    this.listener = (EarningsDialogFragmentListener) activity;
	  } catch (final ClassCastException e) {
	    // Rethrown with the activity's description so the message names the host that lacks the
	    // interface.
	    throw new ClassCastException(activity.toString() + " must implement EarningsDialogFragmentListener");
	  }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getArguments is only filled when the dialog is built through newInstance. Creating it
		// with the empty constructor alone leaves no bundle to read here.
		header = getArguments().getString("header");
		body = getArguments().getString("body");
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.earnings_details, container, false);
		
		TextView txtHeader = (TextView) v.findViewById(R.id.txtTitle);
		TextView txtBody = (TextView) v.findViewById(R.id.txtEarnings);
		
		txtHeader.setText(this.header);
		txtBody.setText(this.body);
		
		Button btnShare = (Button) v.findViewById(R.id.btnShare);
		btnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any exception thrown by the host's callback is printed and swallowed, so the
				// dialog stays open.
				try {
					
					listener.onBtnShareClick(header, body);
					
			    }
			    catch (Exception e) {
			        e.printStackTrace();
			      System.out.println("Can't set btnShare listener");
			    }
			}
		});
		
		Button btnPDF = (Button) v.findViewById(R.id.btnPDF);
		btnPDF.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					
					listener.onBtnPDFClick(header, body);
					
			    }
			    catch (Exception e) {
			        e.printStackTrace();
			      System.out.println("Can't set btnPDF listener");
			    }
			}
		});
		
		return v;
	}

}
