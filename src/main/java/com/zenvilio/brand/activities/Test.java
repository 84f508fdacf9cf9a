/*
 * Posts the contact, the reset code and the new password to the reset endpoint through FormPost. A
 * successful reply leads back to the login screen. A failed one leaves the typed fields in place
 * for another try.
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
 * Sets a new password with the code that resetemail sent. reset_password opens it with the
 * "reset" or the "notnull" flag; both show the same form.
 */
public class Test extends AppCompatActivity {
    cn.pedant.SweetAlert.SweetAlertDialog dialog;
    EditText contactInput;
    EditText codeInput;
    EditText passwordInput;
    Button submitButton;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        contactInput = (EditText) findViewById(R.id.test_contact);
        codeInput = (EditText) findViewById(R.id.test_code);
        passwordInput = (EditText) findViewById(R.id.test_password);
        submitButton = (Button) findViewById(R.id.test_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh mutable map is built on each tap, since FormPost writes into it.
                Map<String, String> fields = new HashMap<String, String>();
                // The contact field is sent under the key "email"; FormPost adds "iex" to these
                // three entries.
                fields.put("email", contactInput.getText().toString());
                fields.put("code", codeInput.getText().toString());
                fields.put("password", passwordInput.getText().toString());
                // Each tap posts anew and replaces the stored dialog with the new one.
                dialog = FormPost.post(Test.this, R.string.resetpassword, "Resetting Password", fields);
            }
        });
    }
}
