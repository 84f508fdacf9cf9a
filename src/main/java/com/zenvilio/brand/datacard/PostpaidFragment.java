/*
 * Runs the postpaid recharge screen: the user enters or picks a 10-digit number, chooses an
 * operator and an amount, confirms in a summary dialog, and the fragment then posts the recharge
 * to a server with Volley. onCreateView wires the views and fills the operator lists from a JSON
 * array returned by SHA256.encryptOrDecrypt. The contact picker, operator chooser and
 * SummaryFragment all report back through onActivityResult. The recharge button fills the parallel
 * requestKeys/requestValues lists; the Volley request turns them into its POST body and records
 * them in requestParams so the response handler can add number, amount and operator to the reply.
 * User details are kept as an encoded JSON string in SharedPreferences, read before each request
 * and rewritten with the new balance and token after a reply.
 */
package com.zenvilio.brand.datacard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.zenvilio.brand.R;
import com.zenvilio.brand.activities.Operator;
import com.zenvilio.brand.activities.ScrollableTabsActivity;
import com.zenvilio.brand.activities.SecondActivity_new;
import com.zenvilio.brand.activities.Transaction_Activity;
import com.zenvilio.brand.activities.WalletActivity;
import com.zenvilio.brand.support.SHA256;
import com.zenvilio.brand.support.TypefaceApplier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the five bottom-bar buttons registered in onCreateView.
 */
public final class PostpaidFragment extends Fragment implements View.OnClickListener {

    String processingLabel = "Processing";
    View rootView;

    EditText numberInput;
    EditText amountInput;
    ImageView operatorIcon;
    Button rechargeButton;
    TextView contactIcon;
    /**
     * Index of the chosen operator in the operator lists; -1 means none is chosen, which makes the
     * recharge button open the operator chooser. The summary's "clear" result sets it back to -1.
     */
    int selectedIndex = -1;
    /**
     * operatorNames, operatorCodes and operatorImages are parallel, so one index refers to one
     * operator in all three. requestKeys and requestValues are parallel in the same way and become
     * the POST parameters.
     */
    ArrayList operatorNames, operatorCodes, operatorImages, requestKeys, requestValues;
    /**
     * SharedPreferences file and key under which the encoded user-details JSON (email, id, name,
     * tocken, balance) is stored.
     */
    String configPrefsName = "com.android.google.general.config";
    String configKey = "config_part_primary";
    String statusText = processingLabel;
    SharedPreferences prefs;
    JSONObject responseJson;
    /**
     * Filled by getParams when Volley builds the request body, then read in onResponse to copy
     * number, amount and operator into the reply, and set back to null after that.
     */
    Map<String, String> requestParams;
    SharedPreferences.Editor prefsEditor;
    cn.pedant.SweetAlert.SweetAlertDialog progressDialog;
    JSONArray operatorsArray;
    /**
     * Set to true by both the success and the error callback of the recharge request.
     */
    boolean responseReceived;
    PercentRelativeLayout postpaidLayout;
    com.android.volley.RequestQueue requestQueue;
    String selectedNumber = null;
    /**
     * Holds the summary dialog's "action" flag; true queues the recharge request, and it is reset
     * to false once the request is queued.
     */
    boolean pendingRecharge;

    public PostpaidFragment() {
        responseReceived = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.r_postpaid, container, false);
        TypefaceApplier typefaceApplier = new TypefaceApplier(rootView.getContext().getAssets());
        typefaceApplier.applyTypefaceToTree(rootView);

