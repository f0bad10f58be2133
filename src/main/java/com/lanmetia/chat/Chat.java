/*
 * Login screen for the chatroom. It applies the stored theme, binds the email, password and button
 * views, and sends button clicks to its own onClick, where only the forgot-password and register
 * buttons open another activity. The heading names the chatroom after a stored name, and the
 * toolbar's Up arrow closes the screen.
 */
package com.lanmetia.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmetia.christmasradio.R;
import com.lanmetia.utilities.GetThis;

public class Chat extends AppCompatActivity implements View.OnClickListener {
    EditText loginEmail, loginPassword;
    TextView loginRules, loginForgotPassword, loginMessage;
    Button loginLogin, loginRegister, loginGoogle;
    GetThis gt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gt = new GetThis(getApplicationContext());
        // The theme has to be applied before setContentView, otherwise the inflated views would
        // not take its attributes.
        setTheme(gt.getTheme());
        setContentView(R.layout.social_chat);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // The action bar exists here because the toolbar was installed on the previous line; the
        // title is then cleared so no app title shows.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);

        loginEmail = findViewById(R.id.loginEmail);
        loginPassword = findViewById(R.id.loginPassword);
        loginRules = findViewById(R.id.loginRules);
        loginForgotPassword = findViewById(R.id.loginForgotPassword);
        loginMessage = findViewById(R.id.loginMessage);

        loginLogin = findViewById(R.id.loginLogin);
        loginRegister = findViewById(R.id.loginRegister);
        loginGoogle = findViewById(R.id.loginGoogle);

        loginForgotPassword.setOnClickListener(this);
        loginLogin.setOnClickListener(this);
        loginRegister.setOnClickListener(this);
        loginGoogle.setOnClickListener(this);

        // Uses the stored "name" string when one is present and falls back to the app_name
        // resource, giving e.g. "Login to Join <name> Chatroom".
        loginMessage.setText("Login to Join " + gt.getThisString("name",getResources().getString(R.string.app_name))+ " Chatroom");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.loginForgotPassword:
                startActivity(new Intent(this,ForgotPassword.class));
                break;

            case R.id.loginRegister:
                startActivity(new Intent(this,Register.class));
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
