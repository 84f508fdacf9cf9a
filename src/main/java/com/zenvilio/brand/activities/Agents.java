/*
 * Shows the signed-in user's agents and lets them open a transfer screen for one agent. onCreate
 * restores the stored user details from shared preferences and posts their id and token to the
 * server. It shows a blocking dialog while it waits, and the reply's "data" array fills five
 * parallel lists through population. A text field and a radio group filter the adapter's rows in
 * place. onItemSelected passes the chosen agent's fields to a TransferFragment.
 */
package com.zenvilio.brand.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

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
import com.zenvilio.brand.datacard.AgentAdapter;
import com.zenvilio.brand.datacard.TransferFragment;
import com.zenvilio.brand.support.SHA256;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Agents extends android.support.v7.app.ActionBarActivity implements AgentsActivity
{
    /**
     * Five parallel lists with one entry per agent at the same index. population appends to them
     * in step, and onItemSelected reads them by the position it is given.
     */
    ArrayList<String> names;
    ArrayList<String> emails;
    ArrayList<String> ids;
    ArrayList<String> balances;
    ArrayList<String> mobiles;
    ListView operatorList;
    RequestQueue requestQueue;
    Bundle intentExtras;
    SweetAlertDialog loadingDialog;
    /**
     * These must match the file name and key that LoginActivity writes the login details under, or
     * onCreate finds nothing stored.
     */
    String prefsFileName = "com.android.google.general.config";
    String primaryConfigKey = "config_part_primary";
    SharedPreferences prefs;
    EditText searchQueryField;
    RadioGroup searchTypeGroup;
    AgentAdapter adapter;
    /**
     * userJson holds the stored login details whose "id" and "tocken" values go into the request.
     * responseJson keeps the last parsed server reply.
     */
    JSONObject responseJson;
    JSONObject userJson;

    /**
     * Appends one entry per JSON object to each list and then binds a fresh AgentAdapter to the
     * list view. optString returns an empty string for a missing key, so a record without "mobile"
     * still adds one entry to every list and the indexes stay aligned.
     */
    public final void population(JSONArray json){

                   // getJSONObject throws before any add when an element is not an object. That
                   // element is then skipped in all five lists at once, which keeps them aligned.
                   for(int x = 0; x < json.length(); x++){
                    try {
                        JSONObject activity = json.getJSONObject(x);
                        names.add(activity.optString("name"));
                        emails.add(activity.optString("email"));
                        ids.add(activity.optString("id"));
                        balances.add(activity.optString("balance"));
                        mobiles.add(activity.optString("mobile"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                // A new adapter is built on each call, so the filter below always works on the
                // lists most recently handed over here.
                adapter = new AgentAdapter(this,names,emails,ids,balances,mobiles);
                operatorList.setAdapter(adapter);


    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets its font settings apply to every view
        // this activity inflates.
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This queue is created once per activity and carries the agent-list request sent at the
        // end of onCreate.
        requestQueue = Volley.newRequestQueue(this);
        Bundle extras = getIntent().getExtras();
        intentExtras = extras;
        setContentView(R.layout.activity_operator1);
        io.fabric.sdk.android.Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
        prefs = getSharedPreferences(
                prefsFileName, Context.MODE_PRIVATE);
        // Reads the stored value and, when the key is missing, falls back to
        // SHA256.encryptedPartSix before calling encryptOrDecrypt with false. If the result is not
        // valid JSON, the error is logged and userJson stays null.
        try {
            userJson = new JSONObject(SHA256.encryptOrDecrypt(
                    prefs.getString(primaryConfigKey, SHA256.encryptedPartSix),
                            false));
        } catch (JSONException e) {
            Crashlytics.getInstance().core.logException(e);
            e.printStackTrace();
        }

        // The lists must exist before the request is queued, because population appends to them
        // when the reply arrives.
        names = new ArrayList<>();
        emails = new ArrayList<>();
        ids = new ArrayList<>();
        balances = new ArrayList<>();
        mobiles = new ArrayList<>();

        operatorList = (ListView) findViewById(R.id.operator_list);

        searchQueryField = (EditText) findViewById(R.id.search_query);
        searchTypeGroup = (RadioGroup) findViewById(R.id.search_group);

        // Changes the search field's keyboard input type to suit the chosen search column (name,
        // email or mobile). The filter below reads the same checked id.
        searchTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.name:
                        searchQueryField.setInputType(1);
                        break;
                    case R.id.email:
                        searchQueryField.setInputType(33);
                        break;
                    case R.id.mobile:
                        searchQueryField.setInputType(3);
                        break;
                }
            }
        });
        searchQueryField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // adapter stays null until population has run, so typing before the list arrives
                // changes nothing.
                if (names != null && adapter != null) {
                    // Rebuild the shown lists from the full lists, matching the field picked in the radio group
                    String query = s.toString();
                    int checkedId = searchTypeGroup.getCheckedRadioButtonId();
                    String lowerQuery = query.toLowerCase(Locale.getDefault());
                    // The shown lists are emptied and rebuilt from the adapter's Copy lists on
                    // every keystroke, so a shorter query widens the results again.
                    adapter.names.clear();
                    adapter.emails.clear();
                    adapter.ids.clear();
                    adapter.balances.clear();
                    adapter.mobiles.clear();
                    // An empty query restores every row from the Copy lists.
                    if (lowerQuery.length() == 0) {
                        adapter.names.addAll(adapter.namesCopy);
                        adapter.emails.addAll(adapter.emailsCopy);
                        adapter.ids.addAll(adapter.idsCopy);
                        adapter.balances.addAll(adapter.balancesCopy);
                        adapter.mobiles.addAll(adapter.mobilesCopy);
                    } else {
                        // Only the condition for the checked radio button can be true, so each row
                        // is added at most once. For example, with "name" checked, query "al" and
                        // names "Alpha" and "Beta", only index 0 is copied across. If no button is
                        // checked, a non-empty query shows no rows.
                        for (int index = 0; index < adapter.namesCopy.size(); index++) {
                            if (adapter.namesCopy.get(index).toLowerCase(Locale.getDefault()).contains(lowerQuery)
                                    && checkedId == R.id.name) {
                                adapter.names.add(adapter.namesCopy.get(index));
                                adapter.emails.add(adapter.emailsCopy.get(index));
                                adapter.ids.add(adapter.idsCopy.get(index));
                                adapter.balances.add(adapter.balancesCopy.get(index));
                                adapter.mobiles.add(adapter.mobilesCopy.get(index));
                            }
                            if (adapter.emailsCopy.get(index).toLowerCase(Locale.getDefault()).contains(lowerQuery)
                                    && checkedId == R.id.email) {
                                adapter.names.add(adapter.namesCopy.get(index));
                                adapter.emails.add(adapter.emailsCopy.get(index));
                                adapter.ids.add(adapter.idsCopy.get(index));
                                adapter.balances.add(adapter.balancesCopy.get(index));
                                adapter.mobiles.add(adapter.mobilesCopy.get(index));
                            }
                            if (adapter.mobilesCopy.get(index).toLowerCase(Locale.getDefault()).contains(lowerQuery)
                                    && checkedId == R.id.mobile) {
                                adapter.names.add(adapter.namesCopy.get(index));
                                adapter.emails.add(adapter.emailsCopy.get(index));
                                adapter.ids.add(adapter.idsCopy.get(index));
                                adapter.balances.add(adapter.balancesCopy.get(index));
                                adapter.mobiles.add(adapter.mobilesCopy.get(index));
                            }
                        }
                    }
                    // The list view redraws only after this call; the clear and add calls above do
                    // not refresh it on their own.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

       // Request parameters are kept as two lists in step, keys in list and values in datumAL.
       // getParams pairs them by index.
       try {
            final ArrayList list = new ArrayList();
            final ArrayList datumAL = new ArrayList();
            list.add("iex");
            datumAL.add(SHA256.codeFive);
           list.add("id");
           // Relies on userJson having parsed above. A missing "id" or "tocken" key throws
           // JSONException, which skips the request and the dialog entirely.
           datumAL.add(userJson.getString("id"));
           list.add("tocken");
           datumAL.add(userJson.getString("tocken"));
            SHA256 hex = new SHA256();
            // The URL is built by joining two string resources and passing the result through
            // hexToUtf8.
            String url = hex.hexToUtf8(this.getString(R.string.root) + this.getString(R.string.agent));
            RequestQueue queue = requestQueue;
            StringRequest putRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.w("RESPONSE", response);
                    switch ("agent") {
                        case "agent":
                        try {
                            responseJson = new JSONObject(response);

                            // A reply that carries an "error" key is shown in the dialog using the
                            // server's "description" text, and the list is left empty.
                            if(responseJson.has("error")){
                                loadingDialog.a(1, false);
                                loadingDialog.a("Something went wrong");
                                loadingDialog.b(responseJson.getString("description"));
                                loadingDialog.c = new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.b(false);
                                    }
                                };
                            } else {

                                // On success, the dialog is closed first and the "data" array is
                                // then handed to population.
                                loadingDialog.b(false);
                                population(responseJson.getJSONArray("data"));
                            }
                        } catch (JSONException e) {
                            // Reached when the reply is not JSON or lacks "data" or "description".
                            // The dialog then asks the user to retry.
                            e.printStackTrace();
                            loadingDialog.a(1, false);
                            loadingDialog.a("Something went wrong");
                            loadingDialog.b("Please Retry");
                        }
                        break;

                        default:
                            break;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    // Network failures and timeouts are logged to Crashlytics before the dialog
                    // reports the error.
                    Crashlytics.getInstance().core.logException(arg0);
                    loadingDialog.a(1, false);
                    loadingDialog.b("Network Error").a("Please Retry");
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
                    if (1 == 1) {
                        Map<String, String> p0 = new HashMap<String, String>();
                        for (int i = 0; i < datumAL.size(); i++) {
                            p0.put(list.get(i).toString(), datumAL.get(i).toString());
                        }
                        return p0;
                    }
                    return null;
                }

            };
            // Sets a 50000 ms timeout with one retry. With the default backoff multiplier of 1,
            // the retry waits up to 100000 ms.
            putRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Caching is turned off so every visit fetches the current list and balances.
            putRequest.setShouldCache(false);
            queue.add(putRequest);

            // The dialog is created after the request is queued. This is still in time because
            // Volley delivers responses on the main thread only after onCreate has returned.
            loadingDialog = new SweetAlertDialog(this, 5);
            loadingDialog.a.a(80);
            loadingDialog.a("Please Wait").b("Getting Agents List....");
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onItemSelected(int position) {
        Log.w("POSITION", "AAXA:" + position);
        TransferFragment fragment = new TransferFragment();
        Bundle params = new Bundle();
        params.putString("name", names.get(position));
        params.putString("email", emails.get(position));
        params.putString("mobile", mobiles.get(position));
        params.putString("id", ids.get(position));
        fragment.setArguments(params);
        // The fragment replaces the whole content view. Adding to the back stack lets Back return
        // to the agent list.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).addToBackStack(null).commit();
    }
}
