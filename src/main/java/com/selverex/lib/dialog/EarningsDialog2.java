/*
 * Shows a title-less dialog with earnings details for a whole year or for one month of a year.
 * Year.GetDetails or Month.GetDetails write the details into the body TextView and are also handed
 * the progress bar. Either newInstance overload stores the year, plus an optional month, in the
 * arguments. onCreate reads them back, and onCreateView picks the year or month path and wires the
 * share and PDF buttons. Each button reads the body text at the moment of the click and passes it
 * with the header to the host activity, which must implement the listener interface.
 */
package com.selverex.lib.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selverex.lib.R;
import com.selverex.lib.helper.SFH;
import com.selverex.lib.hours.Month;
import com.selverex.lib.hours.Year;
import com.selverex.lib.settings.SettingsUtil;

public class EarningsDialog2 extends DialogFragment {

	private String header;
	private String body;
	/**
	 * Set in onAttach. It is the context for Year, Month, SettingsUtil and the month-name lookup,
	 * so onCreateView depends on attachment having happened first.
	 */
	private Activity activity;
	
	private int year;
	/**
	 * Stays null when the one-argument newInstance was used, because the bundle then has no
	 * "month" key. A null month selects the year view.
	 */
	private String month;
	
	/**
	 * onAttach replaces any listener given through the setter with the host activity.
	 */
	EarningsDialog2FragmentListener listener;
	
	// the fragment holding activity must implement this interface
	public interface EarningsDialog2FragmentListener {

		public void onBtnShareClick(String header, String body);
		
		public void onBtnPDFClick(String header, String body);
		
	}
		 
	// call this in calling activity to execute callbacks
	public void setEarningsDialog2FragmentListener(EarningsDialog2FragmentListener listener) {

	   this.listener = listener;
	    
	}
	
	// empty constructor requested by Android
	public EarningsDialog2() {
		
	}
	
	// Used for creating FragmentDialog instance
	public static EarningsDialog2 newInstance(int year) {
		
		EarningsDialog2 f = new EarningsDialog2();
		
		f.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		
		Bundle args = new Bundle();
		
		args.putInt("year", year);
		
		f.setArguments(args);
	    
	    return f;
	}
	
	/**
	 * The month string is passed unchanged to SFH.GetMonthStr and to the Month constructor, so it
	 * must be in whatever form those accept.
	 */
	public static EarningsDialog2 newInstance(int year, String month) {
		
		EarningsDialog2 f = new EarningsDialog2();
		
		f.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		
		Bundle args = new Bundle();
		
		args.putInt("year", year);
		args.putString("month", month);
		
		f.setArguments(args);
	    
	    return f;
	}
	
	@Override
	public void onAttach(Activity activity) {

	  super.onAttach(activity);

	  try {
	    this.activity = activity;
		this.listener = (EarningsDialog2FragmentListener) activity;
	  } catch (final ClassCastException e) {
	    throw new ClassCastException(activity.toString() + " must implement EarningsDialogFragmentListener");
	  }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both factories always store "year", so this never falls back to getInt's default of 0.
		this.year = getArguments().getInt("year");
		this.month = getArguments().getString("month");
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.earnings_details2, container, false);
		
		final TextView txtHeader = (TextView) v.findViewById(R.id.txtTitle);
		final TextView txtBody = (TextView) v.findViewById(R.id.txtEarnings);
		final ProgressBar pb = (ProgressBar) v.findViewById(R.id.pb);
		
		// If month is set it is for month. Otherwise its year
		if(month == null || month.equals("")) {
			// Year mode: the header is just the year's digits. An empty month string also lands
			// here.
			header = String.valueOf(year);
			txtHeader.setText(header);
			
			Year mYear = new Year(year, activity);
			// Tax and tax-on-card settings are read fresh from SettingsUtil each time the view is
			// built. GetDetails gets the TextView and the progress bar to write into.
			mYear.GetDetails(SettingsUtil.getTax(activity), SettingsUtil.getTaxOnCard(activity), txtBody, pb);
		} else {
			// Month mode: the header is whatever SFH.GetMonthStr returns for month, then a space,
			// then the year.
			header = SFH.GetMonthStr(month, activity)+" "+String.valueOf(year);
			txtHeader.setText(header);
			
			Month mMonth = new Month(month, year, activity);
			mMonth.GetDetails(SettingsUtil.getTax(activity), SettingsUtil.getTaxOnCard(activity), txtBody, pb);
		}
		
		Button btnShare = (Button) v.findViewById(R.id.btnShare);
		btnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// The body is taken from the TextView at click time, not at creation, because
					// GetDetails, not this class, puts the text there. The body field is
					// overwritten on every click.
					body = txtBody.getText().toString();
					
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
					// Same as for share: the PDF callback receives the text currently shown.
					body = txtBody.getText().toString();
					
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
