/*
 * Calls the library's PDF, e-mail and Dropbox export classes with a Home activity as their Context
 * and checks what each one leaves behind: notification tickers, the Intent that was started, and
 * the files it writes. setUp commits the first-run flags before Home is built and sets inline
 * AsyncTask execution, so each execute() has run by the time the following looper idle returns.
 * lastTicker reads the notification manager's shadow, and the Dropbox tests read the uploaded file
 * from the app's files directory.
 */
package com.selverex.lib.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.free.mwh.Home;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.selverex.lib.helper.DropboxHelper;
import com.selverex.lib.hours.Shift;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

/** L1-L3: the library's export calls, made from a screen of the app as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

	private Activity home;

	@Before
	public void setUp() {
		RuntimeEnvironment.getApplication().getSharedPreferences("MainSettings", 0).edit()
				.putBoolean("FirstRun", false).putBoolean("FirstUpdate", false).commit();
		home = Robolectric.buildActivity(Home.class).setup().get();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private String lastTicker() {
		ShadowNotificationManager nm = shadowOf((NotificationManager)
				home.getSystemService(Context.NOTIFICATION_SERVICE));
		// Reads the ticker text of the entry at index 0 of all posted notifications.
		return nm.getAllNotifications().get(0).tickerText.toString();
	}

	@Test
	public void pdfIsWrittenOnMountedStorageOnly() throws Exception {
		// Until the storage state is set to mounted, the task only reports "PDF not saved".
		new AsyncTaskPdf(home, "Hours 8", "Week 1").execute();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("PDF not saved", lastTicker());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new AsyncTaskPdf(home, "Hours 8", "Week 1").execute();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("PDF saved", lastTicker());
		// The PDF is written under MWH/ in external storage, named "MWH-" plus the title passed to
		// the task.
		File pdf = new File(Environment.getExternalStorageDirectory(), "MWH/MWH-Week 1.pdf");
		String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
		assertTrue(text, text.contains("My Work Hours") && text.contains("Week 1")
				&& text.contains("Hours 8"));
	}

	@Test
	public void emailOpensChooserWithMessage() {
		// ExportMessage returns true and starts a chooser that wraps an ACTION_SEND-style Intent
		// carrying the text and the app's subject.
		assertTrue(new Email("Hours 8").ExportMessage(home));
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Hours 8", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("My Work Hours", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void dropboxUploadStoresShiftLine() throws Exception {
		Shift shift = new Shift("2014-00-06", "20140006", "09:00", "17:00", 0.5f, 7.5f, 60f,
				2f, 3f, 0f, "late", 0f, 0f, home);
		File folder = new File(home.getFilesDir(), "Dropbox");
		assertTrue(folder.createNewFile()); // a file in the folder's place: the upload fails
		new UploadToDropbox(home, shift, new DropboxHelper(home)).execute();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf((NotificationManager) home.getSystemService(
				Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
		assertTrue(folder.delete());
		new UploadToDropbox(home, shift, new DropboxHelper(home)).execute();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Shift uploaded", lastTicker());
		File file = new File(folder, "Monday 6th January 2014");
		// Values are joined by commas with floats in Float.toString form, e.g. 60f as 60.0, and
		// the date appears as Monday 6th January 2014 in the file name.
		assertEquals("2014-00-06,20140006,09:00,17:00,0.5,7.5,60.0,2.0,3.0,late,0.0,0.0",
				new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}

	@Test
	public void dropboxUploadQuotesACommentWithACommaOrQuote() throws Exception {
		Shift shift = new Shift("2014-00-06", "20140006", "09:00", "17:00", 0.5f, 7.5f, 60f,
				2f, 3f, 0f, "late, \"busy\"", 1f, 15f, home);
		new UploadToDropbox(home, shift, new DropboxHelper(home)).execute();
		shadowOf(Looper.getMainLooper()).idle();
		File file = new File(home.getFilesDir(), "Dropbox/Monday 6th January 2014");
		// As in CSV, a comment that contains a comma or quote is wrapped in quotes and each inner
		// quote is doubled.
		assertEquals("2014-00-06,20140006,09:00,17:00,0.5,7.5,60.0,2.0,3.0,\"late, \"\"busy\"\"\",1.0,15.0",
				new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}
}
