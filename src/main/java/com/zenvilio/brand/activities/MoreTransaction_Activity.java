/*
 * Looks up the transaction history of one mobile number and hands the first page to
 * Transaction_Activity. onCreate reads the user's id from the stored profile, and the search
 * button builds a GET address from that id, the brand code and the typed number. fetchTransactions
 * shows a wait dialog. On any reply it writes the raw body into the "TRANS" preferences file, then
 * opens Transaction_Activity with the "more" flag and finishes this screen. A network error leaves
 * the screen open for another search.
 */
package com.zenvilio.brand.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zenvilio.brand.R;
import com.zenvilio.brand.support.SHA256;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches the history for one mobile number. The first page of the reply is cached under "TRANS"
 * as Transaction_Activity caches its pages, and a Transaction_Activity opened with the "more"
 * extra shows that cached page.
 */
public class MoreTransaction_Activity extends AppCompatActivity {
    /**
     * Starts as the profile file and is pointed at the "TRANS" file once a reply arrives.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    String prefsName = "com.android.google.general.config";
    String dataKey = "config_part_primary";
    /**
     * Null until the profile is read, and stays null when the stored profile has no "id".
     */
    String userId;
    EditText numberInput;
    Button searchButton;
    cn.pedant.SweetAlert.SweetAlertDialog dialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_transaction);
        prefs = getSharedPreferences(prefsName, 0);
        try {
            // With no stored profile the default "{}" is parsed, getString("id") throws, and the
            // catch leaves userId null. encryptOrDecrypt returns its text unchanged.
            JSONObject data = new JSONObject(SHA256.encryptOrDecrypt(prefs.getString(dataKey, SHA256.encryptedPartSix), false));
            userId = data.getString("id");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();
        getSupportActionBar().setElevation(0.0F);
        numberInput = (EditText) findViewById(R.id.more_number);
        searchButton = (Button) findViewById(R.id.more_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only page 1 is fetched. For a typed 9876543210 the query reads
                // ?page=1&id=<userId>&brand=ZNV01&number=9876543210, with the number taken as
                // typed.
                fetchTransactions(new SHA256().hexToUtf8(getString(R.string.root)) + new SHA256().hexToUtf8(getString(R.string.transaction)) + "?page=" + "1" + "&id=" + userId + "&brand=" + SHA256.codeFive + "&number=" + numberInput.getText().toString());
            }
        });
    }

    /**
     * GETs the page and, on success, replaces the cached "TRANS" page with it and opens
     * Transaction_Activity on it.
     */
    public final void fetchTransactions(String address) {
        dialog = new cn.pedant.SweetAlert.SweetAlertDialog(this);
        dialog.b("Searching Transactions....");
        dialog.a("Please Wait");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.a(5, false);
        dialog.show();
        StringRequest x = new StringRequest(Request.Method.GET,
                address,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any body the server sends is cached as is, error replies included, and
                        // the next search overwrites it.
                        prefs = getSharedPreferences("TRANS", 0);
                        prefsEditor = prefs.edit();
                        prefsEditor.putString("TRANS", response);
                        // apply updates the in-memory preferences at once and writes to disk
                        // later, so the screen started below already sees the new page.
                        prefsEditor.apply();
                        dialog.b(false);
                        Intent intent = new Intent(MoreTransaction_Activity.this, Transaction_Activity.class);
                        intent.putExtra("more", true);
                        startActivity(intent);
                        // Finishing removes the search form from the stack, so going back from the
                        // results skips it.
                        finish();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The failure is recorded as a non-fatal report before the dialog changes.
                        com.crashlytics.android.Crashlytics.getInstance().core.logException(error);
                        dialog.a(1, false);
                        dialog.b("Network Error! please Retry");
                        dialog.a("Error");
                        dialog.c = new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sd) {
                                sd.b(false);
                            }
                        };
                    }
                });
        // Nothing is kept in Volley's cache, so each search asks the server again; the timeout is
        // 50 seconds with one retry, as in FormPost.
        x.setShouldCache(false);
        x.setRetryPolicy(new DefaultRetryPolicy(50000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(x);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts as back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
