package com.zenvilio.brand.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.f;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.b.a.a.i;
import com.b.a.a.j;
import com.b.a.k;
import com.b.a.l;
import com.b.a.m;
import com.b.a.r;
import com.zenvilio.brand.R;
import com.zenvilio.brand.support.SHA256;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up form. LoginActivity opens it when the sign-up flag is on; a successful reply leads back
 * to the login screen.
 */
public class RegisterActivity2 extends f {
    cn.pedant.SweetAlert.d_2 dialog;
    EditText nameInput;
    EditText emailInput;
    EditText mobileInput;
    EditText passwordInput;
    Button submitButton;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(d.a.a.a.b_2.a(newBase));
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
                final RegisterActivity2 act = RegisterActivity2.this;
                act.dialog = new cn.pedant.SweetAlert.d_2(act);
                act.dialog.b("Registering....");
                act.dialog.a("Please Wait");
                act.dialog.setCanceledOnTouchOutside(false);
                act.dialog.setCancelable(false);
                act.dialog.a(5, false);
                act.dialog.show();
                // Parallel lists that c() pairs by index, so add to both together.
                final List<String> keys = new ArrayList<String>();
                final List<String> values = new ArrayList<String>();
                keys.add("name");values.add(nameInput.getText().toString());
                keys.add("email");values.add(emailInput.getText().toString());
                keys.add("mobile");values.add(mobileInput.getText().toString());
                keys.add("password");values.add(passwordInput.getText().toString());
                keys.add("iex");values.add(SHA256.codeFive);
                String Murl = new SHA256().hexToUtf8(act.getString(R.string.root)+act.getString(R.string.register));
                l Mqueue = j.a(act);
                k jsObjRequest = new i(1,
                        Murl,
                        new m.b_2<String>() {
                            @Override
                            public void a(String response) {
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    if (obj.getString("error").equalsIgnoreCase("false")) {
                                        act.dialog.a(2, false);
                                        act.dialog.a("");
                                        act.dialog.b(obj.getString("description"));
                                        act.dialog.c = new cn.pedant.SweetAlert.d_2.a_2() {
                                            @Override
                                            public void a(cn.pedant.SweetAlert.d_2 sd) {
                                                // Back to the login screen below this one.
                                                sd.b(false);
                                                act.startActivity(new Intent(act, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                                act.finish();
                                            }
                                        };
                                    } else {
                                        act.dialog.a(3, false);
                                        act.dialog.a("");
                                        act.dialog.b(obj.getString("description"));
                                        act.dialog.c = new cn.pedant.SweetAlert.d_2.a_2() {
                                            @Override
                                            public void a(cn.pedant.SweetAlert.d_2 sd) {
                                                sd.b(false);
                                            }
                                        };
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new m.a_2() {
                            @Override
                            public void a(r error) {
                                act.dialog.a(1, false);
                                act.dialog.b("Network Error Occured");
                                act.dialog.a("Something went Wrong");
                                act.dialog.c = new cn.pedant.SweetAlert.d_2.a_2() {
                                    @Override
                                    public void a(cn.pedant.SweetAlert.d_2 sd) {
                                        sd.b(false);
                                    }
                                };
                            }
                        }) {
                    @Override
                    protected Map<String, String> c() {
                        Map<String, String> params = new HashMap<String, String>();
                        for (int i = 0; i < keys.size(); i++) {
                            params.put(keys.get(i), values.get(i));
                        }
                        return params;
                    }
                };
                jsObjRequest.j = new com.b.a.d_2(50000);
                jsObjRequest.g = (false);
                Mqueue.a(jsObjRequest);
            }
        });
    }
}
