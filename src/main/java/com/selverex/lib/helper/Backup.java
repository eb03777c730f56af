/*
 * Shows a yes/no alert and, on yes, exports the database through HoursDatabaseHelper, then reports
 * by toast whether it worked. The constructor's context serves the alert, the resources, the
 * helper and the toast.
 */
package com.selverex.lib.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

import com.selverex.lib.R;

/**
 * Backs the database up to the external storage after asking. Restoring is a feature of the other
 * edition.
 */
public class Backup {

	private Context context;

	public interface OnRestoreListener {
		void onRestoreFinished();
	}

	public Backup(Context context) {
		this.context = context;
	}

	public void OpenBackupDialogFree() {
		final Resources res = context.getResources();
		AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
		alertbox.setTitle(res.getString(R.string.backup_db));
		alertbox.setMessage(res.getString(R.string.backup_db_text));

		alertbox.setPositiveButton(res.getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				boolean exported;
				// Any exception while exporting counts as a failed backup. The toast then reports
				// a problem instead of the error leaving the click handler.
				try {
					exported = new HoursDatabaseHelper(context).ExportDatabaseFree();
				}
				catch (Exception e) {
					e.printStackTrace();
					exported = false;
				}
				Toast.makeText(context, res.getString(exported ? R.string.backup_ok : R.string.backup_problem),
						Toast.LENGTH_LONG).show();
			}
		});

		alertbox.setNegativeButton(res.getString(R.string.btn_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) { }
		});

		alertbox.show();
	}
}
