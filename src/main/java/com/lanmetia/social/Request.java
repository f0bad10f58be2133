/*
 * Song-request form that collects a name, an email, an optional phone and a message, checks them
 * with checkData, then sends them one of two ways depending on _Config's remote-mailer flag. The
 * remote path posts the fields through AQuery to an address read from GetThis settings and reacts
 * to a status word in the JSON reply. The local path hands an HTML email to an installed mail app.
 * The recipient address comes from the launching Intent, and the date built in onCreate goes into
 * the subject. Both paths end by hiding the form and showing the sent layout.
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Request extends AppCompatActivity {
    private EditText name;
    private EditText email;
    private EditText phone;
    private EditText message;
    private Button send;
    private String request_email;
    private String station_name;
    private ScrollView sv;
    private LinearLayout sentLayout;
    private UserEmailFetcher ue;
    private _Config conf;
    private AQuery aq;
    public String results;
    private GetThis gt;
    public ProgressDialog pDialog;
    private TextView toolbarTitle;
    /**
     * Set once in onCreate as two-digit month, day and year joined by hyphens, so a request sent
     * later from the same screen keeps the day it was opened.
     */
    String date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // GetThis is built first because the theme has to be applied before setContentView
        // inflates the layout with it.
        gt = new GetThis(getApplicationContext());
        setTheme(gt.getTheme());
        setContentView(R.layout.social_request);
        initializeView();

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("MM-dd-yy");
        date = df.format(c.getTime());
    }

    private void initializeView(){

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is cleared so that only the custom toolbarTitle text shows.
        getSupportActionBar().setTitle(null);

        overridePendingTransition(R.anim.slide_finish_in, R.anim.slide_finish_out);

        ue = new UserEmailFetcher();
        name = findViewById(R.id.requestName);
        email = findViewById(R.id.requestEmail);
        phone = findViewById(R.id.requestPhone);
        message = findViewById(R.id.requestMessage);
        send = findViewById(R.id.requestSend);
        send.setBackgroundResource(gt.getButtonTheme());
        Intent i = getIntent();

        // Both extras come from the launching Intent and are null when the caller did not put
        // them.
        request_email=i.getStringExtra("request_email");
        station_name=i.getStringExtra("station_name");
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.title_activity_request));
        toolbarTitle.setSelected(true);
        toolbarTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/arial.otf"), Typeface.NORMAL);

        // Any exception while fetching or converting the device's address is printed, and the
        // email field is left as it was.
        try {
            email.setText(ue.getEmail(this).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        sentLayout = findViewById(R.id.requestSentLayout);
        sv = findViewById(R.id.requestScroller);
        conf = new _Config();

        aq = new AQuery(getApplicationContext());

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs first. A remote send also needs a live connection, and without
                // one only a toast is shown. A local send needs no connection check.
                if(checkData()) {
                    if(conf.getREMOTE_MAILER()) {

                        if (connection()) {
                            sendMailRemote();
                        } else {
                            Toast.makeText(Request.this, "Problem with the server. Please try again later!", Toast.LENGTH_SHORT).show();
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
        super.onConfigurationChanged(newConfig);
        // Views, the listener and AQuery are all looked up and built again after a configuration
        // change handled in place. The typed email is kept over the one initializeView fills in.
        String typed = email.getText().toString();
        initializeView();
        email.setText(typed);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Home finishes the screen, but the item is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one toast appears and
     * only one field takes focus. Empty means exactly the empty string, so a name of a single
     * space passes.
     */
    public boolean checkData(){
        boolean check = true;
        String blank = "";

        if (blank.equals(name.getText().toString())) {
            name.requestFocus();
            check = false;
            Toast.makeText(this, "Name Required", Toast.LENGTH_SHORT).show();
        } else if (blank.equals(email.getText().toString())) {
            email.requestFocus();
            check = false;
            Toast.makeText(this, "Email Required", Toast.LENGTH_SHORT).show();
        } else if (!isEmailValid(email.getText().toString())) {
            email.requestFocus();
            check = false;
            Toast.makeText(this, "Email Invalid", Toast.LENGTH_SHORT).show();
        }
        else if (!blank.equals(phone.getText().toString()) && !isValidPhoneNumber(phone.getText().toString())) {
            phone.requestFocus();
            check = false;
            Toast.makeText(this, "Invalid Phone Number", Toast.LENGTH_SHORT).show();

        }
        else if (blank.equals(message.getText().toString())) {
            message.requestFocus();
            check = false;
            Toast.makeText(this, "Message Required", Toast.LENGTH_SHORT).show();
        }

        return check;
    }

    public boolean isEmailValid(String email) {
        String regExpn =
                "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";


        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile(regExpn);
        Matcher matcher = pattern.matcher(email);

        return matcher.matches();
    }

    /**
     * Empty input is rejected outright; otherwise the whole string must match Android's
     * Patterns.PHONE.
     */
    private static boolean isValidPhoneNumber(String cellNo) {

        if (!TextUtils.isEmpty(cellNo)) {
            if (!Patterns.PHONE.matcher(cellNo).matches())
                return false;
        }   else {
            return false;
        }
        return true;
    }


    public void sendMailRemote() {
        // The dialog opens before the request is sent and is only dismissed inside the callback.
        showProgressDialog("Sending Request");
        try {

            // The target address is stored Base64-encoded in GetThis settings and decoded to bytes
            // here before use.
            byte[] data = Base64.decode(gt.getThisString("suggestion_hash", ""), Base64.DEFAULT);
            String SERVER_ADDRESS = new String(data);
            // The typed message gets an HTML footer that links to this package's store page and
            // shows the app's display name, version and origin. The display name falls back to
            // app_name.
            String mailBody = message.getText().toString() + "<br/><br/><hr/>This message was sent using <a href=\"https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() + "\"><b>" + gt.getThisString("name", getString(R.string.app_name)) + "<b/></a> App for Android.<br/><b>App Version:</b> 5.0.14<br/><b>Origin:</b> Social->Request";

            Map<String, Object> params = new HashMap<String, Object>();

            params.put("name", name.getText().toString());
            params.put("email", email.getText().toString());
            // The subject carries the date fixed in onCreate.
            params.put("subject", "Song Request (" + date + ")");
            params.put("phone", phone.getText().toString());
            params.put("message", mailBody);
            params.put("to", request_email);
            params.put("toname", gt.getThisString("name", getString(R.string.app_name)));

            Log.i("name", name.getText().toString());
            Log.i("email", email.getText().toString());
            Log.i("phone", phone.getText().toString());
            Log.i("message", mailBody);
            Log.i("to", request_email);
            Log.i("toname", gt.getThisString("name", getString(R.string.app_name)));
            Log.i("URL", SERVER_ADDRESS);

            // The map's entries are sent as the request's parameters, and the reply is parsed into
            // a JSONObject.
            aq.ajax(SERVER_ADDRESS, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {

                    Log.i("AJAX RESULTS CODE", "" + status.getCode());
                    // A screen the user has left shows no dialogs.
                    if (isFinishing()) return;

                    try {

                        Log.i("JSON", "" + json);

                        // Errors from dismiss are swallowed so the reply handling below still
                        // runs. It comes first, so an unreadable reply dismisses it too.
                        if (pDialog != null) {
                            try {
                                pDialog.dismiss();
                            } catch (Exception E) {
                                E.printStackTrace();
                            }
                        }

                        // The reply is expected as {"response":{"success":"..."}}. A failed
                        // request gives a null json and no result; a missing key lands in the
                        // catch below, which shows the only dialog.
                        results = json == null ? null : json.getJSONObject("response").getString("success");

                        Log.i("JSON RESULTS", "" + results);

                    } catch (JSONException | NullPointerException e) {
                        e.printStackTrace();
                        showDialog("Failed", "Unknown problem. Please try again later");
                        return;
                    }
                    // Comparing with a literal first keeps a null result from throwing. Known
                    // status words are checked before the HTTP code. So a 504 shows the
                    // server-problem dialog only when the reply gave no recognised word, as with a
                    // null reply.
                    if("ok".equals(results)){

                        sv.setVisibility(View.GONE);
                        sentLayout.setVisibility(View.VISIBLE);

                    } else if("emailbanned".equals(results)){

                        showDialog("Error", "Your email has been banned!");

                    } else if("invalidemail".equals(results)){

                        showDialog("Invalid", "Required valid email!");

                    } else if("failed".equals(results)){

                        showDialog("Failed to send", "Please try again later!");

                    } else if("notsent".equals(results)){

                        showDialog("Failed to send", "There's a problem with the server at the moment. Please try again later.");

                    } else if("ipbanned".equals(results)){

                        showDialog("Failed to send", "Your IP has been banned.");

                    } else if (status.getCode() == 504 ) {

                        showDialog("Server Problem", "Our server might have problem. Please try again later.");

                    }  else if("error".equals(results)){

                        showDialog("Data Error", "Your entry could not be processed!");

                    }  else {
                        showDialog("Failed", "Unknown problem. Please try again later");
                    }

                    Log.i("URL", "" + url);
                }
            });

        } catch (NullPointerException e){
            e.printStackTrace();
        }

    }

    public void sendMailLocal(){

        // The message/rfc822 type limits the chooser to apps that handle email.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        // Unlike the remote path, the phone number is written into the body, because a mail app
        // has no separate field for it.
        String bodyText = "<b>Messages:</b><br/>" + message.getText().toString() + "<br/><br/><b>Phone:</b> " + phone.getText().toString()+ "<br/><br/><hr/>This message was sent using <a href=\"https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() + "\"><b>" + gt.getThisString("name", getString(R.string.app_name)) + "<b/></a> App for Android.<br/><b>App Version:</b> 5.0.14<br/><b>Origin:</b> Social->Request";
        intent.setType("message/rfc822");
        // The recipient is formatted as "Display Name <address>".
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { gt.getThisString("name", getString(R.string.app_name)) + " <" + request_email.toString() + ">"});
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "[" + gt.getThisString("name", getString(R.string.app_name)) + "] Song Request (" + date + ")");
        // The HTML body is turned into styled text, since mail apps read EXTRA_TEXT as text rather
        // than markup.
        intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("" + bodyText));

        try {
            // A result is requested so that onActivityResult can tell, by code 12345, when the
            // mail app returns.
            startActivityForResult(intent, 12345);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(Request.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked, so any return from the mail app with this request code shows
        // the sent layout.
        if (requestCode == 12345) {

            sv.setVisibility(View.GONE);
            sentLayout.setVisibility(View.VISIBLE);

        }

    }

    public boolean connection(){
        // The connectivity check is delegated to CheckConnection, using the application context.
        return new CheckConnection().checkNow(getApplicationContext());
    }

    public void showDialog(String title, String message){
        // The OK button has no listener, so pressing it only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(Request.this);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null).show();
    }

    /**
     * One ProgressDialog is kept and reused across calls. Back can cancel it, but a touch outside
     * cannot. The message gets "..." appended, so "Sending Request" shows as "Sending Request...".
     */
    public void showProgressDialog(String message){
        try {
            if(pDialog == null) {
                pDialog = new ProgressDialog(Request.this);
            }
            pDialog.setMessage(message + "...");
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setCancelable(true);
        }
        catch(Exception e){
            e.printStackTrace();
        } finally{
            // Called in finally, so the dialog is still shown when setting its message or flags
            // throws.
            pDialog.show();
        }
    }

}
