/*
 * Runs the data-card recharge screen: it shows a form for number, amount and operator, picks the
 * operator through a separate activity, and sends a POST recharge request only after a summary
 * dialog confirms it. Operator names, codes and icon ids sit in three parallel lists indexed by
 * selectedPosition, and the request body is held in two more parallel lists, paramKeys and
 * paramValues, between the button click and the dialog's result. Results from the operator picker
 * arrive under request code 66 and results from the summary dialog under code 11, both in
 * onActivityResult. A successful reply updates the stored profile JSON under tokenKey and reopens
 * the summary in response mode.
 */
package com.zenvilio.brand.datacard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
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
 * Handles its own five footer buttons through the onClick at the end of the class.
 */
public final class DataCardFragment extends android.support.v4.app.Fragment implements View.OnClickListener{

    /**
     * operatorNames, operatorCodes and operatorIcons share one index, so entry i of each describes
     * the same operator.
     */
    ArrayList operatorNames;
    ArrayList operatorCodes;
    EditText numberInput,amountInput;
    ArrayList operatorIcons;
    /**
     * Filled on each valid recharge click and read later by SendRequest.getParams, so their order
     * of keys and values must stay paired.
     */
    ArrayList paramKeys;
    ArrayList paramValues;
    String processingText = "Processing";
    ImageView operatorIcon;
    Button rechargeButton;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    /**
     * The stored profile JSON lives in this preferences file under tokenKey and is read again on
     * each click and reply.
     */
    String prefsName = "com.android.google.general.config";
    String tokenKey = "config_part_primary";
    JSONArray operatorsArray;
    /**
     * -1 means no operator is chosen yet, which blocks the recharge button's check.
     */
    int selectedPosition = -1;

    com.android.volley.RequestQueue requestQueue;
    boolean pendingRecharge = false;
    /**
     * Set in getParams when Volley builds the body, read in onResponse, then reset to null.
     */
    Map<String, String> requestParams;
    cn.pedant.SweetAlert.SweetAlertDialog progressDialog;
    JSONObject responseJson;
    View rootView;
    PercentRelativeLayout cardLayout;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(com.zenvilio.brand.R.layout.r_datacard, container, false);
        TypefaceApplier typefaceApplier = new TypefaceApplier(rootView.getContext().getAssets());
        typefaceApplier.applyTypefaceToTree(rootView);

        // set crashlytics data
        com.crashlytics.android.Crashlytics crashlytics = new com.crashlytics.android.Crashlytics();
        com.crashlytics.android.ndk.CrashlyticsNdk crashlyticsNdk = new com.crashlytics.android.ndk.CrashlyticsNdk();
        // Fabric is started again each time the view is created.
        io.fabric.sdk.android.Fabric.with(rootView.getContext(), crashlytics, crashlyticsNdk);

        try {
            preferences = rootView.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);

