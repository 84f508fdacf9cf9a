/*
 * Screen for recharging a DTH subscription. The user picks an operator, enters a subscriber number
 * and an amount, can pick a pack, and confirms a summary, after which a POST goes out through a
 * Volley queue. Operators come from a JSON array loaded into three parallel lists (names, codes,
 * drawable ids) that share one index, selectedIndex. Picking an operator returns through
 * onActivityResult with code 11, which sets the number rules and fetches offers. The pack dialog
 * returns with code 1, and the summary returns with code 22, which sends the recharge.
 * createRequest builds both requests, and its recharge handler updates the stored config and
 * reopens the summary with the result.
 */
package com.zenvilio.brand.datacard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.fabric.sdk.android.Fabric;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenvilio.brand.R;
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
 * Acts as the click listener for the five bottom navigation items. The other controls get separate
 * listener objects, which read and write this fragment's package-private fields directly.
 */
public final class DthRechargeFragment extends android.support.v4.app.Fragment implements View.OnClickListener {

    /**
     * Used both as the SharedPreferences file name and as the key inside it under which the raw
     * offer reply is stored.
     */
    String offerKey= "OFFER_DTH";
    /**
     * Preferences file that, under configKey, holds the config string. The string goes through
     * SHA256.encryptOrDecrypt and is parsed as JSON with id, email, name, tocken and balance
     * fields.
     */
    String configPrefsName="com.android.google.general.config";
    EditText numberField;
    String configKey= "config_part_primary";
    /**
     * Set from the config's id in onCreateView and used as the last path segment of the offer URL.
     * It stays null if the config fails to parse.
     */
    String userId;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    com.android.volley.RequestQueue requestQueue;
    View rootView;
    PercentRelativeLayout rootLayout;
    ProgressBar progressBar;
    Button rechargeButton, offerButton;
    ImageView operatorIcon;
    TextInputLayout numberLayout,amountLayout;

    TextView description;

    /**
     * Parallel to operatorCodes, so entry i of each list describes the same operator.
     * operatorNames holds the JSON operator values, and operatorImages holds Integer drawable ids.
     */
    ArrayList operatorImages,operatorNames;
    /**
     * requestKeys and requestValues are filled pairwise by RechargeClickListener and zipped into
     * the POST parameters by getParams.
     */
    ArrayList<String> operatorCodes, requestKeys,requestValues;

    EditText amountField;
    /**
     * Parameters of the latest request that had keys, stored by getParams. The recharge response
     * handler reads number, amount and operator from it and then sets it to null.
     */
    Map<String,String> requestParams;
    boolean responseReceived;

    /**
     * infoText starts as the processing label and is replaced by the operator's hint text when an
     * operator is picked.
     */
    String processingLabel="Processing",infoText=processingLabel;
    /**
     * Number rules for the chosen operator: the required length and the leading digit. A
     * numberLength of -1 means no fixed length; NumberTextWatcher then accepts any text and the
     * field is capped at 15 characters.
     */
    int numberLength,validPrefix,validPrefixAlt;
    /**
     * Index into the three operator lists. -1 means no operator is chosen, and
     * RechargeClickListener opens the picker in that case.
     */
    int selectedIndex=-1;
    boolean summaryConfirmed=false;
    /**
     * Created anew by showProcessingDialog; the recharge handler and the error listener work on
     * whichever instance is current.
     */
    cn.pedant.SweetAlert.SweetAlertDialog loadingDialog;

    JSONArray operators;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public DthRechargeFragment(){
        super();

    }

