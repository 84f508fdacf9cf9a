/*
 * Lets the user send an amount to another account. It shows the recipient from the "name" and "id"
 * arguments with an initial-letter avatar, and on Proceed posts a form through Volley that carries
 * the stored user's "tocken" and "id". That user JSON comes from a shared-preferences entry read
 * through SHA256.encryptOrDecrypt(..., false). After a response, the entry is written back through
 * encryptOrDecrypt(..., true), with any "ref_no" stored as the new "tocken". A response containing
 * "name" opens StatusPanel with the result fields; otherwise, or on a parse or network failure,
 * the progress dialog is left showing an error state.
 */
package com.zenvilio.brand.datacard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenvilio.brand.R;
import com.zenvilio.brand.activities.StatusPanel;
import com.zenvilio.brand.support.SHA256;

import java.util.ArrayList;
import java.util.Map;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class TransferFragment extends android.support.v4.app.Fragment {

    View rootView;
    TextView nameText;
    Button proceedButton;
    ImageView avatarView;
    com.android.volley.RequestQueue requestQueue;
    SweetAlertDialog progressDialog;
    EditText amountInput;
    EditText descriptionInput;
    /**
     * Loaded once in onCreateView and read by requestData; it stays null if the stored text cannot
     * be parsed.
     */
    JSONObject userJson;
    /**
     * Holds the most recently parsed server response.
     */
    JSONObject responseJson;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    String prefsName = "com.android.google.general.config";
    String prefsKey = "config_part_primary";
    /**
     * Must hold a non-empty "name", whose first character feeds the avatar, and an "id" used as
     * the transfer recipient.
     */
    Bundle arguments;
    /**
     * Both lists are rebuilt on every requestData call.
     */
    ArrayList<String> requestKeys;
    ArrayList<String> requestValues;

    /**
     * Creates and shows a new dialog on each call and replaces the field, so later calls on
     * progressDialog affect only the newest one. Back presses and outside touches cannot close it.
     */
    public void showProgressDialog() {
        progressDialog = new SweetAlertDialog(rootView.getContext(), 5);
        progressDialog.a.a(60);
        progressDialog.a("").b("Please Wait....");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * The framework re-creates fragments through this empty constructor, so all input arrives
     * through getArguments().
     */
    public TransferFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        arguments = getArguments();
        // Without arguments, no view is inflated and rootView keeps its earlier value, which is
        // null on first creation.
        if (arguments != null) {

            // attachToRoot is false because the fragment manager adds the returned view to
            // container itself.
            rootView = inflater.inflate(R.layout.proceedtopay, container, false);
            preferences = rootView.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            try {
                // A missing key falls back to SHA256.encryptedPartSix before decoding.
                userJson = new JSONObject(SHA256.encryptOrDecrypt(preferences.getString(prefsKey, SHA256.encryptedPartSix), false));
            } catch (JSONException err) {
                err.printStackTrace();
            }
            // Each view creation builds a new Volley queue, so requests from this fragment use
            // their own queue.
            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(rootView.getContext());
            proceedButton = (Button) rootView.findViewById(R.id.user_proceed);
            avatarView = (ImageView) rootView.findViewById(R.id.user_avatar);
            amountInput = (EditText) rootView.findViewById(R.id.user_amount);
            descriptionInput = (EditText) rootView.findViewById(R.id.user_description);
            nameText = (TextView) rootView.findViewById(R.id.user_name);

            com.amulyakhare.textdrawable.TextDrawable amountDrawable = com.amulyakhare.textdrawable.TextDrawable.builder().beginConfig().bold().toUpperCase()
                    .endConfig().buildRound(String.valueOf(arguments.getString("name").charAt(0)).toUpperCase(), Color.parseColor("#0097A7"));
            avatarView.setImageDrawable(amountDrawable);
            nameText.setText(arguments.getString("name"));
            proceedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only an empty amount field is caught here; any other text is sent as typed,
                    // without numeric checks.
                    if (amountInput.getText().toString().isEmpty() && amountInput.getText().toString().equalsIgnoreCase("")) {
                        showProgressDialog();
                        progressDialog.a("Fill the required").b("Please fill the amount").c("ok").b = new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.b(false);
                            }
                        };
                    } else {
                        // "transfer" selects the one branch that onResponse handles, and the
                        // recipient comes from the "id" argument.
                        requestData("transfer", arguments.getString("id"), amountInput.getText().toString());
                    }
                }
            });
        }
        return rootView;
    }

    //function to send request
    void requestData(final String requestType, final String to, final String amount) {

        // requestType only picks the branch in onResponse; any other value still sends the
        // request, but its response is ignored.
        try {
            // Keys and values are parallel lists, and getParams() pairs them by index. Adding or
            // reordering one list without the other mismatches every field after it.
            requestKeys = new ArrayList<>();
            requestKeys.add("to_user");
            requestKeys.add("tocken");
            requestKeys.add("amount");
            requestKeys.add("description");
            requestKeys.add("iex");
            requestKeys.add("from_id");
            requestValues = new ArrayList<>();
            requestValues.add(to);
            // A stored user without "tocken" or "id" throws here, jumping to the final catch
            // before the progress dialog shows, so nothing is sent.
            requestValues.add(userJson.getString("tocken"));
            requestValues.add(amount);
            requestValues.add(descriptionInput.getText().toString());
            requestValues.add(SHA256.codeFive);
            requestValues.add(userJson.getString("id"));

            // The dialog appears only after every value is built, so a failed lookup above never
            // leaves a spinner on screen.
            showProgressDialog();

            new SHA256();
            // POST
            final int requestMethod = Request.Method.POST;
            // The final locals let getParams read this call's lists, and a later requestData that
            // replaces the fields does not change this request's body.
            final ArrayList<String> keys = requestKeys;
            final ArrayList<String> values = requestValues;
            // The URL is the concatenation of two string resources passed through
            // SHA256.hexToUtf8; both resources together must form the input that method accepts.
            com.android.volley.Request<String> getRequest = new com.android.volley.toolbox.StringRequest(requestMethod, SHA256.hexToUtf8(getString(R.string.root) + getString(R.string.transfer)),
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.w("Response", "received");
                            Bundle responseBundle = new Bundle();
                            try {
                                // A body that is not a JSON object throws and goes to the outer
                                // catch, which shows the error state.
                                responseJson = new JSONObject(response);
                                switch (requestType) {
                                    case "transfer":
                                        try {
                                            // The entry is re-read from preferences instead of
                                            // using userJson, so the update starts from the latest
                                            // saved copy.
                                            JSONObject partJSON = new JSONObject(SHA256.encryptOrDecrypt(preferences.getString(prefsKey, SHA256.encryptedPartSix), false));
                                            if (responseJson.has("ref_no")) {
                                                // The ref_no from the response replaces the stored
                                                // "tocken"; userJson in memory keeps the value it
                                                // was loaded with.
                                                partJSON.put("tocken", new JSONObject(response).getString("ref_no"));
                                            }
                                            preferencesEditor = preferences.edit();
                                            // The entry is rewritten even without ref_no, in which
                                            // case the stored JSON is re-encoded with the same
                                            // content. apply() saves asynchronously.
                                            preferencesEditor.putString(prefsKey, SHA256.encryptOrDecrypt(String.valueOf(partJSON), true));
                                            preferencesEditor.apply();
                                            // Once "name" is present, the fields "description",
                                            // "amount", "balance" and "error" must also exist.
                                            // Otherwise getString throws and the inner catch
                                            // leaves the progress dialog as it was.
                                            if (responseJson.has("name")) {
                                                progressDialog.b(false);
                                                responseBundle.putString("msg", responseJson.getString("description"));
                                                responseBundle.putString("name", responseJson.getString("name"));
                                                responseBundle.putString("amount", responseJson.getString("amount"));
                                                responseBundle.putString("balance", responseJson.getString("balance"));
                                                responseBundle.putString("error", responseJson.getString("error"));
                                                // StatusPanel receives the keys msg, name, amount,
                                                // balance and error from this bundle.
                                                Intent intent = new Intent(rootView.getContext(), StatusPanel.class);
                                                intent.putExtras(responseBundle);
                                                TransferFragment.this.startActivity(intent);
                                            } else {
                                                // A response without "name" counts as a failure and
                                                // switches the dialog to an error message with its
                                                // own confirm handler.
                                                progressDialog.a(3, false);
                                                progressDialog.a("Something went wrong");
                                                progressDialog.b("Something went wrong\nif it continues try to relogin");
                                                progressDialog.c = new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                        sweetAlertDialog.b(false);
                                                    }
                                                };
                                            }
                                        } catch (JSONException err1) {
                                            // Only printed, so the progress dialog stays in
                                            // whatever state it had reached.
                                            err1.printStackTrace();
                                        }
                                        break;
                                }
                            } catch (JSONException err) {
                                err.printStackTrace();
                                // Reached when the body is not JSON; the dialog shows the error
                                // text but gets no new click handler here.
                                progressDialog.a(3, false);
                                progressDialog.a("Something went wrong");
                                progressDialog.b("Something went wrong\nif it continues try to relogin");
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Runs on any Volley failure, including the single timeout, since no retry is
                    // made; the user sees a network error with an OK button.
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
                    Map<String, String> params = null;
                    // The method is always POST here, so the map is always built; the null branch
                    // is never taken.
                    if (requestMethod == Request.Method.POST) {
                        params = new HashMap<>();
                        for (int p = 0; p < values.size(); p++) {
                            params.put(keys.get(p), values.get(p));
                        }
                        // Only the key names are logged, never the values, which include the
                        // token.
                        Log.w("POST", String.valueOf(params.keySet()));
                    }
                    return params;
                }
            };
            // This allows one 50000 ms attempt before the error listener runs: a retry could move
            // the money twice.
            getRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Disabling the cache makes every submit reach the server instead of reusing an
            // earlier response.
            getRequest.setShouldCache(false);
            // Volley runs the request off the main thread and delivers both listeners back on the
            // main thread, so they can update the dialog directly.
            requestQueue.add(getRequest);
        } catch (JSONException err) {
            err.printStackTrace();
        }
    }

}
