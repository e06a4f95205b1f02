/*
 * Exercises the hidden log list. Setup writes a log line, opens SJLogListActivity, advances the
 * main looper past the list's delayed build and lays the list out. A plain tap on a row shares the
 * file through a chooser with a content URI. A long press opens a password dialog, and only
 * today's month and day (MMdd) start LookTextActivity with the file path. showsTheLog polls until
 * that viewer's text holds the logged line, and one test repeats this under a locale with a comma
 * decimal separator.
 */
package com.sj.baselibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sj.baselibrary.R;
import com.valdelix.baselibrary.activity.LookTextActivity;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.utils.FileProviderRoots;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

/**
 * The hidden log list: the files the app's log wrote, sharing, and the day's password before viewing.
 */
@RunWith(RobolectricTestRunner.class)
public class SJLogListActivityTest {

    private SJLogListActivity activity;
    private RecyclerView list;

    @Before
    public void openList() throws Exception {
        // Runs before the activity is built, so nothing FileProviderRoots kept from an earlier
        // test carries into this one.
        FileProviderRoots.forget();
        // Ensures at least one log file exists and holds the line that showsTheLog looks for.
        LogManager.getInstance().addLog("engine started");
        activity = Robolectric.buildActivity(SJLogListActivity.class).setup().get();
        // the list is built 1.5 s after start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        list = activity.findViewById(R.id.content_pv);
        list.measure(0, 0);
        // An 8000-pixel-tall box lets rows far down the list get view holders too, which rowOf
        // needs when other tests' files come first.
        list.layout(0, 0, 480, 8000);
    }

    @Test
    public void listsTheLogFilesSharesThemAndShowsOneWithTheDaysPassword() throws Exception {
        // other tests' files may be listed too, in any order: the row of this test's log
        File log = LogManager.getInstance().getFiles()[0];
        int row = rowOf(log.getName());
        // At least the manager's own files are listed; files left by other tests may add more.
        assertTrue(list.getAdapter().getItemCount() >= LogManager.getInstance().getFiles().length);

        // A plain click shares the file rather than opening it.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        assertSharesContentUri(shadowOf(activity).getNextStartedActivity());

        // Long press plus today's password must start the viewer, with the file's path as
        // FILE_PATH.
        type(row, today());
        Intent look = shadowOf(activity).getNextStartedActivity();
        assertEquals(log.getPath(), look.getStringExtra("FILE_PATH"));
        LookTextActivity lookText = showsTheLog(look);
        // The viewer's own share button must also go through a chooser with a content URI.
        lookText.findViewById(R.id.share_btn).performClick();
        assertSharesContentUri(shadowOf(lookText).getNextStartedActivity());
    }

    @Test
    public void aLogOpensWhereTheDecimalSeparatorIsAComma() throws Exception {
        Locale locale = Locale.getDefault();
        // Germany's locale writes decimals with a comma; the finally block restores the old
        // default so later tests are not affected.
        Locale.setDefault(Locale.GERMANY);
        try {
            // The intent is built directly, without the list, because only the viewer's loading is
            // under test.
            Intent look = new Intent().putExtra("FILE_PATH", LogManager.getInstance().getFiles()[0].getPath());
            showsTheLog(look);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aWrongPasswordOpensNothing() {
        // A day earlier (86,400,000 ms back) gives a different MMdd than today, so it must be
        // refused; an empty entry is refused too.
        String yesterday = new SimpleDateFormat("MMdd", Locale.ENGLISH).format(new Date(System.currentTimeMillis() - 86400000L));
        type(0, yesterday);
        assertNull(shadowOf(activity).getNextStartedActivity());
        type(0, "");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static LookTextActivity showsTheLog(Intent look) throws InterruptedException {
        LookTextActivity lookText = Robolectric.buildActivity(LookTextActivity.class, look).setup().get();
        TextView content = lookText.findViewById(R.id.content_tv);
        // Polls up to 100 times, 20 ms apart (about 2 s), and idles the main looper each round so
        // posted results reach the view.
        for (int i = 0; i < 100 && content.length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(content.getText().toString().contains("engine started"));
        return lookText;
    }

    /**
     * Scans every adapter position, so every row must have been laid out; it fails the test
     * instead of returning a sentinel when the name is absent.
     */
    private int rowOf(String name) {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            TextView row = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.name_tv);
            if (name.equals(row.getText().toString())) {
                return position;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /** Long-presses the row and enters the text in the password dialog. */
    private void type(int row, String password) {
        list.findViewHolderForAdapterPosition(row).itemView.performLongClick();
        // Relies on the long press having shown its dialog synchronously; otherwise this would be
        // an earlier dialog or null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password_et)).setText(password);
        dialog.findViewById(R.id.confirm_btn).performClick();
    }

    private static String today() {
        // Month and day, two digits each, formatted with English digits: the password the list
        // accepts.
        return new SimpleDateFormat("MMdd", Locale.ENGLISH).format(new Date());
    }

    /**
     * Checks that the chooser wraps an ACTION_SEND whose stream is a content URI under the app's
     * file provider authority.
     */
    private static void assertSharesContentUri(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.valdelix.macrochip.sj.gps.pro.fileProvider", uri.getAuthority());
    }
}
