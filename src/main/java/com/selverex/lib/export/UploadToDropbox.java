package com.selverex.lib.export;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.selverex.lib.R;
import com.selverex.lib.helper.DropboxHelper;
import com.selverex.lib.helper.NotificationHelper;
import com.selverex.lib.helper.SFH;
import com.selverex.lib.hours.Shift;

/**
 * Uploads one shift as a single comma-separated line on a background thread. Only success is
 * reported to the user.
 */
public class UploadToDropbox extends AsyncTask<String, Integer, Integer> {
    private Context context;
    private Shift shift;
    private boolean shiftUploaded;
    private DropboxHelper dropbox;

    public UploadToDropbox(Context context, Shift shift, DropboxHelper dropbox) {
        this.context = context;
        this.shift = shift;
        this.dropbox = dropbox;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Toast.makeText(context, context.getResources().getString(R.string.dropbox_upload),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public Integer doInBackground(String... params) {
        // Field order is date, week ID, start, end, break, hours, money, card tips, cash tips,
        // comments, overtime hours, overtime money, so anything that reads the file depends on
        // this order. Only a comment holding a comma, quote or line break is quoted, with its
        // quotes doubled, as CSV does.
        String comments = String.valueOf(shift.GetComments());
        if (comments.matches("(?s).*[,\"\r\n].*"))
            comments = "\"" + comments.replace("\"", "\"\"") + "\"";
        String fileContent = shift.GetDate() + "," + shift.GetWeekID() + "," + shift.GetStartTime() +
                "," + shift.GetEndTime() + "," + shift.GetBreak() + "," + shift.GetHours() + "," +
                shift.GetMoney() + "," + shift.GetCardTips() + "," + shift.GetCashTips() + "," +
                comments + "," + shift.GetOvertimeHours() + "," + shift.GetOvertimeMoney();
        System.out.println("Shift: " + fileContent);
        // The file is named by the long date text from SFH.GetDateStr, so shifts on the same date
        // get the same name.
        shiftUploaded = dropbox.UploadShift(SFH.GetDateStr(shift.GetDate(), context),
                fileContent);
        System.out.println("Shift uploaded: " + shiftUploaded);

        return null;
    }

    @Override
    public void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // A failed upload shows no message.
        if (shiftUploaded) {
            try { // try to show a notification, falling back to a toast
                NotificationHelper nf = new NotificationHelper(context);
                nf.show(context.getResources().getString(R.string.shift_uploaded),
                        context.getResources().getString(R.string.shift_uploaded_text));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, context.getResources().getString(R.string.shift_uploaded_text),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
