/*
 * Runs a prepaid mobile recharge screen: it fills circle and operator lists from stored JSON
 * strings, then takes a number, operator, circle and amount and sends Volley requests for number
 * lookup, offers and the recharge. Pickers, contacts, offers and the summary report back through
 * onActivityResult by request code, replacing the lists and setting operatorIndex and circleIndex,
 * which gate offer requests. createRequest builds every request; its listener branches on an
 * action string and writes shared state such as lookupResponse, requestParams and two preference
 * files. A recharge is posted only when a code 11 result asks for it, and its reply goes to
 * showSummary.
 */
package com.zenvilio.brand.datacard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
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

public final class MobileFragment extends android.support.v4.app.Fragment implements View.OnClickListener {
    PercentRelativeLayout rootLayout;
    HashMap<String, String> requestParams;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    String userId;

    EditText numberField;
    ImageView operatorIcon;
    TextView circleText;
    Button offerButton, rechargeButton;
    EditText amountField;
    /**
     * Parallel lists filled by loadCircles and loadOperators and later replaced by picker results.
     * circleNames and circleCodes share indices; so do operatorNames, operatorCodes and
     * operatorImages for top-level operators, and subOperatorNames, subOperatorCodes and parentIds
     * for sub-operator rows. operatorIds gets an entry only for rows whose parent is "0".
     */
    ArrayList circleNames, circleCodes, operatorNames, subOperatorNames, operatorCodes, subOperatorCodes, operatorImages, spareList, operatorIds, parentIds,
            requestKeys, requestValues;

    /**
     * Positions into the circle and operator lists, where -1 means nothing is chosen. Both must be
     * at least 0 before requestOffer sends anything or the offer dialog opens.
     */
    int operatorIndex = -1, circleIndex = -1;
    /**
     * Set only by a tap on the circle field. A circle result (request code 66) then requests
     * offers for a manual choice, but not for the picker opened after a number lookup.
     */
    boolean circleLookupPending;
    ProgressBar verifyProgress, offerProgress;

    /**
     * Used both as the preferences file name and as the key under which the raw offer response is
     * stored.
     */
    String offerPrefKey = "OFFER";
    String processingText = "Processing";

    /**
     * Preferences file and key holding the login details string, read at creation and rewritten
     * with the new balance after a recharge.
     */
    String configPrefsName = "com.android.google.general.config";
    String configKey = "config_part_primary";
    String statusText = processingText;
    /**
     * Last number taken from a picked contact after normalisation, or null when that number was
     * rejected.
     */
    String selectedNumber = null;
    /**
     * description comes from an offer result; selectedCode is the sub-operator code set by the
     * recharge type radio group.
     */
    String description, selectedCode;

    SweetAlertDialog progressDialog;

    TextView contactIcon, verifyText;
    /**
     * responseReceived turns true on any reply or error from a request built by createRequest.
     */
    boolean summaryAction = false, responseReceived = false;

    View rootView;
    com.android.volley.RequestQueue requestQueue;
    RadioGroup typeGroup;
    RadioButton topupRadio, specialRadio;

    /**
     * Last parsed reply. It holds either a number lookup, which is later read when an operator is
     * picked, or a recharge reply, which overwrites it.
     */
    JSONObject lookupResponse;
    /**
     * Scratch array shared by loadCircles and loadOperators; each call replaces it.
     */
    JSONArray dataArray;