            // Reads the profile string, or SHA256.encryptedPartSix when nothing is stored, passes
            // it through encryptOrDecrypt with false and parses the result as JSON; a missing
            // email, id or name throws, is logged, and view setup goes on.
            JSONObject sharedPreJsonObject = new JSONObject(
                    SHA256.encryptOrDecrypt(preferences.getString(tokenKey, SHA256.encryptedPartSix), false));
            new SHA256().setCrashUserInfo(
                    sharedPreJsonObject.getString("email"),
                    sharedPreJsonObject.getString("id"),
                    sharedPreJsonObject.getString("name"));

        } catch (JSONException e) {
            com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
            e.printStackTrace();
        }


        // icon font
        Typeface font = Typeface.createFromAsset(rootView.getContext().getAssets(), "font/vbt_font.ttf");
        // The icon font from assets is set on the three label icons beside the inputs.
        TextView amount_icon = (TextView) rootView.findViewById(com.zenvilio.brand.R.id.data_amount_icon);
        amount_icon.setTypeface(font);
        TextView number_icon =(TextView) rootView.findViewById(com.zenvilio.brand.R.id.data_number_icon);
        number_icon.setTypeface(font);
        TextView operator_icon =(TextView) rootView.findViewById(com.zenvilio.brand.R.id.data_operator_icon);
        operator_icon.setTypeface(font);

        cardLayout = (PercentRelativeLayout) rootView.findViewById(com.zenvilio.brand.R.id.r_datacard);
        // Tapping empty card space hides the soft keyboard.
        cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SHA256.hideKeyboard(getActivity(), cardLayout.getWindowToken());
            }
        });

        operatorNames = new ArrayList<>();
        operatorCodes = new ArrayList<>();
        operatorIcons = new ArrayList<>();
        numberInput =(EditText)rootView.findViewById(com.zenvilio.brand.R.id.datacard_number);
        amountInput =(EditText)rootView.findViewById(com.zenvilio.brand.R.id.datacard_amount);
        rechargeButton=(Button)rootView.findViewById(com.zenvilio.brand.R.id.data_recharge_button);
        operatorIcon =(ImageView)rootView.findViewById(com.zenvilio.brand.R.id.datacard_operator);

        // Must come after rootView and the three lists exist, since it fills those lists and
        // resolves drawables through rootView's context.
        loadOperators();
        operatorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i1 = new Intent(rootView.getContext(),Operator.class);
                Bundle b1 = new Bundle();
                b1.putString("TYPE","DATACARD");
                i1.putExtras(b1);
                // Code 66 routes the picker's result to the first branch of onActivityResult.
                startActivityForResult(i1, 66);
            }
        });

        responseJson = null;
        // One request queue is made per created view.
        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(rootView.getContext());

        // footer navigation
        rootView.findViewById(com.zenvilio.brand.R.id.bottom_wallet).setOnClickListener(this);
        // Together with the wallet line above, all five footer ids send clicks to this fragment's
        // onClick, which switches on the view id.
        rootView.findViewById(com.zenvilio.brand.R.id.bottom_data).setOnClickListener(this);
        rootView.findViewById(com.zenvilio.brand.R.id.bottom_dth).setOnClickListener(this);
        rootView.findViewById(com.zenvilio.brand.R.id.bottom_history).setOnClickListener(this);
        rootView.findViewById(com.zenvilio.brand.R.id.bottom_mobile).setOnClickListener(this);


        // Acts only when the number has exactly 10 characters, the amount is not empty and an
        // operator is chosen; otherwise the click does nothing and shows no message.
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check input fields are valid or not
                if(numberInput.getText().length() == 10 && amountInput.getText().length()>0 && selectedPosition >= 0) {

                    // New lists each click, so values from an earlier attempt are never sent.
                    paramKeys = new ArrayList<>();
                    paramValues = new ArrayList<>();

                    try {
                        preferences = rootView.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                        JSONObject sharedPreJsonObject = new JSONObject(
                                SHA256.encryptOrDecrypt(preferences.getString(tokenKey, SHA256.encryptedPartSix), false));

                        // The eight pairs are operator, email, id, tocken, number, amount, iex and
                        // service, later turned into the POST map by getParams.
                        paramKeys.add("operator");
                        paramValues.add(operatorCodes.get(selectedPosition));

                        paramKeys.add("email");
                        paramValues.add(sharedPreJsonObject.getString("email"));

                        paramKeys.add("id");
                        paramValues.add(sharedPreJsonObject.getString("id"));

                        paramKeys.add("tocken");
                        paramValues.add(sharedPreJsonObject.getString("tocken"));

                        paramKeys.add("number");
                        paramValues.add(numberInput.getText().toString());

                        paramKeys.add("amount");
                        paramValues.add(amountInput.getText().toString());

                        // iex and service are fixed values, the same for every data-card request.
                        paramKeys.add("iex");
                        paramValues.add(SHA256.codeFive);

                        paramKeys.add("service");
                        paramValues.add("3");

                        // Nothing is sent here; the summary dialog must report action true under
                        // code 11 first. If a profile key is missing, the exception skips this
                        // call and no dialog opens.
                        showSummary("request", "true", "");

                    } catch (JSONException e) {
                        com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
                        e.printStackTrace();
                    }
                }
            }
        });
        return rootView;
    }

    private void loadOperators(){
        try {
            // The operator list comes from SHA256.encryptedPartFive parsed as a JSON array whose
            // elements carry "operator" and "op".
            operatorsArray = new JSONArray(SHA256.encryptOrDecrypt(SHA256.encryptedPartFive, false));
        } catch (JSONException e) {
            com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
            e.printStackTrace();
        }
        // A failing element is logged and the loop moves to the next one.
        for (int i = 0; i < operatorsArray.length(); i++) {
            try {
                operatorNames.add(operatorsArray.getJSONObject(i).get("operator"));
                operatorCodes.add(operatorsArray.getJSONObject(i).getString("op"));
                String resName = operatorsArray.getJSONObject(i).getString("operator");
                // The drawable name is derived from the operator name, for example "Net Max+"
                // becomes "net_max+" and then "net_maxplus"; getIdentifier returns 0 when no such
                // drawable exists.
                resName = resName.replace(" ", "_").toLowerCase();
                if(resName.contains("+")){
                    resName = resName.replace("+","plus");
                }
                int resId = rootView.getContext().getResources().getIdentifier(resName, "drawable", rootView.getContext().getPackageName());
                operatorIcons.add(resId);
            } catch (JSONException e) {
                com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker result: the position and all three lists are replaced from its extras, and the
        // icon is taken from the returned image list at that position.
        if (requestCode == 66) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle resultBundle = data.getExtras();
                selectedPosition = resultBundle.getInt("position");
                operatorNames = resultBundle.getStringArrayList("operator1");
                operatorCodes = resultBundle.getStringArrayList("code1");
                operatorIcons = resultBundle.getStringArrayList("image");
                int image = (int) operatorIcons.get(selectedPosition);
                operatorIcon.setImageResource(image);

            }
        } else if (requestCode == 11){
            if (resultCode == Activity.RESULT_OK){

                // check for recharge request sent confirmation
                pendingRecharge = data.getExtras().getBoolean("action");
                if (pendingRecharge) {

                    progressDialog = new cn.pedant.SweetAlert.SweetAlertDialog(rootView.getContext());
                    progressDialog.b("Processing Recharge....");
                    progressDialog.a("Please Wait");
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                    progressDialog.a(5, false);
                    progressDialog.show();

                    // The URL is the two string resources joined and passed through hexToUtf8; the
                    // body comes from the lists built at the last valid click.
                    com.android.volley.toolbox.StringRequest jor = new SendRequest(Request.Method.POST,
                            new SHA256().hexToUtf8(getString(com.zenvilio.brand.R.string.root) + getString(com.zenvilio.brand.R.string.r_other)),
                            paramKeys, paramValues, "recharge");

                    // Zero retries, so a timed-out POST is not sent a second time.
                    jor.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    requestQueue.add(jor);
                    pendingRecharge = false;
                }
                // "clear" is checked whether or not a request was sent; when true the form returns
                // to its empty state, including the "choose" icon and selectedPosition -1.
                boolean giveExit = data.getExtras().getBoolean("clear");
                if(giveExit){
                    numberInput.setText("");
                    operatorIcon.setImageResource(com.zenvilio.brand.R.drawable.choose);
                    amountInput.setText("");
                    selectedPosition = -1;
                }
            }
        }
    }

    // Request Class
    private class SendRequest extends com.android.volley.toolbox.StringRequest{

        /**
         * Kept so getParams knows whether to build a body.
         */
        private final int requestMethod;
        private final ArrayList paramKeys;
        private final ArrayList paramValues;

        /**
         * requestUse picks the success branch; only "recharge" is handled, so any other value
         * leaves a reply unused.
         */
        public SendRequest(int requestMethod, String url, final ArrayList paramKeys, final ArrayList paramValues, final String requestUse) {
            super(requestMethod, url, new com.android.volley.Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    switch (requestUse){
                        case "recharge":
                            progressDialog.b(false);
                            // The profile is read again at reply time, after_balance replaces
                            // "balance" and ref_no replaces "tocken", so the next request sends
                            // the new value; apply writes the change without blocking.
                            preferences = rootView.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                            try {
                                JSONObject userDetails = new JSONObject(SHA256.encryptOrDecrypt(preferences.getString(tokenKey, SHA256.encryptedPartSix), false));
                                responseJson = new JSONObject(response);
                                if (responseJson.has("after_balance")) {
                                    userDetails.put("balance", responseJson.getString("after_balance"));
                                }
                                if(responseJson.has("ref_no")) {
                                    JSONObject tempJson = new JSONObject(response);
                                    userDetails.put("tocken",tempJson.getString("ref_no"));
                                }
                                preferencesEditor = preferences.edit();
                                preferencesEditor.putString(tokenKey, SHA256.encryptOrDecrypt(String.valueOf(userDetails), true));
                                preferencesEditor.apply();
                                // Number and amount come from the map getParams built; the
                                // operator name is found by the code's index, for example code at
                                // index 2 gives operatorNames.get(2).
                                responseJson.put("number", requestParams.get("number"));
                                responseJson.put("amount", requestParams.get("amount"));
                                responseJson.put("operator", operatorNames.get(operatorCodes.indexOf(requestParams.get("operator"))));
                                // Cleared so a later reply cannot reuse this request's values.
                                requestParams = null;

                            } catch (JSONException e) {
                                // A reply that is not valid JSON, or lacks a needed key, leaves
                                // the dialog showing a failure text and skips the summary.
                                e.printStackTrace();
                                progressDialog.a(1,false);
                                progressDialog.a("Something went wrong");
                                progressDialog.b("Please check the transaction history");
                                progressDialog.show();
                                break;
                            }
                            // Runs only when the reply parsed, so the summary shows this recharge.
                            showSummary("response", "true", responseJson + "");
                            break;
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error is logged and shown in progressDialog; the summary is not
                    // opened.
                    com.crashlytics.android.Crashlytics.getInstance().core.logException(error);
                    progressDialog.a(1,false);
                    progressDialog.b("Network Error! please Retry");
                    progressDialog.a("Error");
                    progressDialog.c = new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener(){
                        @Override
                        public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sDialog) {
                            sDialog.b(false);
                        }
                    };
                }
            });
            this.requestMethod = requestMethod;
            this.paramKeys = paramKeys;
            this.paramValues = paramValues;
        }

        /**
         * Only a POST carries a body, rebuilt from the parallel lists and also kept in
         * requestParams. A repeated key keeps its last value.
         */
        @Override
        protected Map<String, String> getParams() {
            Map<String, String> params = null;
            if (requestMethod == Request.Method.POST) {
                params = new HashMap<>();
                // One map entry per pair, so the eight pairs from a click become eight entries.
                for (int i = 0; i < paramValues.size(); i++) {
                    params.put(paramKeys.get(i).toString(), paramValues.get(i).toString());
                }
                // This assignment is what onResponse reads number, amount and operator from.
                requestParams = params;
            }
            return params;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    // shows the recharge summary dialog
    public void showSummary(String requestOrResponse, String statusCode, String response){
        FragmentManager fm = getFragmentManager();
        SummaryFragment summaryFragment = new SummaryFragment();
        // Code 11 makes the dialog's result arrive in the second branch of onActivityResult.
        summaryFragment.setTargetFragment(DataCardFragment.this, 11);
        Bundle bundle = new Bundle();
        // Request mode shows the current field values and operator name; response mode passes only
        // the reply JSON.
        if(requestOrResponse.equals("request")){
            bundle.putString("number", numberInput.getText().toString());
            bundle.putString("amount", amountInput.getText().toString());
            bundle.putString("operator", operatorNames.get(selectedPosition).toString());
        }
        bundle.putString("type", "datacard");
        // The key is the mode itself, for example "request" mapped to "true".
        bundle.putString(requestOrResponse, statusCode);
        bundle.putString("json", response);
        summaryFragment.setArguments(bundle);
        summaryFragment.show(fm.beginTransaction(), "Summary");
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View v) {

        // Each footer id opens its activity; args is shared but only filled for the two tab
        // screens.
        int id = v.getId();
        Bundle args = new Bundle();

        switch(id){
            case com.zenvilio.brand.R.id.bottom_wallet :
                startActivity(new Intent(rootView.getContext(), SecondActivity_new.class));
                break;

            // bottom_data opens WalletActivity, while bottom_wallet above opens
            // SecondActivity_new.
            case com.zenvilio.brand.R.id.bottom_data :
                startActivity(new Intent(rootView.getContext(), WalletActivity.class));
                break;

            case com.zenvilio.brand.R.id.bottom_dth:
                Intent dthScreen = new Intent(rootView.getContext(), ScrollableTabsActivity.class);
                // TabIndex is passed as a string, "2" here and "0" for the mobile button.
                args.putString("TabIndex", "2");
                dthScreen.putExtras(args);
                startActivity(dthScreen);
                break;

            case com.zenvilio.brand.R.id.bottom_history :
                startActivity(new Intent(rootView.getContext(), Transaction_Activity.class));
                break;

            case com.zenvilio.brand.R.id.bottom_mobile:
                // The outer Intent copies the inner one, so it targets ScrollableTabsActivity the
                // same way.
                Intent mobileScreen = new Intent(new Intent(rootView.getContext(), ScrollableTabsActivity.class));
                args.putString("TabIndex", "0");
                mobileScreen.putExtras(args);
                startActivity(mobileScreen);
                break;

        }
    }
}
