/*
 * Shares the message as plain text through the system chooser, with the app name as subject, and
 * reports whether the chooser could be started.
 */
package com.selverex.lib.export;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.selverex.lib.R;

public class Email extends Export {

    public Email(String message) {
        this.message = message;
    }

    public boolean ExportMessage(Context ctx) {
        boolean emailed = false;
        Intent Email = new Intent(android.content.Intent.ACTION_SEND);
        Email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Email.setType("text/plain");
        Email.putExtra(Intent.EXTRA_EMAIL, "");
        Email.putExtra(Intent.EXTRA_SUBJECT, ctx.getResources().getString(R.string.app_name));
        Email.putExtra(Intent.EXTRA_TEXT, message);

        try {
            ctx.startActivity(Intent.createChooser(Email, ctx.getResources().getString(R.string.share)));
            // True only means the chooser opened; it says nothing about whether the user picked an
            // app or sent anything.
            emailed = true;
        } catch (ActivityNotFoundException ex) {
            // When no app can handle the intent, the method shows a toast and returns false.
            System.out.println(ctx.getResources().getString(R.string.no_share));
            Toast.makeText(ctx, ctx.getResources().getString(R.string.no_share),
                    Toast.LENGTH_SHORT).show();
        }

        return emailed;
    }

}