    /**
     * Inflates the layout, reads the user id from the stored login details, builds the lists and
     * wires every listener. The lists must be allocated before loadCircles and loadOperators run,
     * and rootView must be set first because getDrawableId reads it.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.r_mobile, container, false);

        new TypefaceApplier(rootView.getContext().getAssets()).applyTypefaceToTree(rootView);
        io.fabric.sdk.android.Fabric.with(rootView.getContext(), new Crashlytics(), new CrashlyticsNdk());

        prefs = rootView.getContext().getSharedPreferences(configPrefsName, Context.MODE_PRIVATE);
        try {
            // When the key is absent, the stored default string is used instead. A parse failure
            // is logged and leaves userId unset, and userId is later appended to the offer and
            // lookup URLs.
            final JSONObject loginDetails = new JSONObject(SHA256.encryptOrDecrypt(prefs.getString(configKey, SHA256.encryptedPartSix), false));
            userId = loginDetails.getString("id");
            new SHA256();
            SHA256.setCrashUserInfo(loginDetails.getString("email"), loginDetails.getString("id"), loginDetails.getString("name"));
        } catch (JSONException e) {
            Crashlytics.getInstance().core.logException(e);
            e.printStackTrace();
        }

        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(rootView.getContext());
        rootLayout = (PercentRelativeLayout) rootView.findViewById(R.id.r_mobile);

        // Tapping the empty background hides the soft keyboard.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                SHA256.hideKeyboard(getActivity(), rootLayout.getWindowToken());
            }
        });

        circleNames = new ArrayList();
        circleCodes = new ArrayList();

        operatorNames = new ArrayList();
        subOperatorNames = new ArrayList();

        operatorCodes = new ArrayList();
        subOperatorCodes = new ArrayList();

        operatorImages = new ArrayList();
        spareList = new ArrayList();
        operatorIds = new ArrayList();
        parentIds = new ArrayList();

        Typeface typeface = Typeface.createFromAsset(rootView.getContext().getAssets(), "font/vbt_font.ttf");

        topupRadio = (RadioButton) rootView.findViewById(R.id.mobile_topup);
        specialRadio = (RadioButton) rootView.findViewById(R.id.mobile_special);

        ((TextView) rootView.findViewById(R.id.mobile_contact_icon)).setTypeface(typeface);
        ((TextView) rootView.findViewById(R.id.mobile_circle_icon)).setTypeface(typeface);
        ((TextView) rootView.findViewById(R.id.mobile_number_icon)).setTypeface(typeface);
        ((TextView) rootView.findViewById(R.id.mobile_operator_icon)).setTypeface(typeface);
        ((TextView) rootView.findViewById(R.id.mobile_amount_icon)).setTypeface(typeface);

        numberField = (EditText) rootView.findViewById(R.id.mobile_number);
        operatorIcon = (ImageView) rootView.findViewById(R.id.mobile_operator);
        circleText = (TextView) rootView.findViewById(R.id.mobile_circle);
        rechargeButton = (Button) rootView.findViewById(R.id.mobile_recharge_button);
        rechargeButton.requestFocus();
        offerButton = (Button) rootView.findViewById(R.id.mobile_offer);
        amountField = (EditText) rootView.findViewById(R.id.mobile_amount);

        typeGroup = (RadioGroup) rootView.findViewById(R.id.rechargae_type);

        verifyText = (TextView) rootView.findViewById(R.id.mobile_verify);
        verifyProgress = (ProgressBar) rootView.findViewById(R.id.mobile_verify_progress);
        offerProgress = (ProgressBar) rootView.findViewById(R.id.mobile_offer_progress);

        // All five bottom bar buttons are handled by this fragment's onClick.
        rootView.findViewById(R.id.bottom_wallet).setOnClickListener(this);
        rootView.findViewById(R.id.bottom_data).setOnClickListener(this);
        rootView.findViewById(R.id.bottom_dth).setOnClickListener(this);
        rootView.findViewById(R.id.bottom_history).setOnClickListener(this);
        rootView.findViewById(R.id.bottom_mobile).setOnClickListener(this);

        // Both loaders overwrite dataArray, so afterwards it holds the operator array.
        loadCircles();
        loadOperators();

        operatorIcon.setOnClickListener(new OperatorClickListener(this));

        // Starts with no lookup, so the lookupResponse branches of the operator result stay off
        // until a lookup reply arrives.
        lookupResponse = null;

        offerButton.setOnClickListener(new OfferClickListener(this));

        contactIcon = (TextView) rootView.findViewById(R.id.mobile_contact_icon);
        contactIcon.setOnClickListener(new ContactPickListener(this));

        rechargeButton.setOnClickListener(new RechargeClickListener(this));

        numberField.addTextChangedListener(new NumberTextWatcher(this));

        verifyText.setOnClickListener(new VerifyClickListener(this));

        // Marks the pick as manual, then opens the circle picker with request code 66 and no
        // preselected name.
        circleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                circleLookupPending = true;
                openOperatorScreen(66, "", false, "CIRCLES");
            }
        });

        // Maps the chosen recharge type to a sub-operator code. parentIds.indexOf finds the first
        // sub-operator row whose parent is the chosen operator's id; top-up takes that row's code
        // and special takes the next row's. Example: parentIds ["7","7","9"] and operator id "7"
        // give index 0, so top-up uses subOperatorCodes[0] and special uses subOperatorCodes[1].
        // This relies on a parent's two rows being adjacent, with top-up first. With no operator
        // chosen, or an operator with no rows, selectedCode keeps its old value.
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.mobile_topup) {
                    if (operatorIndex != -1) {
                        final int index = parentIds.indexOf(operatorIds.get(operatorIndex));
                        if (index != -1)
                            selectedCode = subOperatorCodes.get(index).toString();
                    }

                } else if (checkedId == R.id.mobile_special) {
                    if (operatorIndex != -1) {
                        final int index = parentIds.indexOf(operatorIds.get(operatorIndex));
                        if (index != -1)
                            selectedCode = subOperatorCodes.get(index + 1).toString();
                    }
                }

            }
        });

        return rootView;
    }

    /**
     * Fills circleNames and circleCodes from the circle JSON array, taking the "circle" and
     * "circle_code" of each object. A parse failure on a row is logged and the loop moves on to
     * the next row.
     */
    private void loadCircles() {

        try {

            // The stored string is passed through SHA256.encryptOrDecrypt with false and then
            // parsed as a JSON array.
            dataArray = new JSONArray(SHA256.encryptOrDecrypt(SHA256.encryptedPartOne, false));

        } catch (JSONException e) {
            Crashlytics.getInstance().core.logException(e);
            e.printStackTrace();
        }

        for (int i = 0; i < dataArray.length(); i++) {
            try {
                circleNames.add(dataArray.getJSONObject(i).get("circle"));
                circleCodes.add(dataArray.getJSONObject(i).getString("circle_code"));
            } catch (JSONException e) {
                Crashlytics.getInstance().core.logException(e);
                e.printStackTrace();
            }
        }

    }

