/*
 * Sends money from the signed-in user's wallet to another user, found by email, ten-digit mobile
 * number or account id. The proceed button checks the recipient and amount, fills the shared
 * fieldKeys and fieldValues lists and queues a "verifyqr" request built by createRequest. Its
 * response opens a dialog with the recipient's name and masked mobile, and the listener attached
 * there rebuilds the lists and queues a "transfer" request. The transfer response either clears
 * stored data and opens LoginActivity, or saves the new balance and token and opens StatusPanel.
 * progressDialog is the single dialog every handler updates.
 */
package com.zenvilio.brand.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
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

public class PayWithMobile extends AppCompatActivity {
    RequestQueue requestQueue;
    /**
     * POST field names and values, paired by index in getParams; each button press and each
     * transfer attempt rebuilds them from scratch.
     */
    ArrayList<String> fieldKeys,fieldValues;
    /**
     * senderJson is the stored login data, read once in onCreate. recipientJson is replaced by
     * every response, so once the transfer reply arrives it no longer holds the verified
     * recipient.
     */
    JSONObject senderJson,recipientJson;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    SweetAlertDialog progressDialog;
    EditText numberInput,amountInput,descriptionInput;
    /**
     * Set by the proceed handler from the recipient field's format and checked again before the
     * transfer is sent.
     */
    Boolean isValidInput=false;
    String preferencesName="com.android.google.general.config";
    String preferencesKey ="config_part_primary";
   Button proceedButton;
    /**
     * Builds a Volley POST request whose form fields come from postKeys and postValues. Its
     * response is handled according to operation, "verifyqr" or "transfer"; any other value parses
     * the body and does nothing more. The caller adds the result to requestQueue.
     */
    public StringRequest createRequest(final String url,final String operation, final ArrayList<String> postKeys,final ArrayList<String> postValues) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Bundle b1=new Bundle();
                try   {
                    // Every response body must be a JSON object; anything else ends in the
                    // JSONException handler below.
                    recipientJson=new JSONObject(response);
                    switch (operation){
                        case "verifyqr":
                            // A response with neither email nor mobile, or with email "unknown",
                            // counts as no user found.
                            if (recipientJson.has("email")||recipientJson.has("mobile")) {
                                try {
                                    if(!recipientJson.optString("email").equalsIgnoreCase("unknown")){
                                       String mob=recipientJson.optString("mobile");
                                        // Keeps the first two and last two characters:
                                        // "9876543210" becomes "98XXXXXX10". Indexes 8 and 9
                                        // assume a number of at least ten characters.
                                        if(!mob.isEmpty()){
                                            // show only the first and last two digits
                                            mob=""+mob.charAt(0)+mob.charAt(1)+"XXXXXX"+mob.charAt(8)+mob.charAt(9);
                                        }
                                        Log.w("MOB",mob);
                                        progressDialog.a(2, false);
                                        progressDialog.a("Confirm the user");
                                        progressDialog.b("Name: " + recipientJson.getString("name")+ "\n\nMobile : "+mob);
                                        progressDialog.d("Confirm");
                                        progressDialog.c("Cancel");
                                        // This listener builds the transfer fields and, unless the
                                        // recipient is the sender, queues the transfer request.
                                        progressDialog.c = new SweetAlertDialog.OnSweetClickListener() {

                                            @Override
                                            public void onClick(SweetAlertDialog dialog) {
                                                dialog.b(false);
                                                try {
                                                    // The recipient id is read from the verify response
                                                    // before the transfer reply can overwrite
                                                    // recipientJson.
                                                    String toId=recipientJson.getString("id");
                                                    // The amount is read from the field again, so an
                                                    // edit made while the dialog was open is what gets
                                                    // sent.
                                                    String amount=amountInput.getText().toString();
                                                    try {
                                                        // Fresh lists replace the verify fields. Keys and
                                                        // values are added in step so index i of each
                                                        // belongs together, ending with the sender's stored
                                                        // "tocken".
                                                        fieldKeys=new ArrayList<>();
                                                        fieldKeys.add("from_id");
                                                        fieldKeys.add("amount");
                                                        fieldKeys.add("description");
                                                        fieldValues=new ArrayList<>();
                                                        fieldValues.add(senderJson.getString("id"));
                                                        fieldValues.add(amount);
                                                        fieldValues.add(descriptionInput.getText().toString());
                                                        fieldKeys.add("to_user");
                                                        fieldValues.add(toId);
                                                        fieldKeys.add("tocken");
                                                        fieldValues.add(senderJson.getString("tocken"));
                                                        // The same checks as the proceed button, on the
                                                        // current amount: "250" passes, while "0", "-5" and
                                                        // "12.5" give 0 or less and show the error.
                                                        if(isValidInput&&!(amount.isEmpty())){
                                                            if(parseAmount(amount)>0){
                                                                showProgress();
                                                                // A recipient id equal to the sender's own id gets a
                                                                // warning, and no request is sent.
                                                                if(toId.equalsIgnoreCase(senderJson.getString("id"))){
                                                                    progressDialog.a(3,false);
                                                                    progressDialog.b("The transferred amount will be deducted \n But never added back to your wallet");
                                                                    progressDialog.a("Clever , Not this time!");
                                                                    progressDialog.d("OK");
                                                                    progressDialog.c = new SweetAlertDialog.OnSweetClickListener() {
                                                                        @Override
                                                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                                            sweetAlertDialog.b(false);
                                                                        }
                                                                    };
                                                                }else{
                                                                    // The URL is the root and transfer string resources
                                                                    // joined and passed through hexToUtf8.
                                                                    requestQueue.add(createRequest(new SHA256().hexToUtf8(getString(R.string.root) + getString(R.string.transfer)), "transfer", fieldKeys, fieldValues));
                                                                }
                                                            }else{
                                                                showMessage("The entered value is not a valid email/mobile/" + SHA256.codePrefix + "-ID\nOr Check the amount");
                                                            }
                                                        }else {
                                                            showMessage("The entered value is not a valid email/mobile/"+SHA256.codePrefix+"-ID\nOr Check the amount");
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }


                                            }
                                        };
                                        progressDialog.b = new SweetAlertDialog.OnSweetClickListener() {

                                            @Override
                                            public void onClick(final SweetAlertDialog dialog) {
                                                dialog.b(false);

                                               }
                                        };
                                    }else{
                                        progressDialog.a("No User Found !");
                                        progressDialog.b("");
                                        progressDialog.a(3,false);
                                        progressDialog.c("ok");
                                        progressDialog.b = new SweetAlertDialog.OnSweetClickListener() {

                                            @Override
                                            public void onClick(final SweetAlertDialog dialog) {
                                                dialog.b(false);
                                            }
                                        };
                                        progressDialog.a(false);
                                    }


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                progressDialog.a("No User Found !");
                                progressDialog.b("");
                                progressDialog.a(3,false);
                                progressDialog.c("ok");
                                progressDialog.b = new SweetAlertDialog.OnSweetClickListener() {

                                    @Override
                                    public void onClick(final SweetAlertDialog dialog) {
                                        dialog.b(false);
                                    }
                                };
                            }
                            break;
                        case "transfer":
                            // This description text, compared ignoring case, rejects the session.
                            // The listener then clears stored preferences and opens LoginActivity.
                            if (recipientJson.getString("description").equalsIgnoreCase("Invalid or Diabled User")) {
                                progressDialog.a(4, false);
                                progressDialog.a("Please Relogin");
                                progressDialog.b("Someone tried to access your A/C");
                                progressDialog.d("ReLogin");
                                progressDialog.c = new SweetAlertDialog.OnSweetClickListener() {

                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.b(false);
                                        new SHA256().clearPreferences(getApplicationContext());
                                        startActivity(new Intent(PayWithMobile.this, LoginActivity.class));
                                    }
                                };

                            } else {
                                // On any other description the response fields go to StatusPanel
                                // in a Bundle. If any of these five keys is missing, getString
                                // throws and "Something went wrong" is shown instead.
                                progressDialog.b(false);
                                b1.putString("msg",recipientJson.getString("description"));
                                b1.putString("error",recipientJson.getString("error"));
                                b1.putString("name",recipientJson.getString("name"));
                                b1.putString("amount",recipientJson.getString("amount"));
                                b1.putString("balance",recipientJson.getString("balance"));
                                preferences =getSharedPreferences(preferencesName,MODE_PRIVATE);
                                // The stored login JSON is re-read and updated so the saved
                                // balance and the token for later requests follow the server;
                                // "ref_no" becomes the new "tocken".
                                JSONObject loginJson= new JSONObject(SHA256.encryptOrDecrypt(preferences.getString(preferencesKey,SHA256.encryptedPartSix),false));
                                if(recipientJson.has("balance")){
                                    loginJson.put("balance",recipientJson.getString("balance"));
                                }
                                if(recipientJson.has("ref_no")){
                                    loginJson.put("tocken",recipientJson.getString("ref_no"));
                                }
                                preferencesEditor = preferences.edit();
                                // Encoded with true, the reverse of the false used when reading;
                                // apply writes to disk in the background.
                                preferencesEditor.putString(preferencesKey, SHA256.encryptOrDecrypt(String.valueOf(loginJson),true));
                                preferencesEditor.apply();
                                PayWithMobile.this.startActivity(new Intent(PayWithMobile.this, StatusPanel.class).putExtras(b1));
                            }
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.a(1, false);
                    progressDialog.b("Something went wrong");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.b("Network Error!");
                progressDialog.c("ok");
                progressDialog.a(1, false);
                progressDialog.b = new SweetAlertDialog.OnSweetClickListener() {

                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.b(false);
                    }
                };
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                if (1 == 1) {

                    Map<String, String> params = new HashMap<String, String>();
                    // The loop is bounded by the values list. A repeated key keeps its last value,
                    // and only key names are logged, not values.
                    for (int i = 0; i < postValues.size(); i++) {
                        params.put(postKeys.get(i), postValues.get(i));
                    }
                    Log.w("POST", String.valueOf(params.keySet()));
                    return params;
                } else {
                    return null;
                }
            }
        };
        // A 50-second timeout. A verify may be retried once, but a transfer gets no retry, so
        // Volley never sends a slow transfer a second time.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, operation.equals("transfer") ? 0 : 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return stringRequest;
    }
    /** The amount as an int, or 0 when it is not a whole number that fits one. */
    static int parseAmount(String amount) {
        try {
            // parseInt accepts a leading sign, so "-5" returns -5, which callers reject with their
            // > 0 test. An empty string or "12.5" returns 0.
            return Integer.parseInt(amount);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    public void showMessage(String msg){
        // Builds a new dialog through showProgress and reuses it as a message box whose listener
        // only closes it.
        showProgress();
        progressDialog.a(3,false);
        progressDialog.b(msg);
        progressDialog.d("ok");
        progressDialog.c = new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(final SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.b(false);
            }
        };

    }
    public void showProgress(){
        // Each call creates a new dialog and stores it in progressDialog, so later handlers update
        // the newest one; touch and back cannot dismiss it.
        progressDialog = new SweetAlertDialog(PayWithMobile.this, 5);
        progressDialog.a.a(60);
       progressDialog.a("").b("Please Wait....");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paywithmobile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();
        getSupportActionBar().setElevation(0.0F);
        preferences =getSharedPreferences(preferencesName,MODE_PRIVATE);
        try {
            // The transfer fields need this object's "id" and "tocken". If the stored data is
            // unreadable, senderJson stays null.
            senderJson= new JSONObject(SHA256.encryptOrDecrypt(preferences.getString(preferencesKey,SHA256.encryptedPartSix),false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        amountInput=(EditText)findViewById(R.id.mobile_amount);
        numberInput=(EditText)findViewById(R.id.mobile_number);
        descriptionInput=(EditText)findViewById(R.id.mobile_description);
        requestQueue =Volley.newRequestQueue(this);
        proceedButton=(Button)findViewById(R.id.mobile_proceed);
        proceedButton.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 String value=numberInput.getText().toString();
                                                 String amount=amountInput.getText().toString();
                                                 fieldKeys=new ArrayList<>();
                                                 fieldValues=new ArrayList<>();
                                                 // The recipient is tried as an email, then as a
                                                 // ten-digit mobile, then as an id; the first match
                                                 // decides the POST key.
                                                 if(Patterns.EMAIL_ADDRESS.matcher(value).matches()){
                                                     fieldKeys.add("email");
                                                     Log.w("email;","true");
                                                     fieldValues.add(value);
                                                     isValidInput=true;
                                                 }else if(value.length()==10 && TextUtils.isDigitsOnly(value)){
                                                     fieldKeys.add("mobile");
                                                     Log.w("mobile;","true");
                                                     fieldValues.add(value);
                                                     isValidInput=true;
                                                 }else if(value.length()==6&&(value.substring(0,3).equalsIgnoreCase(SHA256.codePrefix))||value.length()>=4&&TextUtils.isDigitsOnly(value)){
                                                     isValidInput=true;
                                                     Log.w("vbt;","true");
                                                     fieldValues.add(value);
                                                     fieldKeys.add("id");
                                                 }else{
                                                     isValidInput=false;
                                                 }

                                                 if(isValidInput&&!(amount.isEmpty())){
                                                     if(parseAmount(amount)>0) {
                                                         // Every verify request also carries SHA256.codeFive
                                                         // under "iex".
                                                         fieldValues.add(SHA256.codeFive);
                                                         fieldKeys.add("iex");
                                                         // Although this request is queued before
                                                         // showProgress runs, its handlers still update the
                                                         // new dialog, because Volley delivers responses on
                                                         // the main thread after this click handler returns.
                                                         requestQueue.add(createRequest(new SHA256().hexToUtf8(getString(R.string.root) + getString(R.string.verifyqr)), "verifyqr", fieldKeys, fieldValues));
                                                         showProgress();
                                                     }else{
                                                         showMessage("The entered value is not a valid email/mobile/" + SHA256.codePrefix + "-ID\nOr Check the amount");
                                                     }

                                                 }else {
                                                     // The same message is shown whether the recipient or
                                                     // the amount failed.
                                                     showMessage("The entered value is not a valid email/mobile/"+SHA256.codePrefix+"-ID\nOr Check the amount");                                                 }


                                             }

                                         });
        // Resize mode shrinks the layout when the keyboard opens, so the fields stay visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
