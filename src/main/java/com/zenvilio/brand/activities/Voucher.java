/*
 * Lets the user redeem a voucher code. The redeem button is enabled only while the input holds
 * exactly 16 characters. A click shows a non-cancelable progress dialog and calls redeemVoucher,
 * which posts the user's id and tocken from the decrypted stored user data, SHA256.codeFive and
 * the code as form fields. The server's JSON reply, or a network error, is then shown in that same
 * dialog. One request queue, made in onCreate, serves every redeem.
 */
package com.zenvilio.brand.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zenvilio.brand.R;
import com.zenvilio.brand.support.SHA256;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Voucher extends AppCompatActivity {
    SharedPreferences prefs;
    String prefsFile = "com.android.google.general.config";
    String checkingLabel = "Checking";
    String dataKey = "config_part_primary";
    String transferStateKey = "config_deep_transfer_state";
    String currentStatus = checkingLabel;
    JSONObject userData, response;
    RequestQueue requestQueue;
    TextInputLayout codeLayout;
    EditText codeInput;
    Button redeemButton;
    SweetAlertDialog dialog;
@Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);
        // Created once and reused for each redeem request.
        requestQueue = Volley.newRequestQueue(Voucher.this);
        prefs = getSharedPreferences(prefsFile, 0);

    try {
        // Read once here; redeemVoucher decrypts the stored data again on each click, so it uses
        // the data stored at that time.
        userData = new JSONObject(SHA256.encryptOrDecrypt(prefs.getString(dataKey, SHA256.encryptedPartSix), false));
    } catch (JSONException e) {
        e.printStackTrace();
    }
        codeLayout = (TextInputLayout) findViewById(R.id.vc_code_layout);
        codeInput = (EditText) findViewById(R.id.vc_voucher_code);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Exactly 16 characters enable the button; any other length, such as 15 or 17,
                // disables it. Until the first edit, the layout sets the button's state.
                if (charSequence.length() == 16)
                    redeemButton.setEnabled(true);
                else redeemButton.setEnabled(false);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        redeemButton = (Button) findViewById(R.id.vc_redeem);
        redeemButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                // A new dialog for each click. It cannot be closed by an outside touch or the back
                // key, so it stays until the request callbacks change it.
                dialog = new SweetAlertDialog(Voucher.this);
                dialog.b("Applying Voucher Code....");
                dialog.a("Please Wait");
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.a(5, false);
                dialog.show();
                 redeemVoucher(codeInput.getText().toString());
        }
    });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();
        getSupportActionBar().setElevation(0.0F);


}
ArrayList keys, values;
/**
 * Builds the four form fields as parallel key and value lists, index by index, then posts them. A
 * JSONException while decrypting the data or reading id or tocken stops before the request is
 * made.
 */
void redeemVoucher(final String code) {
        try {
        keys = new ArrayList();
        values = new ArrayList();
        userData = new JSONObject(SHA256.encryptOrDecrypt(prefs.getString(dataKey, SHA256.encryptedPartSix), false));
        keys.add("id");
        values.add(userData.getString("id"));
        keys.add("tocken");
        values.add(userData.getString("tocken"));
        keys.add("iex");
        values.add(SHA256.codeFive);
        //Offer Code
        keys.add("voucher_code");
        values.add(code);
        // Marks the request as a POST. getParams() builds form parameters only for a POST.
        final int method_code = Request.Method.POST;
        // the request keeps the lists built for this click
        final ArrayList requestKeys = keys, requestValues = values;

        // The URL is hexToUtf8 applied to the root and adamantium string resources joined
        // together.
        StringRequest x = new StringRequest(method_code,
                new SHA256().hexToUtf8(getString(R.string.root) + getString(R.string.adamantium)),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Kept in a field so the listener reads the reply through
                            // Voucher.this.
                            Voucher.this.response = new JSONObject(response);
                            // A response without "error" is shown as a failure. The
                            // description is shown for both success and failure.
                            if (Voucher.this.response.has("error")) {
                                dialog.b(Voucher.this.response.optString("description"));
                                // error is read as text and compared without case, so "false",
                                // "FALSE" or a JSON false count as success; any other value is a
                                // failure.
                                if (Voucher.this.response.getString("error").equalsIgnoreCase("false")) {
                                    dialog.a(2, false);
                                    dialog.a("Success");
                                } else {
                                    dialog.a(3, false);
                                    dialog.a("Voucher Redeem Failed");
                                }
                                dialog.c = new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.b(false);
                                    }
                                };
                            } else {
                                dialog.a(3, false);
                                dialog.a("Voucher Redeem Failed");
                                dialog.b("Please Retry");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialog.a(1, false);
                            dialog.a("Error");
                            dialog.b("Please Retry");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures, timeouts included, are shown in the dialog and logged
                        // to Crashlytics.
                        dialog.a(1, false);
                        dialog.b("Network Error! please Retry");
                        dialog.a("Error");
                        dialog.c = new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.b(false);
                            }
                        };
                        com.crashlytics.android.Crashlytics.getInstance().core.logException(error);
                    }
                }

        ) {

            // Pairs requestKeys[i] with requestValues[i]. Both lists hold four entries, so the map
            // gets id, tocken, iex and voucher_code.
            @Override
            protected Map<String, String> getParams() {
                if (method_code == Request.Method.POST) {
                    Map<String, String> param = new HashMap<>();
                    for (int i = 0; i < requestValues.size(); i++) {
                        param.put(requestKeys.get(i).toString(), requestValues.get(i).toString());
                    }
                    return param;
                } else {
                    return null;
                }

            }

        };
        // 50000 ms timeout and zero retries, so Volley does not send a timed-out redeem a second
        // time. Caching is off for this POST.
        x.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        x.setShouldCache(false);
        requestQueue.add(x);
    } catch (JSONException e) {
        e.printStackTrace();
    }

}

}
