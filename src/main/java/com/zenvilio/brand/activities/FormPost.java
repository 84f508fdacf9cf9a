/*
 * Sends a form from a screen as a POST and turns the wait dialog into the reply's outcome. post
 * shows a non-cancelable dialog at once, adds the brand code to the caller's fields, builds the
 * address and queues a Volley StringRequest. Volley later calls back on the main thread with
 * either the JSON reply or a network error. The success listener returns to LoginActivity and
 * finishes the calling screen, so callers need only build the field map and keep the returned
 * dialog.
 */
package com.zenvilio.brand.activities;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zenvilio.brand.R;
import com.zenvilio.brand.support.SHA256;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the form of the sign-up and reset-code screens and shows the reply's description in the
 * wait dialog. Confirming a success goes back to the login screen.
 */
final class FormPost {

    /**
     * The private constructor keeps the class to static use, so no instances are made.
     */
    private FormPost() {
    }

    /** Returns the wait dialog, which the reply then turns into its success, warning or error. */
    static cn.pedant.SweetAlert.SweetAlertDialog post(final Activity act, int endpoint, String waitText, final Map<String, String> fields) {
        final cn.pedant.SweetAlert.SweetAlertDialog dialog = new cn.pedant.SweetAlert.SweetAlertDialog(act);
        dialog.b(waitText);
        dialog.a("Please Wait");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.a(5, false);
        dialog.show();
        // The key "iex" goes into the caller's own map, so the map must be mutable; any "iex"
        // entry the caller put there is overwritten with codeFive, "ZNV01".
        fields.put("iex", SHA256.codeFive);
        // hexToUtf8 hands its text back unchanged, so the address is the root string followed by
        // the endpoint string, both read from resources.
        String Murl = new SHA256().hexToUtf8(act.getString(R.string.root) + act.getString(endpoint));
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
                Murl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // A missing "error" or "description" key makes getString throw into
                            // the catch below. Only "false", in any letter case, counts as
                            // success; "true" or any other text takes the else branch.
                            if (obj.getString("error").equalsIgnoreCase("false")) {
                                dialog.a(2, false);
                                dialog.a("");
                                dialog.b(obj.getString("description"));
                                dialog.c = new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sd) {
                                        // Back to the login screen, closing the screens above it.
                                        sd.b(false);
                                        act.startActivity(new Intent(act, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                        act.finish();
                                    }
                                };
                            } else {
                                dialog.a(3, false);
                                dialog.a("");
                                dialog.b(obj.getString("description"));
                                dialog.c = new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sd) {
                                        sd.b(false);
                                    }
                                };
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.a(1, false);
                        dialog.b("Network Error Occured");
                        dialog.a("Something went Wrong");
                        dialog.c = new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sd) {
                                sd.b(false);
                            }
                        };
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the POST body and form-encodes the map, so the
                // "iex" added above is sent along with the screen's fields.
                return fields;
            }
        };
        // Each attempt may wait 50 seconds, and one retry follows a timeout; with the default
        // multiplier of 1 the retry may wait up to 100 seconds.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Nothing is stored in Volley's cache, so every post reaches the server.
        jsObjRequest.setShouldCache(false);
        Volley.newRequestQueue(act).add(jsObjRequest);
        return dialog;
    }
}
