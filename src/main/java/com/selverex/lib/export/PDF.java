/*
 * Writes the message to a PDF on external storage, in an MWH folder, and returns true only when
 * every step finishes without an exception.
 */
package com.selverex.lib.export;

import android.content.Context;
import android.os.Environment;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.selverex.lib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class PDF extends Export {

    public PDF(String message, String title) {
        this.message = message;
        this.title = title;
    }

    public boolean ExportMessage(Context ctx) {
        boolean exported = false;
        try {
            // If storage is not mounted, nothing is written and false is returned.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                new File(Environment.getExternalStorageDirectory().getPath()
                        + "/MWH").mkdirs();
                // The title becomes part of the file name, so exporting again with the same title
                // truncates and rewrites the earlier file.
                OutputStream file = new FileOutputStream(
                        new File(Environment.getExternalStorageDirectory()
                                .getPath() + "/MWH/MWH-" + title
                                + ".pdf"));
                Document document = new Document();
                // Binds a writer to the document and the stream; it must come before open so the
                // content has somewhere to go.
                PdfWriter.getInstance(document, file);
                document.open();
                document.add(new Paragraph(ctx.getResources().getString(R.string.app_name)));
                document.add(new Paragraph(" (" + title + "):\n"));
                document.add(new Paragraph(message));
                file.flush();
                // Closing the document finishes the PDF into the stream, so the stream is closed
                // only afterwards.
                document.close();
                file.close();
                exported = true;
            } else {
                // unable to write to the sdcard
                System.out.println("sdcard not found");
            }
        } catch (Exception e) {
            // Any failure, including opening the stream, is only printed; the caller just sees
            // false.
            e.printStackTrace();
            System.out.println("Cannot create PDF. Sorry.");
        }

        return exported;
    }

}
