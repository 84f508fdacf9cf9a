/*
 * Lets a user ask the server for a password reset code by contact, or go straight to the Test
 * screen to enter one. The submit button posts the entered contact with a fixed iex value and
 * shows a waiting dialog, and the reply turns that same dialog into a success or error message;
 * confirming success opens Test with "notnull" set. The reset code button opens Test with a
 * "reset" flag instead, and tapping the background hides the keyboard.
 */
package com.zenvilio.brand.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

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
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class reset_password extends AppCompatActivity{

    String processingLabel = "Processing";
    String statusLabel = processingLabel;
    RelativeLayout changePasswordLayout;
	cn.pedant.SweetAlert.SweetAlertDialog dialog;
	SharedPreferences preferences;
    Button resetCodeButton;
    EditText contactInput;
    String prefsName = "com.android.google.general.config";
    String primaryConfigKey ="config_part_primary";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);
        // contactInput is read at click time, so the text sent is whatever is in the field when
        // submit is pressed.
        contactInput =(EditText)findViewById(R.id.contact);
        preferences = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        resetCodeButton =(Button)findViewById(R.id.reset_code);
        // Opens Test with the boolean extra "reset" set to true, without any request to the
        // server.
        resetCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent dupIntent = new Intent(reset_password.this, Test.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("reset", true);
                dupIntent.putExtras(bundle);
                startActivity(dupIntent);
            }
        });
        changePasswordLayout=(RelativeLayout)findViewById(R.id.change_password);
        // Tapping the layout hides the soft keyboard using the layout's window token.
        changePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SHA256.hideKeyboard(reset_password.this, changePasswordLayout.getWindowToken());
            }
        });
        Button submit=(Button)findViewById(R.id.change_password_button);
        // Requests a reset code for the entered contact
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // act is captured so the anonymous listeners can reach this activity's dialog
                // field and start activities from it.
                final reset_password act = reset_password.this;
                // The contact is sent as typed, including an empty string, under the form key
                // "email".
                String contact = contactInput.getText().toString();
                // Parallel lists that getParams() pairs by index, so add to both together.
                final List<String> keys = new ArrayList<String>();
                final List<String> values = new ArrayList<String>();
                keys.add("email");values.add(contact);
                keys.add("iex");values.add(SHA256.codeFive);
                // The URL comes from hexToUtf8 applied to the root and resetemail string resources
                // joined together.
                String Murl = new SHA256().hexToUtf8(act.getString(R.string.root)+act.getString(R.string.resetemail));
                // Each click builds a new request queue and, below, a new dialog.
                RequestQueue Mqueue = Volley.newRequestQueue(act);
                StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
                        Murl,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    // Success only when "error" is the string "false" in any case.
                                    // A reply without "error" throws, and the dialog turns into an
                                    // error.
                                    if (obj.getString("error").equalsIgnoreCase("false")) {
                                        // The waiting dialog is changed in place rather than a new
                                        // one being shown.
                                        act.dialog.a(2, false);
                                        act.dialog.b("Mail/OTP is sent");
                                        act.dialog.a("");
                                        // Confirming the success message opens Test with the
                                        // boolean extra "notnull" set to true.
                                        act.dialog.c = new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sd) {
                                                Intent otpIntent = new Intent(act, Test.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putBoolean("notnull", true);
                                                otpIntent.putExtras(bundle);
                                                act.startActivity(otpIntent);
                                            }
                                        };
                                    }else{
                                        act.dialog.a(3, false);
                                        act.dialog.a("");
                                        // The error text is the server's "description"; if that
                                        // key is missing, getString throws and the catch below
                                        // shows a generic retry message.
                                        act.dialog.b(obj.getString("description"));
                                        act.dialog.c = new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sd) {
                                                sd.b(false);
                                            }
                                        };
                                    }
                                } catch (JSONException e) {
                                    // Reached when the reply is not JSON or lacks "error" or
                                    // "description".
                                    e.printStackTrace();
                                    act.dialog.a(1, false);
                                    act.dialog.a("Something went Wrong");
                                    act.dialog.b("Please Retry");
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Covers VolleyError failures such as timeouts, lost connections
                                // and error status codes, after the retry is used up.
                                act.dialog.a(1, false);
                                act.dialog.b("Network Error Occured");
                                act.dialog.a("Something went Wrong");
                                act.dialog.c = new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sd) {
                                        sd.b(false);
                                    }
                                };
                            }
                        }) {
                    // Form parameters of the POST request
                    @Override
                    protected Map<String, String> getParams() {
                        // Volley calls this when it builds the request body, pairing keys and
                        // values by index.
                        Map<String, String> params = new HashMap<String, String>();
                        for (int i = 0; i < keys.size(); i++) {
                            // String.valueOf turns a null entry into the text "null" rather than
                            // throwing.
                            params.put(String.valueOf((Object) keys.get(i)), String.valueOf((Object) values.get(i)));
                        }
                        return params;
                    }
                };
                // Each attempt waits up to 50000 ms, with one retry at the default backoff
                // multiplier.
                jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // Caching is off for this request, and the queue's cache is cleared before the
                // request is added.
                jsObjRequest.setShouldCache(false);
                Mqueue.getCache().clear();
                Mqueue.add(jsObjRequest);
                // The dialog is assigned after the request is queued; Volley delivers replies on
                // the main thread, so the listeners, which use act.dialog, run only after this
                // click handler returns.
                act.dialog = new cn.pedant.SweetAlert.SweetAlertDialog(act);
                act.dialog.b("Requesting Reset Code");
                act.dialog.a("Please Wait");
                act.dialog.setCanceledOnTouchOutside(false);
                act.dialog.setCancelable(false);
                act.dialog.a(5, false);
                act.dialog.show();
            }
        });
    }
}