    /**
     * Fills the parallel operator lists from the JSON array returned by SHA256.encryptOrDecrypt.
     * Each drawable id comes from turning the operator name into a resource name, so "TATA SKY"
     * becomes "tata_sky", and getIdentifier returns 0 when no such drawable exists. This needs
     * rootView set and the lists created, so onCreateView calls it only after both.
     */
    private void loadOperators() {
        try {
            operators = new JSONArray(SHA256.encryptOrDecrypt(SHA256.encryptedPartFour, false));
        } catch (JSONException e) {
            com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
            e.printStackTrace();
        }
        // Entries are read by index i, so list positions follow the JSON array order.
        for (int i=0; i<operators.length();i++){
            try {
                operatorNames.add(operators.getJSONObject(i).get("operator"));
                operatorCodes.add(operators.getJSONObject(i).getString("op"));
                operatorImages.add(rootView.getContext().getResources().getIdentifier(operators.getJSONObject(i).getString("operator").replace(" ", "_").toLowerCase(), "drawable", rootView.getContext().getPackageName()));

            } catch (JSONException e) {
                com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }

    /**
     * Builds an uncached StringRequest whose response handler branches on type. "offer" stores the
     * reply and shows the offer button, while "recharge" updates the config and opens the result
     * summary. keys and values are zipped by index into POST parameters; passing null for both
     * sends none.
     */
    private com.android.volley.toolbox.StringRequest createRequest(String url, final String type, int method, ArrayList<String> keys, ArrayList<String> values) {
        final ArrayList<String> jsonReqKeys=keys;
        final ArrayList<String> jsonReqValues=values;
                com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(method, url,
                        new com.android.volley.Response.Listener<String>() {
                            @Override
                            public void onResponse(final String responseResult) {
                                responseReceived=true;

                                switch (type){
                                    case "offer":
                                    {
                                        // The raw offer reply is saved under offerKey in its own
                                        // preferences file.
                                        prefs = rootView.getContext().getSharedPreferences(offerKey, Context.MODE_PRIVATE);
                                        editor = prefs.edit();
                                        editor.putString(offerKey, responseResult);
                                        editor.apply();
                                        // The offer button stays hidden from the moment an
                                        // operator is picked until this reply arrives.
                                        offerButton.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        break;
                                    }
                                    case "recharge":
                                    {
                                        loadingDialog.b(false);
                                        // Reads the current config, falling back to
                                        // SHA256.encryptedPartSix when nothing is stored, and
                                        // writes it back after merging the reply.
                                        prefs = rootView.getContext().getSharedPreferences(configPrefsName, Context.MODE_PRIVATE);
                                        try {
                                            JSONObject oldConfig=new JSONObject(SHA256.encryptOrDecrypt(prefs.getString(configKey, SHA256.encryptedPartSix), false));
                                            JSONObject response1=new JSONObject(responseResult);

                                            // Only fields present in the reply are copied:
                                            // after_balance becomes balance and ref_no becomes
                                            // tocken. All other config fields keep their values.
                                            if (response1.has("after_balance")){
                                                oldConfig.put("balance",response1.getString("after_balance"));
                                            }
                                            if (response1.has("ref_no"))
                                                oldConfig.put("tocken",new JSONObject(responseResult).getString("ref_no"));
                                            editor = prefs.edit();
                                            editor.putString(configKey, SHA256.encryptOrDecrypt(String.valueOf(oldConfig),true));
                                            editor.apply();

                                            // Number, amount and operator come from requestParams,
                                            // the map getParams() built for this request. The operator
                                            // code is mapped back to its name through the parallel
                                            // lists, and requestParams is cleared afterwards.
                                            response1.put("number",requestParams.get("number"));
                                            response1.put("amount",requestParams.get("amount"));
                                            response1.put("operator",operatorNames.get(operatorCodes.indexOf(requestParams.get("operator"))));
                                            requestParams=null;
                                            // Reopens the summary with filter "response" so it
                                            // shows the reply JSON. That summary also reports back
                                            // with request code 22.
                                            openSummary("response","true",String.valueOf(response1));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // Reached when the reply or the stored config is not
                                            // valid JSON. The dialog then points the user to the
                                            // transaction history.
                                            loadingDialog.a(cn.pedant.SweetAlert.SweetAlertDialog.ERROR_TYPE, false);
                                            loadingDialog.a("Something went wrong");
                                            loadingDialog.b("Please check the transaction history");
                                            loadingDialog.show();
                                        }
                                        break;
                                    }
                                }

                            }
                        },
                        new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                // Every Volley failure, timeouts included, is logged and shown as
                                // a network error.
                                com.crashlytics.android.Crashlytics.getInstance().core.logException(error);
                                responseReceived=true;
                                progressBar.setVisibility(View.GONE);
                                // An offer GET fails with no dialog on screen, so one is created
                                // before it is set to ERROR_TYPE.
                                if (loadingDialog==null || !loadingDialog.isShowing())
                                    showProcessingDialog();

                                loadingDialog.a(cn.pedant.SweetAlert.SweetAlertDialog.ERROR_TYPE, false);

                                loadingDialog.a("Error");
                                loadingDialog.b("Network Error Occured");

                                loadingDialog.c = new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener(){
                                    @Override
                                    public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sDialog) {
                                        sDialog.b(false);

                                    }
                                };
                            }
                        }
                ){
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params=null;

                        if (jsonReqKeys!=null && jsonReqValues!=null){
                            params=new HashMap<>();
                            for (int i=0;i<jsonReqKeys.size();i++){
                                params.put(jsonReqKeys.get(i),jsonReqValues.get(i));
                            }
                            requestParams=params;
                        }

                        return params;
                    }

                };
                // The timeout is 50000 ms. A recharge gets zero retries, so a slow reply never
                // resends the POST, while an offer GET may retry once.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, type.equals("recharge") ? 0 : 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Clears the whole queue cache and turns caching off, so each offer lookup and each
        // recharge goes to the network.
        requestQueue.getCache().clear();
        stringRequest.setShouldCache(false);
        return stringRequest;

    }


    /**
     * Replaces loadingDialog with a new dialog in PROGRESS_TYPE that can't be cancelled by touch
     * or back. The recharge and error handlers later change this same instance.
     */
    public void showProcessingDialog(){
        loadingDialog=new cn.pedant.SweetAlert.SweetAlertDialog(rootView.getContext());
        loadingDialog.b("Recharge is Processing....");
        loadingDialog.a("Please Wait");
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.a(cn.pedant.SweetAlert.SweetAlertDialog.PROGRESS_TYPE, false);
        loadingDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.r_dth_new, container, false);
        new TypefaceApplier(rootView.getContext().getAssets()).applyTypefaceToTree(rootView);

        Fabric.with(rootView.getContext(), new com.crashlytics.android.Crashlytics(), new com.crashlytics.android.ndk.CrashlyticsNdk());
        // Reads the stored config to get userId for URLs and the details passed to
        // setCrashUserInfo. A parse failure is logged and leaves userId null.
        prefs = rootView.getContext().getSharedPreferences(configPrefsName, Context.MODE_PRIVATE);

        try {
            JSONObject config = new JSONObject( SHA256.encryptOrDecrypt(prefs.getString(configKey, SHA256.encryptedPartSix),false));
            userId = config.getString("id");
            new SHA256().setCrashUserInfo(config.getString("email"),config.getString("id"),config.getString("name"));
        } catch (JSONException e) {
            com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
            e.printStackTrace();
        }


        Typeface font = Typeface.createFromAsset(rootView.getContext().getAssets(), "font/vbt_font.ttf");
        ((TextView)rootView.findViewById(R.id.dth_amount_icon)).setTypeface(font);
        ((TextView)rootView.findViewById(R.id.dth_number_icon)).setTypeface(font);
        ((TextView)rootView.findViewById(R.id.dth_operator_icon)).setTypeface(font);

        // Each onCreateView creates its own queue, and both requests of this screen go through it.
        requestQueue= com.android.volley.toolbox.Volley.newRequestQueue(rootView.getContext());
        rootLayout=(PercentRelativeLayout)rootView.findViewById(R.id.r_dth);
        // Tapping the background hides the soft keyboard.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SHA256.hideKeyboard(getActivity(),  rootLayout.getWindowToken());
            }
        });

        progressBar=(ProgressBar)rootView.findViewById(R.id.progressBar2);
        rechargeButton = (Button) rootView.findViewById(R.id.dth_recharge_button);
        numberLayout=(TextInputLayout)rootView.findViewById(R.id.numberlayout);
        amountLayout=(TextInputLayout)rootView.findViewById(R.id.amountlayout);
        operatorIcon = (ImageView) rootView.findViewById(R.id.dth_operator);
        numberField = (EditText)rootView.findViewById(R.id.dth_number);
        amountField = (EditText) rootView.findViewById(R.id.dth_amount);
        offerButton = (Button) rootView.findViewById(R.id.dth_offer_button);
        description = (TextView) rootView.findViewById(R.id.description);

        // The lists must exist before loadOperators fills them below.
        operatorNames = new ArrayList<>();
        operatorCodes= new ArrayList<>();
        operatorImages=new ArrayList<>();

        rootView.findViewById(R.id.bottom_wallet).setOnClickListener(this);
        rootView.findViewById(R.id.bottom_data).setOnClickListener(this);
        rootView.findViewById(R.id.bottom_dth).setOnClickListener(this);
        rootView.findViewById(R.id.bottom_history).setOnClickListener(this);
        rootView.findViewById(R.id.bottom_mobile).setOnClickListener(this);


        loadOperators();

        // Number validation runs on every edit; see NumberTextWatcher.
        numberLayout.getEditText().addTextChangedListener(new NumberTextWatcher(this));

        amountLayout.getEditText().addTextChangedListener(new AmountTextWatcher(this));

        // Opens the operator picker, whose result returns with request code 11.
        operatorIcon.setOnClickListener(new OperatorPickerListener(this));


        offerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentManager manager=getFragmentManager();
                DthPackDialog dialog;
                dialog= new DthPackDialog();
                // Request code 1 routes the chosen pack's amount back to onActivityResult.
                dialog.setTargetFragment(DthRechargeFragment.this, 1);

                Bundle args = new Bundle();

                // Reads operatorNames at selectedIndex. The button is made visible only by the
                // offer reply that follows choosing an operator.
                args.putString("operator", String.valueOf(operatorNames.get(selectedIndex)));
                dialog.setArguments(args);
                dialog.show(manager.beginTransaction().addToBackStack(null), "Fragment_Dialog_Offer_Dth");

            }
        });


        // Validates the form and opens the summary. The actual send happens in onActivityResult on
        // code 22.
        rechargeButton.setOnClickListener(new RechargeClickListener(this));

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1: a pack was chosen in DthPackDialog, and its amount fills the amount field.
        if (requestCode == 1) {
            if(resultCode == Activity.RESULT_OK){
                Bundle bundle = data.getExtras();
                amountField.setText(bundle.getString("amount"));
            }
        }


        // Code 11: an operator was picked in the Operator activity, identified by its position in
        // the parallel lists.
        if (requestCode==11){
            if (resultCode== Activity.RESULT_OK){
                selectedIndex = data.getExtras().getInt("position");
                operatorIcon.setImageResource((Integer) operatorImages.get(selectedIndex));


                // Sets the number rules and hint per operator name. For example, DISH TV gives
                // length 11 and prefix 0, so the watcher accepts "01234567890" and rejects
                // "11234567890". Names not listed keep the previous rules.
                switch (String.valueOf(operatorNames.get(selectedIndex))) {
                    case "SUN DIRECT":
                        numberLength=-1;
                        validPrefix=-1;
                        validPrefixAlt=-1;
                        infoText="";

                        break;

                    case "TATA SKY":
                        numberLength=10;
                        validPrefix=1;
                        validPrefixAlt=1;
                        infoText="Subscriber ID starts with 1 and is 10 digits long. To locate it, press the home button on remote.";

                        break;

                    case "AIRTEL DIGITAL TV":
                        numberLength=10;
                        validPrefix=3;
                        validPrefixAlt=3;
                        infoText="Customer ID starts with 3 and is 10 digits long. To locate it, press the MENU button on remote";

                        break;

                    case "RELIANCE DIGITAL TV":
                        numberLength=12;
                        validPrefix=2;
                        validPrefixAlt=2;
                        infoText="Smart card number starts with 2 and is 12 digits long. To locate it, look at the rear of the card inserted in your set top box.";

                        break;

                    case "VIDEOCON D2H":
                        numberLength=-1;
                        validPrefix=-1;
                        validPrefixAlt=-1;
                        infoText="";

                        break;

                    case "DISH TV":
                        numberLength=11;
                        validPrefix=0;
                        validPrefixAlt=0;
                        infoText="Your viewing card (VC) number starts with 0 and is 11 digits long. To locate it, press the home button on remote";

                        break;


                }
                // With no fixed length the field is capped at 15 characters. Otherwise the cap
                // equals the required length, for example 12 for RELIANCE DIGITAL TV.
                if (numberLength==-1)
                    numberField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
                else
                    numberField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(numberLength) });

                description.setText(infoText);

                // Hides the offer button and shows progress until the offer reply for the new
                // operator arrives.
                offerButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                if (selectedIndex>=0){

                    SHA256 encryption = new SHA256();
                    // The offer URL is hexToUtf8 of the root and dth_offer resources, followed by
                    // the operator code, SHA256.codeFive and userId as path segments.
                    requestQueue.add(createRequest(encryption.hexToUtf8(getString(R.string.root)+ getString(R.string.dth_offer)) + operatorCodes.get(selectedIndex) + "/" + SHA256.codeFive +"/"+ userId,"offer", Request.Method.GET,null,null));
                }
            }
        }

        // Code 22 is the result from SummaryFragment. action true confirms the recharge, and clear
        // true also resets the form.
        if (requestCode==22){
            if (resultCode== Activity.RESULT_OK){

                summaryConfirmed = data.getExtras().getBoolean("action");

                if(summaryConfirmed) {

                    showProcessingDialog();
                    SHA256 encryption = new SHA256();
                    // Sends the pairs RechargeClickListener collected, as a POST with params.
                    requestQueue.add(createRequest(encryption.hexToUtf8(getString(R.string.root)+ getString(R.string.r_other)),"recharge",Request.Method.POST,requestKeys,requestValues));

                    summaryConfirmed = false;

                    if (data.getExtras().getBoolean("clear")){

                        // Resetting selectedIndex to -1 makes the next recharge click open the
                        // operator picker again.
                        operatorIcon.setImageResource(R.drawable.choose);
                        amountField.setText("");
                        selectedIndex=-1;
                        numberField.setText("");

                        offerButton.setVisibility(View.INVISIBLE);
                        offerButton.setVisibility(View.INVISIBLE);
                    }

                }


            }
        }
    }

    /**
     * Shows SummaryFragment targeted at this fragment with code 22. For filter "request" it adds
     * the current number, amount and operator name. Every call adds type "dth", the filter mapped
     * to filterString, and json. For example, openSummary("request","true","") yields
     * request="true" and json="".
     */
    public void openSummary(String filter, String filterString, String filterString1){
        FragmentManager manager=getFragmentManager();
        SummaryFragment summary= new SummaryFragment();
        summary.setTargetFragment(this, 22);

        Bundle args = new Bundle();

        if (filter.equals("request")){
            args.putString("number", numberField.getText().toString());
            args.putString("amount",amountField.getText().toString());
            args.putString("operator", operatorNames.get(selectedIndex).toString());
        }
        args.putString("type", "dth");
        args.putString(filter, filterString);
        args.putString("json", filterString1);
        summary.setArguments(args);
        summary.show(manager.beginTransaction().addToBackStack(null), "Summary");

    }


    @Override
    public void onClick(View v) {
        int viewID = v.getId();

        Bundle bundle = new Bundle();

        // Each bottom item starts an activity. Mobile and dth both open ScrollableTabsActivity,
        // with TabIndex "0" and "2" respectively.
        switch (viewID){
            case R.id.bottom_wallet:
                startActivity(new Intent(rootView.getContext(), SecondActivity_new.class));
                break;
            case R.id.bottom_data:
                startActivity(new Intent(rootView.getContext(), WalletActivity.class));
                break;
            case R.id.bottom_mobile:
                Intent intent = new Intent(new Intent(rootView.getContext(), ScrollableTabsActivity.class));
                bundle.putString("TabIndex", "0");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.bottom_dth:
                Intent intentDTH = new Intent(rootView.getContext(),ScrollableTabsActivity.class);
                bundle.putString("TabIndex", "2");
                intentDTH.putExtras(bundle);
                startActivity(intentDTH);
                break;
            case R.id.bottom_history:
                startActivity(new Intent(rootView.getContext(), Transaction_Activity.class));
                break;

        }
    }


}
