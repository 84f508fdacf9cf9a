/*
 * Shows the wallet balance kept in shared preferences and refreshes it from the server on create,
 * when the stored record parses, and on swipe-to-refresh. The record under primaryConfigKey is
 * passed through SHA256.encryptOrDecrypt with false and parsed as JSON each time it is read.
 * onRefresh posts the email, id and tocken values from it, and a normal reply replaces the whole
 * record before loadBalance redraws from it; a reply with a "response" key clears preferences and
 * opens LoginActivity instead. Two stored flags decide whether the voucher and transfer buttons
 * are shown.
 */
package com.zenvilio.brand.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenvilio.brand.R;
import com.zenvilio.brand.support.SHA256;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener{
    TextView balanceText;
    TextView moneyBalanceText;
    TextView rupeeIcon;
    Button voucherButton;
    Button transferButton;
    SharedPreferences preferences;
    SharedPreferences.Editor prefsEditor;
    /**
     * Preferences file that all reads and writes in this activity use.
     */
    String prefsName = "com.android.google.general.config";
    SwipeRefreshLayout refreshLayout;
    cn.pedant.SweetAlert.SweetAlertDialog dialog;
    String checkingLabel = "Checking";
    String statusLabel = checkingLabel;
    String balance;
    String balanceCopy;
    /**
     * Key of the stored JSON record; when it is missing, reads fall back to
     * SHA256.encryptedPartSix before decoding.
     */
    String primaryConfigKey ="config_part_primary";
    /**
     * transferStateKey controls voucherButton and vcStateKey controls transferButton, as wired in
     * onCreate.
     */
    String transferStateKey="config_deep_transfer_state";
    String vcStateKey ="config_deep_vc_state";
    boolean responseReceived = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with CalligraphyContextWrapper before the activity starts using
        // it.
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    // Called on swipe-to-refresh: asks the server for the current wallet state.
    @Override
    public void onRefresh() {
        preferences = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        try {
            // If the stored record cannot be parsed or lacks a key, the catch below skips the
            // request and no dialog is shown.
            JSONObject j = new JSONObject(SHA256.encryptOrDecrypt(preferences.getString(primaryConfigKey,SHA256.encryptedPartSix), false));
            // keys and values are parallel lists that getParams() pairs by index, so always add to both
            // together.
            List<String> keys = new ArrayList<String>();
            List<String> values = new ArrayList<String>();
            keys.add("email");values.add(j.getString("email"));
            keys.add("id");values.add(j.getString("id"));
            keys.add("tocken");values.add(j.getString("tocken"));
            // iex is a fixed value from SHA256.codeFive, not part of the stored record.
            keys.add("iex");values.add(SHA256.codeFive);
            // The URL comes from hexToUtf8 applied to the root and wallet string resources joined
            // together.
            String Murl = new SHA256().hexToUtf8(getString(R.string.root)+getString(R.string.wallet));
            final WalletActivity act = WalletActivity.this;
            final List<String> finalKeys = keys;
            final List<String> finalValues = values;
            // A new request queue is made on every refresh.
            RequestQueue Mqueue = com.android.volley.toolbox.Volley.newRequestQueue(act);
            StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
                    Murl,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            responseReceived = true;
                            dialog.b(false);
                            try {
                                JSONObject obj = new JSONObject(response);
                                // Any reply with a "response" key, whatever its value, clears
                                // stored preferences and opens LoginActivity instead of updating
                                // the balance.
                                if (obj.has("response")) {
                                    new SHA256().clearPreferences(getApplicationContext());
                                    startActivity(new Intent(act, LoginActivity.class));
                                }else{
                                preferences = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                                // This reads the record still stored, so balance and balanceCopy
                                // get the previous balance; the reply is stored only afterwards.
                                JSONObject j = new JSONObject(SHA256.encryptOrDecrypt(preferences.getString(primaryConfigKey, SHA256.encryptedPartSix), false));
                                balance = j.getString("balance");
                                balanceCopy=balance;
                                prefsEditor=preferences.edit();
                                // The whole reply, passed through encryptOrDecrypt with true,
                                // replaces the stored record, so later reads of email, id, tocken
                                // and balance depend on the reply containing them.
                                prefsEditor.putString(primaryConfigKey,SHA256.encryptOrDecrypt(response,true));
                                prefsEditor.apply();
                                    // apply updates the in-memory preferences at once, so
                                    // loadBalance reads the record just stored; it also stops the
                                    // refresh spinner.
                                    loadBalance();
                                }
                            } catch (JSONException e) {
                                // A reply that is not JSON, or a stored record without balance, is
                                // logged to Crashlytics and the shown balance stays as it was.
                                com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            responseReceived = true;
                            // The error path stops the spinner itself since loadBalance is not
                            // called.
                            refreshLayout.setRefreshing(false);
                            dialog.a(1, false);
                            dialog.b("Network Error! please Retry");
                            dialog.a("Error");
                            dialog.c = new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sd) {
                                    sd.b(false);
                                }
                            };
                            com.crashlytics.android.Crashlytics.getInstance().core.logException(error);
                        }
                    }) {
                // Form parameters of the POST request
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    for (int i = 0; i < finalKeys.size(); i++) {
                        // Entries go into a HashMap, so a repeated key would keep only its last
                        // value.
                        params.put(finalKeys.get(i).toString(), finalValues.get(i).toString());
                    }
                    return params;
                }
            };
            // Each attempt waits up to 50000 ms, with one retry at the default backoff multiplier.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Caching is turned off for this request and the queue's cache cleared, so the reply
            // is not served from Volley's cache.
            jsObjRequest.setShouldCache(false);
            Mqueue.getCache().clear();
            Mqueue.add(jsObjRequest);
            // The dialog is built after the request is queued; Volley delivers replies on the main
            // thread, so the listeners run only after this method returns and dialog is set.
            dialog = new cn.pedant.SweetAlert.SweetAlertDialog(WalletActivity.this);
            dialog.b("Checking Wallet balance....");
            dialog.a("Please Wait");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.a(5, false);
            dialog.show();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // Shows the stored balance cut to two decimals.
    public void loadBalance() {

        preferences = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        try {
            JSONObject j = new JSONObject(SHA256.encryptOrDecrypt(preferences.getString(primaryConfigKey,SHA256.encryptedPartSix), false));
                // The local balance declared here shadows the field, which this method leaves
                // unchanged.
                String balance = j.getString("balance");
                // Truncates to two decimals rather than rounding: "1234.5678" shows "1234.56", and
                // a value with fewer decimals, or no point, is shown whole.
                int temp = balance.indexOf(".");
                if (temp != -1) {
                    balance = balance.substring(0, Math.min(temp+2+1, balance.length()));
                }
            // moneyBalance reads the same balance key, so both views end up with the same text.
            String moneyBalance = j.getString("balance");
            int mB = moneyBalance.indexOf(".");
            if (mB != -1) {
                moneyBalance = moneyBalance.substring(0, Math.min(mB+2+1, moneyBalance.length()));
            }
                balanceText.setText(balance);
            moneyBalanceText.setText(moneyBalance);

            // Stopping the spinner here ends both a swipe refresh and a refresh whose reply just
            // arrived.
            refreshLayout.setRefreshing(false);
        } catch (JSONException e) {
            com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
            e.printStackTrace();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_wallet);
        // Crashlytics is set up through Fabric before the first use of Crashlytics in this method.
        io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics(), new com.crashlytics.android.ndk.CrashlyticsNdk());
        preferences = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        try {
            JSONObject j = new JSONObject(SHA256.encryptOrDecrypt(preferences.getString(primaryConfigKey,SHA256.encryptedPartSix), false));
            final String Email = j.getString("email");
            final String Id = j.getString("id");
            final String Name = j.getString("name");
            // Crash reports get the email, id and name from the stored record; a parse failure is
            // logged and the screen still loads.
            new SHA256().setCrashUserInfo(Email, Id, Name);
        } catch (JSONException e) {
            com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
            e.printStackTrace();
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();
        getSupportActionBar().setElevation(0.0F);
        // Both rupee icon views get the asset font; the rupeeIcon field is left pointing at the
        // second one.
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "font/vbt_font.ttf");
        balanceText = (TextView) findViewById(R.id.wallet_bal);
        moneyBalanceText=(TextView) findViewById(R.id.wallet_money_bal);
        rupeeIcon = (TextView) findViewById(R.id.wallet_rupee_icon1);
        rupeeIcon.setTypeface(font);
        rupeeIcon = (TextView) findViewById(R.id.wallet_rupee_icon2);
        rupeeIcon.setTypeface(font);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_wallet);
        // loadBalance and onRefresh below need balanceText, moneyBalanceText and refreshLayout, so
        // they must stay after these lookups.
        refreshLayout.setOnRefreshListener(this);
        preferences = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        try {
            // The record is parsed and balance read first, so a missing or unreadable record
            // throws here and neither loadBalance nor onRefresh runs.
            JSONObject j = new JSONObject(SHA256.encryptOrDecrypt(preferences.getString(primaryConfigKey,SHA256.encryptedPartSix), false));
            j.getString("balance");
            j.getString("balance");
            loadBalance();
            onRefresh();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        voucherButton=(Button) findViewById(R.id.voucher);transferButton=(Button)
                findViewById(R.id.transfer);

        // The vc flag is stored through encryptOrDecrypt and must decode to "true" to show
        // transferButton, which opens Voucher; a stored flag that decodes to anything else leaves
        // the layout's visibility as it is, and a missing key hides the button.
        if(preferences.contains(vcStateKey)) {
            if (Boolean.parseBoolean(SHA256.encryptOrDecrypt(preferences.getString(vcStateKey,"false"), false))) {
                transferButton.setVisibility(View.VISIBLE);
                transferButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(WalletActivity.this, Voucher.class));
                    }
                });
            }
        }else{
            transferButton.setVisibility(View.GONE);
        }


        // Same rule for the transfer flag, which shows voucherButton and makes it open
        // PayWithMobile.
        if(preferences.contains(transferStateKey)) {
            if (Boolean.parseBoolean(SHA256.encryptOrDecrypt(preferences.getString(transferStateKey, "false"), false))) {
                voucherButton.setVisibility(View.VISIBLE);
                voucherButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(WalletActivity.this, PayWithMobile.class));
                    }
                });
            }
        }else{
            voucherButton.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
	@Override
    public boolean onOptionsItemSelected(MenuItem item){
		boolean b;	
		// The toolbar's up arrow goes to SecondActivity_new and finishes this activity instead of
		// using the default up handling.
		if(item.getItemId()==android.R.id.home){
            startActivity(new Intent(getApplicationContext(),SecondActivity_new.class));	
			finish();
			b=true;}
		else{b=super.onOptionsItemSelected(item);}
		return b;
	}
}
