/*
 * Feedback form screen that collects a name, email, optional phone, subject and message, validates
 * them, and then either posts the message to a remote endpoint or hands it to an installed mail
 * app. The send button runs checkData first. Only if every check passes does it read the config
 * flag and pick sendMailRemote (after a connectivity check) or sendMailLocal. Both paths end by
 * hiding the form scroller and showing the sent panel: the remote path when the server reply's
 * success field is "ok", the local path whenever the mail app returns. The recipient address and
 * station name come from the launching intent's extras, and both send paths read them.
 */
package com.lanmetia.social;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmetia.christmasradio.R;
import com.lanmetia.christmasradio._Config;
import com.lanmetia.utilities.CheckConnection;
import com.lanmetia.utilities.GetThis;
import com.lanmetia.utilities.UserEmailFetcher;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMail extends AppCompatActivity {

    /**
     * Filled from the launching intent in initializeView; sendMailRemote sends contact_email as
     * the "to" parameter, and sendMailLocal builds the recipient and the subject prefix from both.
     */
    private static String contact_email, station_name;

    private TextView toolbarTitle;
    private EditText name, email, subject, message, phone;
    private Button send;
    private ScrollView sv;
    private LinearLayout sentLayout;
    /**
     * Created on first use by showProgressDialog, reused for later sends, and dismissed in the
     * remote reply callback.
     */
    public ProgressDialog pDialog;
    /**
     * Holds the success field of the latest remote reply and is reset to null at the start of each
     * callback.
     */
    public String results;
    public UserEmailFetcher ue;
    private _Config conf;
    private GetThis gt;

    private AQuery aq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gt = new GetThis(getApplicationContext());
        // The theme is set before setContentView so the inflated views pick it up.
        setTheme(gt.getTheme());
        setContentView(R.layout.social_sendmail);

        // initializeView is kept separate because onConfigurationChanged calls it again after
        // re-inflating the layout.
        initializeView();
    }

    /**
     * Binds every view, sets up the toolbar and helpers, reads the intent extras and pre-fills the
     * email field; because it rebinds on each call, the field references always point at the
     * current layout.
     */
    private void initializeView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The built-in title is cleared so that only the custom toolbarTitle view shows text.
        getSupportActionBar().setTitle(null);

        overridePendingTransition(R.anim.slide_finish_in, R.anim.slide_finish_out);

        ue = new UserEmailFetcher();
        conf = new _Config();

        aq = new AQuery(getApplicationContext());

        name = findViewById(R.id.sendmailName);
        subject = findViewById(R.id.sendmailSubject);
        email = findViewById(R.id.sendmailEmail);
        phone = findViewById(R.id.sendmailPhone);
        message = findViewById(R.id.sendmailMessage);

        send = findViewById(R.id.sendmailSend);
        send.setBackgroundResource(gt.getButtonTheme());

        sentLayout = findViewById(R.id.suggestionSentLayout);
        sv = findViewById(R.id.sendmailScroller);

        // UI TYPEFACE
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.title_activity_send_mail));
        toolbarTitle.setSelected(true);
        toolbarTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/arial.otf"), Typeface.NORMAL);

        Intent info = getIntent();
        contact_email = info.getStringExtra("contact_email");
        station_name = info.getStringExtra("station_name");

        try {
            // If the lookup throws, or returns null so that toString throws, the exception is
            // printed and the field stays empty for the user to fill.
            email.setText(ue.getEmail(this).toString());

        } catch (Exception e) {
            e.printStackTrace();

        }

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkData shows its own toast and focuses the failing field, so a false result
                // needs no further handling here.
                if(checkData()) {

                    if(conf.getREMOTE_MAILER()) {
                        if(connection()) {
                            sendMailRemote();
                        } else {
                            // Without a connection nothing is sent and the form keeps what was
                            // typed.
                            Toast.makeText(SendMail.this, "Problem with the server. Please try again later!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        sendMailLocal();
                    }

                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The layout is rebuilt in place, so text and panel visibility are copied out before
        // setContentView and restored after initializeView, email too, so what the user typed
        // wins over the address initializeView fills in.
        super.onConfigurationChanged(newConfig);

        String typedName = name.getText().toString();
        String typedEmail = email.getText().toString();
        String typedPhone = phone.getText().toString();
        String typedSubject = subject.getText().toString();
        String typedMessage = message.getText().toString();

//        keep layout view visibility
        int main = sv.getVisibility();
        int sent = sentLayout.getVisibility();

        // setContentView replaces every view, so initializeView must follow to rebind the fields,
        // the button listener and the toolbar.
        setContentView(R.layout.social_sendmail);
        initializeView();

        name.setText(typedName);
        phone.setText(typedPhone);
        subject.setText(typedSubject);
        message.setText(typedMessage);
        name.setText(typedName);
        email.setText(typedEmail);


//        restore layout visibility
        sv.setVisibility(main);
        sentLayout.setVisibility(sent);

        Log.d("OnConfig", "yes");

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure: name, email present,
     * email format, subject, phone, message. Only the exact empty string counts as missing, so
     * whitespace-only input passes. Example: name "A", email "a@b" and a blank subject fail at the
     * email format step, before the subject is looked at.
     */
    public boolean checkData() {
        if("".equals(name.getText().toString())) {
            name.requestFocus();
            Toast.makeText(this, "Name Required", Toast.LENGTH_SHORT).show();
            return false;
        } else if("".equals(email.getText().toString()) ) {
            email.requestFocus();
            Toast.makeText(this, "Email Required", Toast.LENGTH_SHORT).show();
            return false;
        } else if(!isEmailValid(email.getText().toString())) {
            email.requestFocus();
            Toast.makeText(this, "Email Invalid", Toast.LENGTH_SHORT).show();
            return false;
        } else if("".equals(subject.getText().toString())) {
            subject.requestFocus();
            Toast.makeText(this, "Subject Required", Toast.LENGTH_SHORT).show();
            return false;
        } else if(!"".equals(phone.getText().toString()) && !isValidPhoneNumber(phone.getText().toString())) {
            phone.requestFocus();
            Toast.makeText(this, "Invalid Phone Number", Toast.LENGTH_SHORT).show();
            return false;
        } else if("".equals(message.getText().toString())) {
            message.requestFocus();
            Toast.makeText(this, "Message Required", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";

        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(email);

        if (matcher.matches()) {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Returns false for empty input, but checkData only calls this after it has already ruled out
     * empty text.
     */
    private static boolean isValidPhoneNumber(String target) {
        if (target == null || TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.PHONE.matcher(target).matches();
        }
    }

    /**
     * Shows the progress dialog, then posts the form fields and the recipient details to a URL
     * whose text is Base64-decoded from a stored setting. The JSON reply is handled in the
     * callback.
     */
    public void sendMailRemote() {
        showProgressDialog("Sending Email");
        try {
            byte[] hash = Base64.decode(gt.getThisString("suggestion_hash", ""), Base64.DEFAULT);
            String URL = new String(hash);

            // The body is HTML: the user's text followed by a footer that links the app's store
            // page by package name and names the app, its version and the origin screen.
            String sendMail = message.getText().toString() + "<br/><br/><hr/>This message was sent using <a href=\"https://play.google.com/store/apps/details?id="
                    + getApplicationContext().getPackageName() + "\"><b>"
                    + gt.getThisString("name", getString(R.string.app_name)) + "<b/></a> App for Android."
                    + "<br/><b>App Version:</b> 5.0.14<br/><b>Origin:</b> Social->Send Mail";

            Map<String, String> params = new HashMap<String, String>();
            params.put("name", name.getText().toString());
            params.put("email", email.getText().toString());
            params.put("subject", subject.getText().toString());
            params.put("phone", phone.getText().toString());
            params.put("message", sendMail);
            params.put("to", contact_email);
            // toname uses the stored name setting, with the app_name string resource passed as its
            // default.
            params.put("toname", gt.getThisString("name", getString(R.string.app_name)));

            Log.i("name", name.getText().toString());
            Log.i("email", email.getText().toString());
            Log.i("subject", subject.getText().toString());
            Log.i("phone", phone.getText().toString());
            Log.i("message", sendMail);
            Log.i("to", contact_email);
            Log.i("toname", gt.getThisString("name", getString(R.string.app_name)));
            Log.i("URL", URL);

            // AQuery sends the params map as a form POST, parses the reply as a JSONObject and
            // runs the callback on the main thread, so the callback can change views and show
            // dialogs.
            aq.ajax(URL, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    Log.i("AJAX RESULTS CODE", "" + status.getCode());
                    // A screen the user has left shows no dialogs.
                    if (isFinishing()) return;
                    try {
                        Log.i("JSON", "" + json);

                        if (pDialog != null) {
                            try {
                                pDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Each reply starts without a result. When json is null (no answer),
                        // only the status-code check and the final else can apply.
                        results = null;
                        if (json != null) {
                            // A reply without the response object or its success field throws
                            // JSONException, which ends in the "Unknown problem" dialog.
                            JSONObject jobj = json.getJSONObject("response");
                            results = jobj.getString("success");
                            Log.i("JSON RESULTS", results);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showDialog("Failed", "Unknown problem. Please try again later");
                        return;
                    }

                    // The 504 check sits among the code matches, so it wins whenever results
                    // matched none of the codes above it. Example: a null reply with status 504
                    // shows "Server Problem", while a null reply with status 500 falls through to
                    // "Unknown problem".
                    if ("ok".equals(results)) {
                        sv.setVisibility(View.GONE);
                        sentLayout.setVisibility(View.VISIBLE);

                    } else if ("emailbanned".equals(results)) {
                        showDialog("Error", "Your email has been banned!");

                    } else if ("invalidemail".equals(results)) {
                        showDialog("Invalid", "Required valid email!");

                    } else if ("failed".equals(results)) {
                        showDialog("Failed to send", "Please try again later!");

                    } else if ("notsent".equals(results)) {
                        showDialog("Failed to send", "There's a problem with the server at the moment. Please try again later.");

                    } else if ("ipbanned".equals(results)) {
                        showDialog("Failed to send", "Your IP has been banned.");

                    } else if(status.getCode() == 504) {
                        showDialog("Server Problem", "Our server might have problem. Please try again later.");

                    } else if ("error".equals(results)) {
                        showDialog("Data Error", "Your entry could not be processed!");

                    } else {
                        showDialog("Failed", "Unknown problem. Please try again later");
                    }

                    Log.i("URL", "" + url);

                }
            });

        } catch (NullPointerException e) {
            // A NullPointerException raised while building the request is printed, and no result
            // dialog is shown.
            e.printStackTrace();
        }
    }

    /**
     * Hands the message to an external mail app rather than sending it. The recipient is formatted
     * as "Name <address>", and the subject is prefixed with the station name in brackets. Example:
     * station "North" and subject "Hi" give "[North] Hi".
     */
    public void sendMailLocal() {
        Intent mail = new Intent(Intent.ACTION_SEND);
        String m = "<b>Messages:</b><br/>" + message.getText().toString()+"<br/><br/><hr/>This message was sent using <a href=\"https://play.google.com/store/apps/details?id="
                + getApplicationContext().getPackageName()+"\"><b>"
                + gt.getThisString("name", getString(R.string.app_name)) + "<b/></a> App for Android."
                + "<br/><b>App Version:</b> 5.0.14<br/><b>Origin:</b> Social->Send Mail";

        // The message/rfc822 type narrows the handlers to apps that accept email.
        mail.setType("message/rfc822");
        mail.putExtra(Intent.EXTRA_EMAIL, new String[]{station_name.toString()+" <"+contact_email.toString()+">"});
        mail.putExtra(Intent.EXTRA_SUBJECT, "["+station_name.toString()+"] "+subject.getText().toString());
        // The HTML body is converted to styled text, so mail apps show the formatting rather than
        // the tags.
        mail.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(""+m));

        try {
            // Request code 1234 lets onActivityResult recognise the return from the mail app.
            startActivityForResult(mail, 1234);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(SendMail.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any return with code 1234 shows the sent panel, whatever resultCode says.
        switch (requestCode) {
            case 1234:
                sv.setVisibility(View.GONE);
                sentLayout.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Returns CheckConnection's verdict for the application context.
     */
    public boolean connection() {
        CheckConnection ce = new CheckConnection();

        if(ce.checkNow(getApplicationContext())) {
            return true;

        } else {
            return false;

        }
    }

    /**
     * Builds a dialog whose only button, OK, simply closes it.
     */
    public void showDialog(String title, String message) {
        AlertDialog.Builder b = new AlertDialog.Builder(SendMail.this);
        b.setTitle(title);
        b.setMessage(message);
        b.setPositiveButton("OK", null).show();
    }

    /**
     * Reuses one ProgressDialog per activity instance. show runs in finally so the dialog still
     * appears if configuring it throws. The back key can cancel it, but a touch outside cannot.
     */
    public void showProgressDialog(String message) {
        try {
            if (pDialog == null) {
                pDialog = new ProgressDialog(SendMail.this);
            }

            pDialog.setMessage(message+"...");
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setCancelable(true);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            pDialog.show();
        }
    }
}
