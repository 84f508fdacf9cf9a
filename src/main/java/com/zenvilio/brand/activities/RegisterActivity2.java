/*
 * Collects name, email, mobile and password and posts them through FormPost to the register
 * endpoint. Each tap builds a fresh map, so nothing carries over between attempts, and FormPost
 * adds the brand code before sending.
 */
package com.zenvilio.brand.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenvilio.brand.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-up form. LoginActivity opens it when the sign-up flag is on; a successful reply leads back
 * to the login screen.
 */
public class RegisterActivity2 extends AppCompatActivity {
    /**
     * Holds the latest wait dialog FormPost returned; each tap replaces it.
     */
    cn.pedant.SweetAlert.SweetAlertDialog dialog;
    EditText nameInput;
    EditText emailInput;
    EditText mobileInput;
    EditText passwordInput;
    Button submitButton;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        nameInput = (EditText) findViewById(R.id.register_name);
        emailInput = (EditText) findViewById(R.id.register_email);
        mobileInput = (EditText) findViewById(R.id.register_mobile);
        passwordInput = (EditText) findViewById(R.id.register_password);
        submitButton = (Button) findViewById(R.id.register_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A HashMap is needed because FormPost puts "iex" into this map.
                Map<String, String> fields = new HashMap<String, String>();
                // The keys name, email, mobile and password are the names under which the form
                // fields are posted.
                fields.put("name", nameInput.getText().toString());
                fields.put("email", emailInput.getText().toString());
                fields.put("mobile", mobileInput.getText().toString());
                fields.put("password", passwordInput.getText().toString());
                // The texts are read at tap time, so edits made while a post is in flight do not
                // change it.
                dialog = FormPost.post(RegisterActivity2.this, R.string.register, "Registering....", fields);
            }
        });
    }
}
