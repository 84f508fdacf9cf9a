/*
 * Signs the user in and stores the server's account details for the other screens. Pressing login
 * shows a blocking dialog and posts the username, password and an "iex" code. handleLoginResponse
 * decides from the reply whether to save the "details" object in shared preferences and open
 * SecondActivity_new, or to show the failure in the dialog. The screen also links to password
 * reset and to registration. The registration link shows or hides according to a stored deep-link
 * flag.
 */
package com.zenvilio.brand.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.TextInputLayout;
import android.support.percent.PercentRelativeLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.zenvilio.brand.R;
import com.zenvilio.brand.support.SHA256;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
    EditText usernameField;
    EditText passwordField;
    Button loginButton;
    SweetAlertDialog loadingDialog;
    Typeface typeface;
    TextView forgotPasswordView;
    TextInputLayout usernameLayout;
    TextInputLayout passwordLayout;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * These file and key names are shared with Agents, which reads the details saved here.
     */
    String prefsFileName = "com.android.google.general.config";
    String primaryConfigKey = "config_part_primary";
    /**
     * This key holds an encoded true or false that decides whether the signup section is shown.
     */
    String deepLinkStateKey = "config_deep_link_state";
    Button signupButton;
    PercentRelativeLayout signupContainer;
    PercentRelativeLayout loginWindow;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping with Calligraphy applies its font settings to the views of this screen.
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen instead of calling super, so it never returns to
        // an earlier screen from the login page.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        prefs = getSharedPreferences(
                prefsFileName, Context.MODE_PRIVATE);

        // Crashlytics is started here so the logException calls in the callbacks below have an
        // active instance.
        io.fabric.sdk.android.Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());

        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(6268);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        signupContainer = (PercentRelativeLayout) findViewById(R.id.signup_container);
        loginWindow = (PercentRelativeLayout) findViewById(R.id.login_window);
        // Tapping the background hides the soft keyboard.
        loginWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SHA256.hideKeyboard(LoginActivity.this, loginWindow.getWindowToken());
            }
        });
        // The two label views use a font loaded from the app's assets.
        this.typeface = Typeface.createFromAsset(getAssets(), "font/vbt_font.ttf");
        ((TextView) findViewById(R.id.login_pass_text)).setTypeface(this.typeface);
        ((TextView) findViewById(R.id.login_user_text)).setTypeface(this.typeface);
        this.forgotPasswordView = (TextView) findViewById(R.id.forgot_password);
        // Opens reset_password with the extra "reset" set to true.
        this.forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginActivity.this, reset_password.class);
                Bundle extras = new Bundle();
                extras.putBoolean("reset", true);
                i.putExtras(extras);
                startActivity(i);
            }
        });
        // If the key is stored and decodes to "true", the signup section is made visible. If it is
        // stored but decodes to anything else, the layout's own visibility is left unchanged. If
        // the key is absent, the section is hidden.
        if (prefs.contains(deepLinkStateKey)) {
            if (Boolean.parseBoolean(SHA256.encryptOrDecrypt(
                    prefs.getString(deepLinkStateKey, "false"), false)))
                signupContainer.setVisibility(View.VISIBLE);
        } else
            signupContainer.setVisibility(View.GONE);
        this.loginButton = (Button) findViewById(R.id.login);
        signupButton = (Button) findViewById(R.id.signup);
        // Opens the registration screen and keeps this activity alive underneath it.
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity2.class));
            }
        });

        this.usernameLayout = (TextInputLayout) findViewById(R.id.usernamelayout);
        this.passwordLayout = (TextInputLayout) findViewById(R.id.passwordlayout);
        this.usernameField = (EditText) findViewById(R.id.user);
        this.passwordField = (EditText) findViewById(R.id.pass);
        this.usernameField.setHintTextColor(Color.parseColor("#66000000"));
        this.passwordField.setHintTextColor(Color.parseColor("#66000000"));
        this.usernameLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() <= 5 || s.toString().lastIndexOf(64) < 2 || s.toString().lastIndexOf(46) < 2) {
                    return;
                }
            }
        });
        this.passwordLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() <= 3) {
                    return;
                }
            }
        });
        this.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created and shown before the request is queued, so the callbacks
                // can always update it. Being non-cancelable, it blocks further taps until the
                // server replies or fails.
                loadingDialog = new SweetAlertDialog(LoginActivity.this);
                loadingDialog.b("Loging in....");
                loadingDialog.a("Please Wait");
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setCancelable(false);
                loadingDialog.a(5, false);
                loadingDialog.show();
                // Keys and values are kept as two lists in step: password, username and iex, in
                // that order.
                final ArrayList list = new ArrayList();
                final ArrayList datumAL = new ArrayList();
                list.add("password");
                datumAL.add(passwordField.getText().toString());
                list.add("username");
                datumAL.add(usernameField.getText().toString());
                list.add("iex");
                datumAL.add(SHA256.codeFive);
                SHA256 hex = new SHA256();
                // The URL comes from two joined string resources decoded by hexToUtf8, the same
                // scheme Agents uses.
                String url = hex.hexToUtf8(LoginActivity.this.getString(R.string.root) + LoginActivity.this.getString(R.string.login));
                final LoginActivity activity = LoginActivity.this;
                // Each tap creates a new request queue rather than reusing one.
                RequestQueue queue = Volley.newRequestQueue(activity);
                StringRequest putRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only a reply that handleLoginResponse accepts moves on to the main
                        // screen. finish() then removes the login page from the back stack.
                        if (handleLoginResponse(response)) {
                            activity.startActivity(new Intent(activity.getApplicationContext(), SecondActivity_new.class));
                            activity.finish();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        // Any Volley error, including a timeout, is logged and reported in the
                        // still-open dialog as a network timeout.
                        Crashlytics.getInstance().core.logException(arg0);
                        loadingDialog.a(1, false);
                        loadingDialog.a("Network Timeout");
                        loadingDialog.b("Please Retry!!!");
                        loadingDialog.c = new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.b(false);
                            }
                        };
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> p0 = new HashMap<String, String>();
                        for (int i = 0; i < list.size(); i++) {
                            p0.put(String.valueOf(list.get(i)), String.valueOf(datumAL.get(i)));
                        }
                        return p0;
                    }
                };
                // Sets a 50000 ms timeout with one retry under the default backoff multiplier.
                putRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                queue.add(putRequest);
            }
        });
    }

    /**
     * Returns true only when the reply's "status" equals "success", ignoring case. Any other
     * status is shown in the dialog, along with the optional "message", and returns false. A reply
     * that is not JSON or has no "status" key goes to the catch block below.
     */
    public final boolean handleLoginResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.getString("status").equalsIgnoreCase("success")) {
                loadingDialog.b(false);

                try {
                    // The reply is parsed again to extract "details". Its string form is stored
                    // through encryptOrDecrypt with true, which is the same call Agents later
                    // makes with false when reading it back.
                    JSONObject data = new JSONObject(response);
                    prefs = getSharedPreferences(
                            prefsFileName, Context.MODE_PRIVATE);
                    prefsEditor = prefs.edit();
                    prefsEditor.putString(primaryConfigKey,
                            SHA256.encryptOrDecrypt("" + data.getJSONObject("details"), true));
                    prefsEditor.apply();
                } catch (JSONException e) {
                    Crashlytics.getInstance().core.logException(e);
                    e.printStackTrace();
                }
                // True is returned even if "details" was missing and nothing was stored, because
                // that failure is caught inside and only logged.
                return true;
            }

            loadingDialog.a(1, false);
            loadingDialog.a(json.getString("status"));
            loadingDialog.b(json.optString("message"));
            loadingDialog.c = new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.b(false);
                }
            };
            return false;

        } catch (JSONException e) {
            // A malformed reply is logged, and the dialog asks the user to retry without leaving
            // the screen.
            Crashlytics.getInstance().core.logException(e);
            e.printStackTrace();
            loadingDialog.a(1, false);
            loadingDialog.a("Something went wrong");
            loadingDialog.b("Please Retry!!!");
            return false;
        }
    }
}