        // Starts Crashlytics, including native crash reporting, before any of the logException
        // calls below.
        io.fabric.sdk.android.Fabric.with(rootView.getContext(), new com.crashlytics.android.Crashlytics(), new com.crashlytics.android.ndk.CrashlyticsNdk());
        prefs = rootView.getContext().getSharedPreferences(configPrefsName, 0);
        try {
            // The stored string goes through encryptOrDecrypt with false before parsing; when the
            // key is missing, SHA256.encryptedPartSix is used instead. A parse failure is only
            // logged, so the screen still opens.
            JSONObject userDetails = new JSONObject(SHA256.encryptOrDecrypt(prefs.getString(configKey, SHA256.encryptedPartSix), false));
            // Tags crash reports with the user's email, id and name.
            new SHA256().setCrashUserInfo(userDetails.getString("email"), userDetails.getString("id"), userDetails.getString("name"));
        } catch (JSONException je) {
            com.crashlytics.android.Crashlytics.getInstance().core.logException(je);
            je.printStackTrace();
        }
        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(rootView.getContext());
        postpaidLayout = (PercentRelativeLayout) rootView.findViewById(R.id.r_postpaid);
        postpaidLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the layout background hides the soft keyboard.
                SHA256.hideKeyboard(getActivity(), postpaidLayout.getWindowToken());
            }
        });
        // These lists must exist before loadOperators appends to them a few lines below.
        operatorNames = new ArrayList();
        operatorCodes = new ArrayList();
        operatorImages = new ArrayList();
        contactIcon = ((TextView) rootView.findViewById(R.id.postpaid_contact_icon));

        // The number, operator, amount and contact labels are drawn with this asset font.
        Typeface typeface = Typeface.createFromAsset(rootView.getContext().getAssets(), "font/vbt_font.ttf");
        contactIcon.setTypeface(typeface);
        ((TextView) rootView.findViewById(R.id.postpaid_number_icon)).setTypeface(typeface);
        ((TextView) rootView.findViewById(R.id.postpaid_operator_icon)).setTypeface(typeface);
        ((TextView) rootView.findViewById(R.id.postpaid_amount_icon)).setTypeface(typeface);

        numberInput = ((EditText) rootView.findViewById(R.id.postpaid_number));
        amountInput = ((EditText) rootView.findViewById(R.id.postpaid_amount));
        operatorIcon = ((ImageView) rootView.findViewById(R.id.postpaid_operator));
        rechargeButton = ((Button) rootView.findViewById(R.id.postpaid_recharge_button));
        rootView.findViewById(R.id.bottom_wallet).setOnClickListener(this);
        rootView.findViewById(R.id.bottom_data).setOnClickListener(this);
        rootView.findViewById(R.id.bottom_dth).setOnClickListener(this);
        rootView.findViewById(R.id.bottom_history).setOnClickListener(this);
        rootView.findViewById(R.id.bottom_mobile).setOnClickListener(this);
        loadOperators();
        contactIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                // The picked contact comes back to onActivityResult under request code 21.
                startActivityForResult(contactPickerIntent, 21);
            }
        });

        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, and each one sends the user to the first missing input:
                // fewer than 10 characters opens the contact picker, no operator opens the
                // chooser, and an empty amount takes the focus.
                if (numberInput.getText().length() < 10) {
                    contactIcon.performClick();
                } else if (selectedIndex == -1) {
                    operatorIcon.performClick();
                } else if (amountInput.getText().length() <= 0) {
                    amountInput.requestFocus();
                } else {
                    // Only a number of exactly 10 characters gets past this check; a longer one
                    // passes none of the branches and the press has no effect.
                    if (numberInput.getText().length() == 10 &&
                            amountInput.getText().length() > 0 && selectedIndex >= 0) {
                        // Fresh lists on each press keep pairs from an earlier attempt out of this
                        // request.
                        requestKeys = new ArrayList();
                        requestValues = new ArrayList();

                        JSONObject userDetails;
                        try {
                            // The details are read again here so that the token saved from the
                            // latest reply is the one sent.
                            prefs = rootView.getContext().getSharedPreferences(configPrefsName, 0);
                            userDetails = new JSONObject(
                                    SHA256.encryptOrDecrypt(prefs.getString(configKey,
                                            SHA256.encryptOrDecrypt(SHA256.encryptedPartSix, false)), false));
                            // Keys and values are appended in pairs; getParams depends on both
                            // lists having the same length and order.
                            requestKeys.add("operator");
                            requestValues.add(operatorCodes.get(selectedIndex));
                            requestKeys.add("email");
                            requestValues.add(userDetails.getString("email"));
                            requestKeys.add("id");
                            requestValues.add(userDetails.getString("id"));
                            requestKeys.add("tocken");
                            requestValues.add(userDetails.getString("tocken"));
                            requestKeys.add("number");
                            requestValues.add(numberInput.getText().toString());
                            requestKeys.add("amount");
                            requestValues.add(amountInput.getText().toString());
                            requestKeys.add("iex");
                            requestValues.add(SHA256.codeFive);
                            requestKeys.add("service");
                            requestValues.add("2");
                            // Nothing is sent yet: the summary dialog reports back under request
                            // code 11, and only then is the request queued.
                            showSummary("request", "true", "");
                        } catch (JSONException e) {
                            com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        operatorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(rootView.getContext(), Operator.class);
                Bundle args = new Bundle();
                // The chooser gets the POSTPAID type and returns its selection under request code
                // 66.
                args.putString("TYPE", "POSTPAID");
                myIntent.putExtras(args);
                startActivityForResult(myIntent, 66);
            }
        });
        responseJson = null;
        return rootView;
    }

    private void loadOperators() {
        try {
            // A parse failure here is logged and the loop below then runs on operatorsArray as it
            // stands.
            operatorsArray = new JSONArray(SHA256.encryptOrDecrypt(SHA256.encryptedPartThree, false));
        } catch (JSONException je) {
            com.crashlytics.android.Crashlytics.getInstance().core.logException(je);
            je.printStackTrace();
        }

        for (int i = 0; i < operatorsArray.length(); i++) {
            try {
                operatorNames.add(operatorsArray.getJSONObject(i).get("operator"));
                operatorCodes.add(operatorsArray.getJSONObject(i).getString("op"));
                // The drawable is found by name: an operator named "Some Net" is looked up as
                // "some_net". getIdentifier returns 0 when no drawable has that name.
                operatorImages.add(rootView.getContext().getResources().getIdentifier(operatorsArray.getJSONObject(i).getString("operator").replace(" ", "_").toLowerCase(), "drawable", rootView.getContext().getPackageName()));
            } catch (JSONException e) {
                com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * In "request" mode the dialog also gets the number, amount and operator name to confirm. In
     * every mode, type itself becomes a key holding value, so the dialog sees request=true or
     * response=true, with data under "json".
     */
    public void showSummary(String type, String value, String data) {
        FragmentManager fm = getFragmentManager();
        SummaryFragment summaryFragment = new SummaryFragment();
        // The target fragment and code 11 let SummaryFragment deliver its result to
        // onActivityResult here.
        summaryFragment.setTargetFragment(this, 11);
        Bundle args = new Bundle();
        if (type.equals("request")) {
            args.putString("number", numberInput.getText().toString());
            args.putString("amount", amountInput.getText().toString());
            args.putString("operator", operatorNames.get(selectedIndex).toString());
        }
        args.putString("type", "postpaid");
        args.putString(type, value);
        args.putString("json", data);
        summaryFragment.setArguments(args);
        // Adding the transaction to the back stack lets the back button dismiss the dialog.
        summaryFragment.show(fm.beginTransaction().addToBackStack(null), "Summary");
    }

    // Request codes: 21 contact picker, 66 operator chooser, 11 summary dialog
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 21:
                // -1 is Activity.RESULT_OK; if the picker is cancelled, nothing changes.
                if (resultCode == -1) {
                    Uri contactUri = data.getData();
                    Cursor cursor = rootView.getContext().getContentResolver().query(contactUri, null, null, null, null);
                    cursor.moveToFirst();
                    // The number is cleaned step by step: "+1 555-012-3456" loses its dashes to
                    // give "+1 5550123456", then its spaces to give "+15550123456", which is 12
                    // characters long.
                    selectedNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace("-", "").trim();
                    if (selectedNumber.contains(" ")) {
                        selectedNumber = selectedNumber.replace(" ", "");
                    }
                    if (selectedNumber.length() > 10) {
                        // Keeps the last 10 characters, which drops a country prefix:
                        // "+15550123456" becomes "5550123456".
                        selectedNumber = selectedNumber.substring(selectedNumber.length() - 10);
                    }

                    // Numbers shorter than 10 characters are rejected, and the field and
                    // selectedNumber are cleared.
                    if (selectedNumber != null && selectedNumber.length() == 10) {
                        numberInput.setText(selectedNumber);
                        Toast.makeText(getActivity(), selectedNumber.replaceAll("-", ""), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(rootView.getContext(), "Please choose a valid number!", Toast.LENGTH_LONG).show();
                        selectedNumber = null;
                        numberInput.setText("");
                    }
                    cursor.close();
                }
                break;
            case 66:
                if (resultCode == -1) {
                    Bundle extras = data.getExtras();
                    selectedIndex = extras.getInt("position");
                    // The three lists are replaced by the ones the chooser returns, so
                    // selectedIndex points into the chooser's lists and not into the ones
                    // loadOperators built.
                    operatorNames = extras.getStringArrayList("operator1");
                    operatorCodes = extras.getStringArrayList("code1");
                    operatorImages = extras.getStringArrayList("image");
                    operatorIcon.setImageResource((int) operatorImages.get(selectedIndex));
                }
                break;
            case 11:
                if (resultCode == -1) {
                    // The summary's "action" flag decides whether the request is sent; the "clear"
                    // flag below is checked either way.
                    pendingRecharge = data.getExtras().getBoolean("action");
                    if (pendingRecharge) {
                        progressDialog = new cn.pedant.SweetAlert.SweetAlertDialog(rootView.getContext());
                        progressDialog.b("Updating Password....");
                        progressDialog.a("Please Wait");
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setCancelable(false);

                        progressDialog.a(5, false);
                        progressDialog.show();
                        // The endpoint URL comes from concatenating two string resources and
                        // passing the result through hexToUtf8.
                        String url = new SHA256().hexToUtf8(getString(R.string.root) + getString(R.string.r_other));
                        // Final references let the anonymous request classes capture the lists as
                        // they are when the request is built.
                        final ArrayList keys = requestKeys;
                        final ArrayList values = requestValues;
                        final String action = "recharge";
                        final int mode = 1;
                        // Method 1 is Volley's Request.Method.POST, so getParams supplies the form
                        // body.
                        com.android.volley.Request<String> request = new com.android.volley.toolbox.StringRequest(1, url,
                                new com.android.volley.Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        responseReceived = true;
                                        switch (action) {
                                            case "recharge":
                                                progressDialog.b(false);
                                                prefs = rootView.getContext().getSharedPreferences(configPrefsName, 0);
                                                try {
                                                    JSONObject userDetails = new JSONObject(
                                                            SHA256.encryptOrDecrypt(prefs.getString(configKey,
                                                                    SHA256.encryptedPartSix), false));
                                                    // When the reply has them, after_balance becomes the
                                                    // stored balance and ref_no becomes the stored
                                                    // tocken, which the next recharge sends. The details
                                                    // are then encoded with true and saved.
                                                    responseJson = new JSONObject(response);
                                                    if (responseJson.has("after_balance")) {
                                                        userDetails.put("balance", responseJson.getString("after_balance"));
                                                    }
                                                    if (responseJson.has("ref_no")) {
                                                        userDetails.put("tocken", new JSONObject(response).getString("ref_no"));
                                                    }
                                                    prefsEditor = prefs.edit();
                                                    prefsEditor.putString(configKey, SHA256.encryptOrDecrypt(userDetails.toString(), true));
                                                    prefsEditor.apply();
                                                    responseJson.put("number", requestParams.get("number"));
                                                    responseJson.put("amount", requestParams.get("amount"));
                                                    // The operator name is found by locating the sent
                                                    // code in operatorCodes and taking the name at the
                                                    // same index, which relies on the two lists staying
                                                    // parallel.
                                                    responseJson.put("operator", operatorNames.get(operatorCodes.indexOf(requestParams.get("operator"))));
                                                    requestParams = null;
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    progressDialog.a(1, false);
                                                    progressDialog.a("Something went wrong");
                                                    progressDialog.b("Please check the transaction history");
                                                    progressDialog.show();
                                                    // This break leaves the switch, so no response
                                                    // summary is shown when the reply cannot be handled.
                                                    break;
                                                }
                                                // The summary opens again in "response" mode, with
                                                // the enriched reply passed as its JSON string.
                                                showSummary("response", "true", responseJson + "");
                                                break;
                                        }
                                    }
                                }, new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // A network failure is logged to Crashlytics and the open progress
                                // dialog is reused to show the error.
                                com.crashlytics.android.Crashlytics.getInstance().core.logException(volleyError);
                                responseReceived = true;
                                progressDialog.a(1, false);
                                progressDialog.b("Network Error! please Retry");
                                progressDialog.a("Something went wrong");
                                progressDialog.c = new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sDialog) {
                                        sDialog.b(false);
                                    }
                                };
                            }
                        }) {
                            // POST body built from the parallel key/value lists
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> map = null;
                                // mode is fixed at 1, so the map is always built from the captured
                                // key/value lists.
                                if (mode == 1) {
                                    map = new HashMap<>();
                                    for (int i = 0; i < values.size(); i++) {
                                        map.put(keys.get(i).toString(), values.get(i).toString());
                                    }
                                    // Volley calls getParams before the reply arrives, so
                                    // onResponse can read requestParams.
                                    requestParams = map;
                                }
                                return map;
                            }
                        };
                        // A 50-second timeout with zero retries means Volley never sends the
                        // recharge a second time after a timeout.
                        request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        requestQueue.add(request);
                        pendingRecharge = false;
                    }
                    // The "clear" flag resets the form and the operator choice, whether or not a
                    // request was sent.
                    if (data.getExtras().getBoolean("clear")) {
                        numberInput.setText("");
                        operatorIcon.setImageResource(R.drawable.choose);
                        amountInput.setText("");
                        selectedIndex = -1;
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Bottom-bar routing: the mobile and DTH buttons open the same tabbed activity, on tab "0"
        // and tab "2" respectively.
        switch (view.getId()) {
            case R.id.bottom_wallet:
                startActivity(new Intent(rootView.getContext(), SecondActivity_new.class));
                break;
            case R.id.bottom_history:
                startActivity(new Intent(rootView.getContext(), Transaction_Activity.class));
                break;
            case R.id.bottom_mobile:
                Intent mobile = new Intent(new Intent(rootView.getContext(), ScrollableTabsActivity.class));
                Bundle bundle = new Bundle();
                bundle.putString("TabIndex", "0");
                mobile.putExtras(bundle);
                startActivity(mobile);
                break;
            case R.id.bottom_dth:
                Intent dth = new Intent(rootView.getContext(), ScrollableTabsActivity.class);
                Bundle args = new Bundle();
                args.putString("TabIndex", "2");
                dth.putExtras(args);
                startActivity(dth);
                break;
            case R.id.bottom_data:
                startActivity(new Intent(rootView.getContext(), WalletActivity.class));
                break;
        }
    }
}
