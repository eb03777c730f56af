/*
 * Runs the PDF export on a background thread and tells the user how it went. onPreExecute shows a
 * toast on the UI thread. doInBackground builds a PDF from the message and title and stores
 * whether it worked in pdfCreated. onPostExecute reads that flag to post a success or failure
 * notification, and falls back to a toast if posting the notification throws. The context must
 * stay usable for the whole run, since every step uses it.
 */
package com.selverex.lib.export;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.selverex.lib.R;
import com.selverex.lib.helper.NotificationHelper;

public class AsyncTaskPdf extends AsyncTask<String, Integer, Integer> {

    private Context ctx;
    private String message;
    private String title;
    /**
     * Set on the worker thread in doInBackground and read on the UI thread in onPostExecute; the
     * task's own result value is not used to carry the outcome.
     */
    private boolean pdfCreated;

    public AsyncTaskPdf(Context ctx, String message, String title) {
        this.ctx = ctx;
        this.message = message;
        this.title = title;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Toast.makeText(ctx, ctx.getResources().getString(R.string.exporting_pdf), Toast.LENGTH_LONG).show();
    }

    @Override
    public Integer doInBackground(String... params) {
        PDF pdf = new PDF(message, title);
        pdfCreated = pdf.ExportMessage(ctx);
        // This null reaches onPostExecute as result; the outcome travels through pdfCreated
        // instead.
        return null;
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    public void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (pdfCreated) {
            try { // try to show a notification, falling back to a toast
                NotificationHelper nf = new NotificationHelper(ctx);
                nf.show(ctx.getResources().getString(R.string.pdf_created),
                        ctx.getResources().getString(R.string.pdf_created_text));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(ctx, ctx.getResources().getString(R.string.pdf_created_text),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            try { // try to show a notification, falling back to a toast
                NotificationHelper nf = new NotificationHelper(ctx);
                nf.show(ctx.getResources().getString(R.string.pdf_not_created),
                        ctx.getResources().getString(R.string.pdf_not_created_text));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(ctx, ctx.getResources().getString(R.string.pdf_not_created_text),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