    /**
     * Sorts operator rows into the parallel lists. A row with parent "0" is a top-level operator
     * and adds its name, "op" code, drawable id and "id". A row with any other parent is a
     * sub-operator and adds its name, code and parent id. A row with no parent adds a top-level
     * operator without an id entry.
     */
    private void loadOperators() {
        try {
            dataArray = new JSONArray(SHA256.encryptOrDecrypt(SHA256.encryptedPartTwo, false));
        } catch (JSONException e) {
            Crashlytics.getInstance().core.logException(e);
            e.printStackTrace();
        }

        for (int i = 0; i < dataArray.length(); i++) {
            try {
                if (dataArray.getJSONObject(i).has("parent")) {
                    // JSONObject.get returns the stored object, so only the string "0" matches
                    // here; a numeric 0 would send the row to the sub-operator branch.
                    if (dataArray.getJSONObject(i).get("parent").equals("0")) {
                        operatorNames.add(dataArray.getJSONObject(i).get("operator"));
                        operatorCodes.add(dataArray.getJSONObject(i).getString("op"));

                        final String operatorImage = dataArray.getJSONObject(i).getString("operator");
                        // The drawable name is the operator name with spaces replaced by
                        // underscores, then lower-cased: "Alpha Tel" becomes "alpha_tel". An
                        // operator with no matching drawable gets 0.
                        operatorImages.add(getDrawableId(operatorImage.replace(" ", "_").toLowerCase()));

                        operatorIds.add(dataArray.getJSONObject(i).getString("id"));

                    } else {
                        final String subOperatorName = dataArray.getJSONObject(i).get("operator").toString();
                        final String subOperatorCode = dataArray.getJSONObject(i).getString("op");

                        subOperatorNames.add(subOperatorName);
                        subOperatorCodes.add(subOperatorCode);
                        parentIds.add(dataArray.getJSONObject(i).getString("parent"));

                    }


                } else {
                    operatorNames.add(dataArray.getJSONObject(i).get("operator"));
                    operatorCodes.add(dataArray.getJSONObject(i).getString("op"));

                    final String operatorImage = dataArray.getJSONObject(i).getString("operator");
                    operatorImages.add(getDrawableId(operatorImage.replace(" ", "_").toLowerCase()));
                }
            } catch (JSONException e) {
                Crashlytics.getInstance().core.logException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves a drawable name in the app's own package; Resources.getIdentifier returns 0 when no
     * resource has that name.
     */
    private int getDrawableId(String id) {
        return rootView.getContext().getResources().getIdentifier(id, "drawable", rootView.getContext().getPackageName());
    }

    /**
     * Swaps the offer button for its spinner, then asks for offers only when both an operator and
     * a circle are chosen. value is "<operator code>/<circle code>". The URL is the root and offer
     * path strings passed through SHA256.hexToUtf8, followed by value, SHA256.codeFive and userId.
     * The "offer" branch of createRequest's listener stores the reply and restores the button.
     */
    private void requestOffer(final String value) {
        offerButton.setVisibility(View.GONE);
        offerProgress.setVisibility(View.VISIBLE);


        if (operatorIndex >= 0 && circleIndex >= 0) {
            new SHA256();
            requestQueue.add(createRequest(SHA256.hexToUtf8(getString(R.string.root) + getString(R.string.prepaid_offer)) + value + "/" + SHA256.codeFive + "/" + userId, "offer", Request.Method.GET, null, null));
        }
    }

    /**
     * action selects how the response is handled: "verify4" and "verify10" are number lookups,
     * then "offer" and "recharge". Any other action only sets responseReceived. For a POST, keys
     * must have at least as many entries as values.
     */
    public final com.android.volley.toolbox.StringRequest createRequest(final String url, final String action, int method, final ArrayList keys, final ArrayList values) {
        // The listener turns action into a branch number: verify4 is 0, verify10 is 1, offer is 2
        // and recharge is 3. Any other action leaves -1, which matches no case. Both the success
        // and error listeners set responseReceived.
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(method, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public final void onResponse(String response) {
                        int action_type = -1;
                        Log.w("VERIFY10", action);
                        responseReceived = true;

                        switch (action) {
                            case "verify10":
                                action_type = 1;
                                break;

                            case "verify4":
                                action_type = 0;
                                break;

                            case "recharge":
                                action_type = 3;
                                break;

                            case "offer":
                                action_type = 2;
                                break;

                        }

                        switch (action_type) {
                            // Lookup reply. A known operator code reopens the operator picker
                            // (code 55) with that operator's name preselected, so the choice
                            // arrives through onActivityResult rather than being set here. An
                            // unknown code resets the icon and operatorIndex. The circle is
                            // handled the same way with code 66; unless circleLookupPending is
                            // already set, that result does not request offers itself.
                            case 0:
                                try {

                                    // Kept in the field because the operator result for code 55
                                    // reads its circle values later.
                                    lookupResponse = new JSONObject(response);

                                    if (lookupResponse.has("operator")) {
                                        // Both an empty string and the text "null", in any letter
                                        // case, count as no operator.
                                        if (!lookupResponse.getString("operator").equalsIgnoreCase("") && !lookupResponse.getString("operator").equalsIgnoreCase("null")) {
                                            // This local shadows the field, so the field is reset
                                            // through MobileFragment.this below.
                                            final int operatorIndex = operatorCodes.indexOf(lookupResponse.getString("operator"));
                                            if (operatorIndex != -1)
                                                openOperatorScreen(55, operatorNames.get(operatorIndex).toString(), true, "PREPAID");
                                            else {
                                                operatorIcon.setImageResource(R.drawable.choose);
                                                MobileFragment.this.operatorIndex = -1;
                                                Toast.makeText(rootView.getContext(), "Sorry Please select operator manually", Toast.LENGTH_SHORT).show();
                                            }

                                        } else
                                            Toast.makeText(rootView.getContext(), "Sorry Please select Operator manually", Toast.LENGTH_SHORT).show();


                                    } else
                                        Toast.makeText(rootView.getContext(), "Sorry Please select Operator manually", Toast.LENGTH_SHORT).show();


                                    if (lookupResponse.has("circle")) {
                                        if (!lookupResponse.getString("circle").equalsIgnoreCase("") && !lookupResponse.getString("circle").equalsIgnoreCase("null")) {
                                            final int circleIndex = circleCodes.indexOf(lookupResponse.getString("circle"));
                                            if (circleIndex != -1)
                                                openOperatorScreen(66, circleNames.get(circleIndex).toString(), true, "CIRCLES");
                                            else {
                                                circleText.setText("Choose Circle");
                                                MobileFragment.this.circleIndex = -1;
                                                Toast.makeText(rootView.getContext(), "Sorry Please select circle manually", Toast.LENGTH_SHORT).show();
                                            }

                                        } else
                                            Toast.makeText(rootView.getContext(), "Sorry Please select Circle manually", Toast.LENGTH_SHORT).show();
                                    } else
                                        Toast.makeText(rootView.getContext(), "Sorry Please select Circle manually", Toast.LENGTH_SHORT).show();

                                    // Restores the verify control and hides its spinner whether or
                                    // not the lookup matched.
                                    verifyText.setVisibility(View.VISIBLE);
                                    verifyProgress.setVisibility(View.GONE);

                                } catch (JSONException e) {
                                    Crashlytics.getInstance().core.logException(e);
                                    e.printStackTrace();
                                    verifyText.setVisibility(View.VISIBLE);
                                    verifyProgress.setVisibility(View.GONE);
                                }

                                break;

                            // Same matching as the verify4 branch; it differs only at the end. It
                            // leaves the verify text's visibility as it is and colours it with the
                            // primary colour, where the text is red while pending and takes the
                            // accent colour on error.
                            case 1:
                                try {

                                    lookupResponse = new JSONObject(response);

                                    if (lookupResponse.has("operator")) {
                                        if (!lookupResponse.getString("operator").equalsIgnoreCase("") && !lookupResponse.getString("operator").equalsIgnoreCase("null")) {
                                            final int operatorIndex = operatorCodes.indexOf(lookupResponse.getString("operator"));
                                            if (operatorIndex != -1)
                                                openOperatorScreen(55, operatorNames.get(operatorIndex).toString(), true, "PREPAID");
                                            else {
                                                operatorIcon.setImageResource(R.drawable.choose);
                                                MobileFragment.this.operatorIndex = -1;
                                                Toast.makeText(rootView.getContext(), "Sorry Please select operator manually", Toast.LENGTH_SHORT).show();
                                            }

                                        } else
                                            Toast.makeText(rootView.getContext(), "Sorry Please select Operator manually", Toast.LENGTH_SHORT).show();


                                    } else
                                        Toast.makeText(rootView.getContext(), "Sorry Please select Operator manually", Toast.LENGTH_SHORT).show();


                                    if (lookupResponse.has("circle")) {
                                        if (!lookupResponse.getString("circle").equalsIgnoreCase("") && !lookupResponse.getString("circle").equalsIgnoreCase("null")) {
                                            final int circleIndex = circleCodes.indexOf(lookupResponse.getString("circle"));
                                            if (circleIndex != -1)
                                                openOperatorScreen(66, circleNames.get(circleIndex).toString(), true, "CIRCLES");
                                            else {
                                                circleText.setText("Choose Circle");
                                                MobileFragment.this.circleIndex = -1;
                                                Toast.makeText(rootView.getContext(), "Sorry Please select circle manually", Toast.LENGTH_SHORT).show();
                                            }

                                        } else
                                            Toast.makeText(rootView.getContext(), "Sorry Please select Circle manually", Toast.LENGTH_SHORT).show();
                                    } else
                                        Toast.makeText(rootView.getContext(), "Sorry Please select Circle manually", Toast.LENGTH_SHORT).show();

                                    verifyProgress.setVisibility(View.GONE);
                                    verifyText.setTextColor(getResources().getColor(R.color.myPrimaryColor));
                                } catch (JSONException e) {
                                    Crashlytics.getInstance().core.logException(e);
                                    e.printStackTrace();
                                    verifyText.setVisibility(View.VISIBLE);
                                    verifyProgress.setVisibility(View.GONE);
                                }


                                break;
                            // Stores the raw offer reply in the OFFER preferences file under the
                            // key OFFER with a synchronous commit, then shows the offer button
                            // again. prefs now points at that file, so later code that needs the
                            // login details must reopen the config file, as the recharge branch
                            // does.
                            case 2:

                                prefs = rootView.getContext().getSharedPreferences(offerPrefKey, Context.MODE_PRIVATE);
                                prefsEditor = prefs.edit();
                                prefsEditor.putString(offerPrefKey, response);
                                prefsEditor.commit();

                                offerButton.setVisibility(View.VISIBLE);
                                offerProgress.setVisibility(View.GONE);

                                break;

                            // Recharge reply. The login details are reloaded from the config file
                            // and given the new "balance" from after_balance and "tocken" from
                            // ref_no when present. They are then written back through
                            // encryptOrDecrypt with true, and apply saves them asynchronously.
                            case 3:
                                progressDialog.b(false);

                                prefs = rootView.getContext().getSharedPreferences(configPrefsName, Context.MODE_PRIVATE);

                                try {
                                    final JSONObject loginDetails = new JSONObject(SHA256.encryptOrDecrypt(prefs.getString(configKey, SHA256.encryptedPartSix), false));
                                    lookupResponse = new JSONObject(response);

                                    if (lookupResponse.has("after_balance"))
                                        loginDetails.put("balance", lookupResponse.getString("after_balance"));

                                    if (lookupResponse.has("ref_no")) {
                                        final JSONObject object = new JSONObject(response);
                                        loginDetails.put("tocken", object.getString("ref_no"));
                                    }

                                    prefsEditor = prefs.edit();

                                    // Store the updated login details encrypted
                                    prefsEditor.putString(configKey, SHA256.encryptOrDecrypt(String.valueOf(loginDetails), true));

                                    prefsEditor.apply();

                                    // The reply is extended for the summary with the number and
                                    // amount from requestParams, which getParams filled when this
                                    // POST was sent. It also gets the operator and circle names,
                                    // found by looking their codes up in the parallel lists.
                                    lookupResponse.put("number", requestParams.get("number"));
                                    lookupResponse.put("amount", requestParams.get("amount"));
                                    lookupResponse.put("operator", operatorNames.get(operatorCodes.indexOf(requestParams.get("operator"))));
                                    lookupResponse.put("circle", circleNames.get(circleCodes.indexOf(requestParams.get("circle"))));

                                    // With summary set to "response", showSummary skips copying
                                    // the form and passes only the flag and this JSON.
                                    showSummary("response", "true", String.valueOf(lookupResponse));

                                    requestParams = null;

                                } catch (JSONException e) {
                                    // A reply that is not valid JSON shows an error pointing to
                                    // the transaction history instead of the summary.
                                    e.printStackTrace();
                                    progressDialog.a(SweetAlertDialog.ERROR_TYPE, false);
                                    progressDialog.a("Something went wrong");
                                    progressDialog.b("Please check the transaction history");
                                    progressDialog.show();
                                }

                                break;
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            // Any failed request, whatever its action, resets the verify control to the accent
            // colour, hides both spinners and shows an error dialog. When no dialog is showing, a
            // fresh processing dialog is created first, so there is always one to update.
            @Override
            public final void onErrorResponse(VolleyError error) {
                Crashlytics.getInstance().core.logException(error);
                responseReceived = true;
                verifyText.setVisibility(View.VISIBLE);
                verifyText.setTextColor(getResources().getColor(R.color.myAccentColor));
                verifyProgress.setVisibility(View.GONE);

                offerProgress.setVisibility(View.GONE);
                if (progressDialog == null || !progressDialog.isShowing())
                    showProcessingDialog();

                progressDialog.a(SweetAlertDialog.ERROR_TYPE, false);
                progressDialog.b("Network Error!");
                progressDialog.a(" please Retry");

                // set click listener
                progressDialog.c = new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public final void onClick(SweetAlertDialog dialog) {
                        dialog.b(false);
                    }
                };


            }
        }) {

            // Volley reads these parameters when it builds the request body. For a POST, keys and
            // values are paired by position over the length of values: keys ["number","amount"]
            // and values ["9000000000","50"] give {number=9000000000, amount=50}. The map is also
            // kept in requestParams for the recharge branch. A GET returns null, so no parameters
            // are sent.
            @Override
            protected final Map<String, String> getParams() {
                Map<String, String> parameters = null;

                if (method == Request.Method.POST) {

                    // Initializing POST parameters.
                    parameters = new HashMap<>();

                    for (int keyItr = 0; keyItr < values.size(); keyItr++)
                        parameters.put(keys.get(keyItr).toString(), values.get(keyItr).toString());

                    requestParams = (HashMap<String, String>) parameters;
                }

                return parameters;
            }
        };

        // Each request waits 50 seconds. A recharge gets zero retries, so the policy never sends
        // the POST a second time, while other actions get one retry with the default backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, action.equals("recharge") ? 0 : 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Responses are never cached, and the queue's whole cache is emptied each time a request
        // is built.
        request.setShouldCache(false);
        requestQueue.getCache().clear();

        return request;

    }

    // Request codes: 0 contact, 1 offer, 11 summary, 55 operator, 66 circle
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Offer result (code 1). When the type radio group is shown, an even amount checks top-up
        // and an odd one checks special: "200" checks top-up and "199" checks special. Checking a
        // button fires the listener that sets selectedCode. The amount must parse as an integer
        // here.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            final Bundle bundle = data.getExtras();
            if (typeGroup.getVisibility() == View.VISIBLE) {

                if ((Integer.parseInt(bundle.getString("amount")) % 2) == 0)
                    topupRadio.setChecked(true);

                else
                    specialRadio.setChecked(true);

            }

            amountField.setText(bundle.getString("amount"));

            description = bundle.getString("desc");

        } else if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // Contact result (code 0): reads the NUMBER column from the first row of the picked
            // URI.
            Uri uri = data.getData();
            Cursor cursor = rootView.getContext().getContentResolver()
                    .query(uri, null, null, null, null);

            cursor.moveToFirst();

            String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            // The number loses its hyphens and spaces and is then cut to its last 10 characters:
            // "+1 555-010-1234" becomes "+15550101234", which has twelve characters, and then
            // "5550101234".
            selectedNumber = number.replace("-", "").trim();

            if (selectedNumber.contains(" "))
                selectedNumber = selectedNumber.replace(" ", "");

            if (selectedNumber.length() > 10)
                selectedNumber = selectedNumber.substring(selectedNumber.length() - 10);

            // A number shorter than 10 characters is rejected, which clears both selectedNumber
            // and the number field.
            if (selectedNumber != null && selectedNumber.length() == 10) {
                numberField.setText(selectedNumber);
                Toast.makeText(getActivity(), selectedNumber.replaceAll("-", ""), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(rootView.getContext(), "Please choose a valid number!", Toast.LENGTH_LONG).show();
                selectedNumber = null;
                numberField.setText("");
            }

            cursor.close();
        } else if (requestCode == 55 && resultCode == Activity.RESULT_OK) {
            // Operator result (code 55): the picker returns its full lists and the chosen
            // position, which replace this fragment's lists and operatorIndex.
            final Bundle bundle = data.getExtras();

            operatorIndex = bundle.getInt("position");
            operatorNames = bundle.getStringArrayList("operator1");
            subOperatorNames = bundle.getStringArrayList("operator2");
            operatorCodes = bundle.getStringArrayList("code1");
            subOperatorCodes = bundle.getStringArrayList("code2");
            operatorImages = bundle.getStringArrayList("image");
            operatorIds = bundle.getStringArrayList("id");
            parentIds = bundle.getStringArrayList("parent");

            operatorIcon.setImageResource((Integer) operatorImages.get(operatorIndex));

            if (operatorIndex >= 0) {
                // When the operator has sub-operator rows, the type radio group is shown only if
                // the first row's name is not "-" and, with its last word removed, is a prefix of
                // the operator name. For example, "Alpha Tel Topup" gives "Alpha Tel", which
                // matches operator "Alpha Tel". Offers are then requested if a circle is chosen.
                if (parentIds.contains(operatorIds.get(operatorIndex).toString())) {
                    final int parentIndex = parentIds.indexOf(operatorIds.get(operatorIndex).toString());

                    if (parentIndex != -1) {
                        String name = subOperatorNames.get(parentIndex).toString();
                        if (!name.equals("-") && operatorNames.get(operatorIndex).toString().startsWith(name.substring(0, name.lastIndexOf(" ")))) {
                            typeGroup.setVisibility(View.VISIBLE);

                            if (circleIndex >= 0 && operatorIndex >= 0)
                                requestOffer(operatorCodes.get(operatorIndex) + "/" + circleCodes.get(circleIndex));
                            else if (circleIndex >= 0 && lookupResponse != null) {
                                try {
                                    requestOffer(operatorCodes.get(operatorIndex) + "/" + lookupResponse.getString("circle_code"));
                                } catch (JSONException e) {
                                    Crashlytics.getInstance().core.logException(e);
                                    e.printStackTrace();
                                }
                            }
                        } else if (circleIndex >= 0) {
                            // A prefix mismatch hides the radio group but still requests offers
                            // when a circle is chosen.
                            typeGroup.setVisibility(View.GONE);
                            requestOffer(operatorCodes.get(operatorIndex) + "/" + circleCodes.get(circleIndex));
                        } else
                            typeGroup.setVisibility(View.GONE);

                    } else {
                        typeGroup.setVisibility(View.GONE);
                        requestOffer(operatorCodes.get(operatorIndex) + "/" + circleCodes.get(circleIndex));
                    }

                } else if (circleIndex >= 0) {
                    // An operator with no sub-operator rows hides the radio group and requests
                    // offers when a circle is chosen.
                    typeGroup.setVisibility(View.GONE);
                    requestOffer(operatorCodes.get(operatorIndex) + "/" + circleCodes.get(circleIndex));
                } else if (lookupResponse != null) {
                    // With no circle chosen, the looked-up circle value is only shown in the
                    // circle field; circleIndex stays negative, so no offers are requested.
                    try {
                        if (lookupResponse.has("circle") && !lookupResponse.isNull("circle"))
                            circleText.setText(lookupResponse.getString("circle"));

                        if (operatorIndex >= 0 && circleIndex >= 0)
                            requestOffer(operatorCodes.get(operatorIndex) + "/" + circleCodes.get(circleIndex));

                    } catch (JSONException e) {
                        Crashlytics.getInstance().core.logException(e);
                        e.printStackTrace();
                    }
                    typeGroup.setVisibility(View.GONE);
                } else
                    typeGroup.setVisibility(View.GONE);

            }

        } else if (requestCode == 66 && resultCode == Activity.RESULT_OK) {
            // Circle result (code 66): replaces the circle lists and circleIndex. Offers are
            // requested only for a manual pick with an operator already chosen, and the flag is
            // cleared so this happens once per tap.
            final Bundle bundle = data.getExtras();

            circleCodes = bundle.getStringArrayList("code");
            circleNames = bundle.getStringArrayList("circle");
            circleIndex = bundle.getInt("position");
            circleText.setText(circleNames.get(circleIndex).toString());

            if (operatorIndex >= 0 && circleLookupPending) {
                circleLookupPending = false;
                requestOffer((operatorCodes.get(operatorIndex) + "/" + circleCodes.get(circleIndex)));
            }
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {

            // Summary result (code 11). When "action" is true, the recharge POST is sent with
            // requestKeys and requestValues, and its reply goes to the recharge branch of
            // createRequest. When "clear" is true, the form and both indices are reset and the
            // offer button is hidden.
            summaryAction = data.getExtras().getBoolean("action");

            if (summaryAction) {

                showProcessingDialog();
                new SHA256();
                requestQueue.add(createRequest(SHA256.hexToUtf8(getString(R.string.root) + getString(R.string.r_prepaid)), "recharge", Request.Method.POST, requestKeys, requestValues));
                summaryAction = false;

            }

            if (data.getExtras().getBoolean("clear")) {
                numberField.setText("");
                circleText.setText("Choose Circle");
                operatorIcon.setImageResource(R.drawable.choose);
                amountField.setText("");
                operatorIndex = -1;
                circleIndex = -1;
                offerButton.setVisibility(View.INVISIBLE);

            }
        }
    }

    /**
     * Starts the Operator activity with the given TYPE, "PREPAID" for operators or "CIRCLES" for
     * circles. When clickPosition is true, it also passes the name to preselect under
     * "clickposition". The result returns through onActivityResult under requestCode.
     */
    public final void openOperatorScreen(int requestCode, String value, boolean clickPosition, String type) {
        final Intent operatorIntent = new Intent(rootView.getContext(), Operator.class);
        final Bundle bundle = new Bundle();

        if (clickPosition)
            bundle.putString("clickposition", value);

        bundle.putString("TYPE", type);

        operatorIntent.putExtras(bundle);
        startActivityForResult(operatorIntent, requestCode);
    }

    /**
     * Replaces progressDialog with a new, non-cancellable recharge progress dialog and shows it;
     * the recharge and error paths then update this instance.
     */
    public final void showProcessingDialog() {

        progressDialog = new SweetAlertDialog(rootView.getContext());
        progressDialog.b("Processing  Recharge....");
        progressDialog.a("Please Wait");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.a(SweetAlertDialog.PROGRESS_TYPE, false);
        progressDialog.show();

    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Opens SummaryFragment with this fragment as its target under request code 11, so its answer
     * reaches onActivityResult. For summary "request" it copies the current number, amount and
     * names, which needs both indices to be valid. Every call adds type "prepaid", the pair
     * summary=value and the json string.
     */
    public final void showSummary(String summary, String value, String responseValue) {
        FragmentManager fm = getFragmentManager();
        SummaryFragment summaryFragment = new SummaryFragment();
        summaryFragment.setTargetFragment(MobileFragment.this, 11);
        final Bundle bundle = new Bundle();

        if (summary.equals("request")) {
            bundle.putString("number", numberField.getText().toString());
            bundle.putString("amount", amountField.getText().toString());
            bundle.putString("operator", operatorNames.get(operatorIndex).toString());
            bundle.putString("circle", circleNames.get(circleIndex).toString());
        }

        bundle.putString("type", "prepaid");
        bundle.putString(summary, value);
        bundle.putString("json", responseValue);

        summaryFragment.setArguments(bundle);
        summaryFragment.show(fm.beginTransaction().addToBackStack(null), "Summary");

    }

    /**
     * Bottom bar navigation: each button id starts one activity. The dth and mobile buttons open
     * ScrollableTabsActivity with TabIndex "2" and "0" respectively.
     */
    @Override
    public final void onClick(View v) {
        Intent intent;
        Bundle bundle;

        switch (v.getId()) {
            case R.id.bottom_wallet:
                intent = new Intent(rootView.getContext(), SecondActivity_new.class);
                startActivity(intent);
                break;

            case R.id.bottom_data:
                intent = new Intent(rootView.getContext(), WalletActivity.class);
                startActivity(intent);
                break;

            case R.id.bottom_dth:
                intent = new Intent(rootView.getContext(), ScrollableTabsActivity.class);
                bundle = new Bundle();
                bundle.putString("TabIndex", "2");
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.bottom_history:
                intent = new Intent(rootView.getContext(), Transaction_Activity.class);
                startActivity(intent);
                break;

            case R.id.bottom_mobile:
                intent = new Intent(new Intent(rootView.getContext(), ScrollableTabsActivity.class));
                bundle = new Bundle();
                bundle.putString("TabIndex", "0");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }

    }
}
