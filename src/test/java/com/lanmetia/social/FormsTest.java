/*
 * Exercises the contact form SendMail and the song request form Request in the same way. Each test
 * opens a form with a station name and a target address, fills the fields, taps Send, then checks
 * toasts, alert dialogs, the messages the mailer received or the mail app intent. IDS maps both
 * forms to view ids by fixed slot, so one set of helpers serves both forms. The mailer URL reaches
 * the forms Base64-encoded under suggestion_hash, and tests replace it to point the forms at other
 * endpoints. LocalMailer shadows _Config to take the route that hands the message to a mail app.
 */
package com.lanmetia.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmetia.christmasradio.Harness;
import com.lanmetia.christmasradio.R;
import com.lanmetia.christmasradio._Config;
import com.lanmetia.utilities.GetThis;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contact form (SendMail) and the song request form (Request): checks, mailer, mail app. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {
    /**
     * These values index the rows of IDS. The request row has only seven ids and no subject, so
     * slot 7 is read only for MAIL.
     */
    static final int MAIL = 0, REQUEST = 1;
    // name, email, phone, message, send, scroller, sent panel, subject
    static final int[][] IDS = {
            {R.id.sendmailName, R.id.sendmailEmail, R.id.sendmailPhone, R.id.sendmailMessage,
                    R.id.sendmailSend, R.id.sendmailScroller, R.id.suggestionSentLayout, R.id.sendmailSubject},
            {R.id.requestName, R.id.requestEmail, R.id.requestPhone, R.id.requestMessage,
                    R.id.requestSend, R.id.requestScroller, R.id.requestSentLayout}};

    /** The local route: a build whose _Config says getREMOTE_MAILER() false. */
    @Implements(_Config.class)
    public static class LocalMailer {
        @Implementation
        public boolean getREMOTE_MAILER() {
            // Returning false sends both forms down the mail-app route that
            // localRouteHandsTheMailToAMailApp checks.
            return false;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The servers are started first because the mailer URL comes from them; NO_WRAP keeps the
        // stored Base64 value on one line.
        Harness.servers();
        new GetThis(RuntimeEnvironment.getApplication()).saveThisString("suggestion_hash",
                Base64.encodeToString(Harness.mailer.url().getBytes(), Base64.NO_WRAP));
    }

    static Activity open(int form) {
        Class<? extends Activity> c = form == MAIL ? SendMail.class : Request.class;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("station_name", "Frostvale Radio Sample")
                .putExtra(form == MAIL ? "contact_email" : "request_email", "dj@example.com");
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Fills name, email, phone, message (and subject "Hello" on SendMail) and taps Send. */
    static void send(Activity a, int form, String... v) {
        // Writes v[0] to v[3] into the first four slots; a fifth entry, such as the expected toast
        // in formsRefuseBadFields, is ignored.
        for (int k = 0; k < 4; k++) ((EditText) a.findViewById(IDS[form][k])).setText(v[k]);
        // The subject is always refilled with "Hello", so only an explicit clear after this call
        // can make the subject check fail.
        if (form == MAIL) ((EditText) a.findViewById(IDS[MAIL][7])).setText("Hello");
        a.findViewById(IDS[form][4]).performClick();
    }

    /**
     * A form counts as sent only when the sent panel is visible and the form's scroller is GONE.
     */
    static boolean sent(Activity a, int form) {
        return a.findViewById(IDS[form][6]).getVisibility() == View.VISIBLE
                && a.findViewById(IDS[form][5]).getVisibility() == View.GONE;
    }

    static Map<String, String> sendsThroughMailer(int form) throws Exception {
        Activity a = open(form);
        List<Map<String, String>> out = Harness.mailer.sent();
        // The count is taken before sending, so the new message is found at that index even if
        // earlier tests left messages; out is read again after the send, so this relies on sent()
        // returning a list that grows as mail arrives.
        int before = out.size();
        send(a, form, "Ann", "ann@snow-mail.example", "555-1234", "More carols");
        Harness.waitFor("sent panel", () -> sent(a, form));
        ArrayList<View> thanks = new ArrayList<>();
        a.findViewById(IDS[form][6]).findViewsWithText(thanks, "has been sent", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, thanks.size());
        assertEquals(before + 1, out.size());
        Map<String, String> m = out.get(before);
        assertEquals("dj@example.com", m.get("to"));
        assertEquals("ann@snow-mail.example", m.get("email"));
        assertTrue(m.get("message").startsWith("More carols"));
        return m;
    }

    @Test
    public void contactFormSendsThroughTheMailer() throws Exception {
        assertEquals("Hello", sendsThroughMailer(MAIL).get("subject"));
    }

    @Test
    public void requestFormSendsThroughTheMailer() throws Exception {
        // The subject must be "Song Request" followed by three two-digit groups in parentheses,
        // for example "Song Request (01-02-03)".
        assertTrue(sendsThroughMailer(REQUEST).get("subject").matches("Song Request \\(\\d\\d-\\d\\d-\\d\\d\\)"));
    }

    @Test
    public void formsRefuseBadFields() {
        // Each row holds name, email, phone, message and the expected toast. All other fields in a
        // row are valid, so each row trips one check: an empty name, an email with no dot after
        // the @, letters in the phone, or an empty message. An empty phone passes.
        String[][] cases = {{"", "ann@example.com", "", "Hi", "Name Required"},
                {"Ann", "ann@example", "", "Hi", "Email Invalid"},
                {"Ann", "ann@example.com", "abc", "Hi", "Invalid Phone Number"},
                {"Ann", "ann@example.com", "", "", "Message Required"}};
        // One activity is reused for every case, since each send overwrites all four fields.
        for (int form : new int[] {MAIL, REQUEST}) {
            Activity a = open(form);
            for (String[] c : cases) {
                send(a, form, c);
                assertEquals(c[4], ShadowToast.getTextOfLatestToast());
            }
            if (form == MAIL) {
                ((EditText) a.findViewById(IDS[MAIL][7])).setText("");
                a.findViewById(IDS[MAIL][4]).performClick();
                assertEquals("Subject Required", ShadowToast.getTextOfLatestToast());
            }
            // A null pDialog shows that no send was started for any of the refused inputs.
            assertNull(form == MAIL ? ((SendMail) a).pDialog : ((Request) a).pDialog);
            assertFalse(sent(a, form));
        }
    }

    /** The messages of the alert dialogs shown since the first count. */
    static List<String> alerts(int from) {
        // Only support-library alert dialogs from index from onward count; their text is read from
        // the platform message view.
        List<String> out = new ArrayList<>();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (Dialog d : shown.subList(from, shown.size()))
            if (d instanceof android.support.v7.app.AlertDialog)
                out.add(((TextView) d.findViewById(android.R.id.message)).getText().toString());
        return out;
    }

    @Test
    public void bannedAddressGetsTheBannedDialogAndABadOrNoAnswerTheFailureOnce() throws Exception {
        int port;
        // Binds a free port and closes the socket at once, leaving a port where nothing is
        // expected to answer.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        GetThis gt = new GetThis(RuntimeEnvironment.getApplication());
        for (int form : new int[] {MAIL, REQUEST}) {
            // The mailer URL is restored at the start of each pass, because the later steps
            // replace it.
            gt.saveThisString("suggestion_hash", Base64.encodeToString(Harness.mailer.url().getBytes(), Base64.NO_WRAP));
            Activity a = open(form);
            // The dialog count is taken before sending, so the alerts of earlier steps or passes
            // are not counted.
            int first = ShadowDialog.getShownDialogs().size();
            send(a, form, "Ann", "banned@example.com", "", "Hi");
            Harness.waitFor("banned dialog", () -> alerts(first).contains("Your email has been banned!"));
            assertFalse(sent(a, form));
            // The progress dialog from the first send is kept and watched in the later steps to
            // tell when each reply has been handled.
            Dialog progress = form == MAIL ? ((SendMail) a).pDialog : ((Request) a).pDialog;

            // A reply in JSON without response/success (here Last.fm's error answer).
            gt.saveThisString("suggestion_hash", Base64.encodeToString((Harness.lastFm.url() + "?api_key=x").getBytes(), Base64.NO_WRAP));
            int keyless = ShadowDialog.getShownDialogs().size();
            send(a, form, "Ann", "ann@example.com", "", "Hi");
            Harness.waitFor("keyless reply", () -> !progress.isShowing() && !alerts(keyless).isEmpty());
            // A one-element list proves that the failure alert appeared exactly once for this
            // reply.
            assertEquals(Arrays.asList("Unknown problem. Please try again later"), alerts(keyless));

            gt.saveThisString("suggestion_hash", Base64.encodeToString(("http://127.0.0.1:" + port + "/mailer/send").getBytes(), Base64.NO_WRAP));
            int second = ShadowDialog.getShownDialogs().size();
            send(a, form, "Ann", "ann@example.com", "", "Hi");
            Harness.waitFor("no answer", () -> !progress.isShowing() && !alerts(second).isEmpty());
            // A refused connection must also give exactly one failure alert.
            assertEquals(Arrays.asList("Unknown problem. Please try again later"), alerts(second));
        }
    }

    /** Back cancels the progress and leaves the form before the mailer answers: no dialogs. */
    @Test
    public void aLeftFormShowsNoReplyDialogs() throws Exception {
        for (int form : new int[] {MAIL, REQUEST}) {
            Activity a = open(form);
            int shown = ShadowDialog.getShownDialogs().size();
            send(a, form, "Ann", "banned@example.com", "", "Hi");
            (form == MAIL ? ((SendMail) a).pDialog : ((Request) a).pDialog).cancel();
            // The progress is cancelled and Back is pressed before the mailer's reply can arrive,
            // so the form is finishing when the reply comes.
            a.onBackPressed();
            assertTrue(a.isFinishing());
            // For up to 3 s, the main Looper is idled every 20 ms so that a late reply would have
            // the chance to show a dialog.
            for (long end = System.currentTimeMillis() + 3000; alerts(shown).isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20))
                shadowOf(Looper.getMainLooper()).idle();
            assertTrue(alerts(shown).isEmpty());
        }
    }

    @Test
    @Config(shadows = LocalMailer.class)
    public void localRouteHandsTheMailToAMailApp() {
        for (int form : new int[] {MAIL, REQUEST}) {
            Activity a = open(form);
            ShadowActivity s = shadowOf(a);
            // With checkActivities(true), a start intent that no activity resolves fails, so the
            // form must report that no email client is installed and stay unsent.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            send(a, form, "Ann", "ann@example.com", "", "Hi");
            assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
            assertFalse(sent(a, form));

            // Turning the check off lets the same Send record the intent instead.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
            a.findViewById(IDS[form][4]).performClick();
            Intent mail = s.getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            // The recipient is formatted as a name followed by the address in angle brackets.
            assertTrue(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0].endsWith(" <dj@example.com>"));
            // The contact subject carries the full station name and "Hello", while the request
            // subject starts with "[Frostvale Radio] Song Request (".
            assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(form == MAIL ? "[Frostvale Radio Sample] Hello" : "[Frostvale Radio] Song Request ("));
            // Only a RESULT_OK answer from the mail app switches the form to its sent panel.
            s.receiveResult(mail, Activity.RESULT_OK, null);
            assertTrue(sent(a, form));
        }
    }
}
