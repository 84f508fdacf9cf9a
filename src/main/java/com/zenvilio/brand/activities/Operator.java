/*
 * Shows a list of mobile operators or telecom circles and returns the chosen one to the calling
 * activity as its result. onCreate reads the TYPE extra. It then either passes one of the encoded
 * SHA256 constants to loadOperators, which decodes it into a JSON array and fills the parallel
 * lists, or, for DTH, takes ready-made lists from the intent. The lists feed an OperatorAdapter. A
 * row click, or a "clickposition" extra naming an entry, calls finishWithSelection, which packs
 * the lists into a result Bundle shaped by the type.
 */
package com.zenvilio.brand.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.zenvilio.brand.R;
import com.zenvilio.brand.support.SHA256;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Operator extends AppCompatActivity {
    /**
     * Parallel lists. Index i of operatorNames, operatorCodes, operatorImages and operatorIds
     * describes one top-level entry. Index i of secondaryNames, secondaryCodes and parentIds
     * describes one sub-entry and its parent's id. For CIRCLES only names and codes are filled.
     */
    ArrayList operatorNames,secondaryNames,operatorCodes,secondaryCodes,operatorImages,operatorIds,parentIds;
   JSONArray operatorsJson;
    String operatorType;
    ListView operatorList;
    SharedPreferences preferences;
    /**
     * Preference file and key holding the signed-in user's login JSON in encoded form;
     * PayWithMobile reads and writes the same pair.
     */
    String preferencesName="com.android.google.general.config";
    String preferencesKey ="config_part_primary";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(base));
    }
    private void loadOperators(String type) {
        try {
            // Passing false to encryptOrDecrypt turns the encoded constant back into JSON text,
            // the reverse of the true call used when login data is stored.
            operatorsJson = new JSONArray(SHA256.encryptOrDecrypt(type,false));
        } catch (JSONException e) {
            Crashlytics.getInstance().core.logException(e);
            e.printStackTrace();
        }
        // Branches on the TYPE field, because the parameter holds the encoded data, not the type.
        if(operatorType.equals("CIRCLES")){
            for(int i=0;i<operatorsJson.length();i++)
            {
                try {
                    operatorNames.add(operatorsJson.getJSONObject(i).get("circle"));
                    operatorCodes.add(operatorsJson.getJSONObject(i).getString("circle_code"));
                } catch (JSONException e) {
                    Crashlytics.getInstance().core.logException(e);
                    e.printStackTrace();
                }
            }
        }else{

        for(int i=0;i<operatorsJson.length();i++)
        {
            try {
                // An entry with no "parent" key, or whose parent is the string "0", is a top-level
                // operator with a drawable and an id. Any other parent value makes it a sub-entry,
                // kept apart together with its parent id.
                if(operatorsJson.getJSONObject(i).has("parent")){
                    if(operatorsJson.getJSONObject(i).get("parent").equals("0")){
                    operatorNames.add(operatorsJson.getJSONObject(i).get("operator"));
                    operatorCodes.add(operatorsJson.getJSONObject(i).getString("op"));
                    operatorImages.add(getDrawableId(operatorsJson.getJSONObject(i).getString("operator").replace(" ","_").toLowerCase()));
                        operatorIds.add(operatorsJson.getJSONObject(i).getString("id"));
                    }else{
                        String founderName=operatorsJson.getJSONObject(i).get("operator").toString();
                        String founderCode=operatorsJson.getJSONObject(i).getString("op");
                        secondaryNames.add(founderName);
                        secondaryCodes.add(founderCode);
                        parentIds.add(operatorsJson.getJSONObject(i).getString("parent"));
                    }
                }else{
                    operatorNames.add(operatorsJson.getJSONObject(i).get("operator"));
                    operatorCodes.add(operatorsJson.getJSONObject(i).getString("op"));
                    operatorImages.add(getDrawableId(operatorsJson.getJSONObject(i).getString("operator").replace(" ","_").toLowerCase()));
                    // optString gives an empty string when "id" is absent, so the top-level lists
                    // stay the same length.
                    operatorIds.add(operatorsJson.getJSONObject(i).optString("id"));
                }
            } catch (JSONException e) {
                Crashlytics.getInstance().core.logException(e);
                e.printStackTrace();
            }
        }}
        // When the caller names an entry in "clickposition", the activity returns at once without
        // a click. indexOf matches against the names just loaded, so an unknown name returns
        // position -1.
        if(getIntent().getExtras().containsKey("clickposition")){
            operatorList.setSelection(operatorNames.indexOf(getIntent().getExtras().getString("clickposition")));
            finishWithSelection(operatorNames.indexOf(getIntent().getExtras().getString("clickposition")),operatorType);
        }
    }
    /**
     * Looks up a drawable by name in this app's package, spelling "+" as "plus": "abc_def+"
     * becomes "abc_defplus". getIdentifier returns 0 when no such drawable exists, and that 0 is
     * stored like any other id.
     */
    private int getDrawableId(String imageName){

        Resources activityResources = getResources();
        String uri;

        if (imageName.contains("+")) {
            imageName = imageName.replace("+", "plus");
        }
        uri = imageName;
        return  activityResources.getIdentifier(uri, "drawable", this.getPackageName());
    }
    /**
     * The position indexes the lists sent along with it, so the caller reads the chosen entry from
     * them. PREPAID also sends the sub-entry lists, ids and parent ids. POSTPAID and DATACARD send
     * names, codes and images. These three types match ignoring case.
     */
    public void finishWithSelection(int position,String type)
    {
        if(type.equalsIgnoreCase("PREPAID")){
            Intent intent = new Intent();
            Bundle b1 = new Bundle();
            b1.putStringArrayList("operator1",operatorNames);
            b1.putStringArrayList("code1",operatorCodes);
            b1.putStringArrayList("image", operatorImages);
            b1.putInt("position",position);
            b1.putStringArrayList("operator2", secondaryNames);
            b1.putStringArrayList("code2", secondaryCodes);
            b1.putStringArrayList("id", operatorIds);
            b1.putStringArrayList("parent", parentIds);
            intent.putExtras(b1);
            setResult(RESULT_OK, intent);
        }else if(type.equalsIgnoreCase("POSTPAID")|| type.equalsIgnoreCase("DATACARD")){
            Intent intent = new Intent();
            Bundle b1 = new Bundle();
            b1.putStringArrayList("operator1",operatorNames);
            b1.putStringArrayList("code1",operatorCodes);
            b1.putStringArrayList("image",operatorImages);
            b1.putInt("position",position);
            intent.putExtras(b1);
            setResult(RESULT_OK, intent);
        }else if(type.equals("CIRCLES")) {
            Intent intent = new Intent();
            Bundle b1 = new Bundle();
            b1.putInt("position",position);
            b1.putStringArrayList("circle", operatorNames);
            b1.putStringArrayList("code", operatorCodes);
            intent.putExtras(b1);
            setResult(RESULT_OK, intent);
        }else{
            Intent intent = new Intent();
            Bundle b1 = new Bundle();
            b1.putInt("position",position);
            intent.putExtras(b1);
            setResult(RESULT_OK, intent);

        }
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operator);
        io.fabric.sdk.android.Fabric.with(this,new Crashlytics(),new CrashlyticsNdk());
        preferences=getSharedPreferences(preferencesName,MODE_PRIVATE);
        try {
            // Falls back to SHA256.encryptedPartSix when nothing is stored, and hands email, id
            // and name to the crash reporter. A missing field is logged and the screen still
            // opens.
            JSONObject loginJson = new JSONObject(SHA256.encryptOrDecrypt(preferences.getString(preferencesKey, SHA256.encryptedPartSix),false));
            new SHA256().setCrashUserInfo(loginJson.getString("email"),loginJson.getString("id"),loginJson.getString("name"));
        } catch (JSONException e) {
            Crashlytics.getInstance().core.logException(e);
            e.printStackTrace();
        }
         // The lists must exist before loadOperators runs, since it only appends to them.
         operatorNames = new ArrayList();
        secondaryNames=new ArrayList();
         operatorCodes = new ArrayList();
        secondaryCodes=new ArrayList();
         operatorImages = new ArrayList();
        operatorIds = new ArrayList();
        parentIds = new ArrayList();
        operatorList = (ListView) findViewById(R.id.operator_list);
        operatorType = getIntent().getExtras().getString("TYPE");
        // A TYPE matching none of the cases leaves every list empty, giving an empty ListView.
        switch(operatorType){
            case "PREPAID":
                loadOperators(SHA256.encryptedPartTwo);
                break;
            case "POSTPAID":
                loadOperators(SHA256.encryptedPartThree);
                break;
            case "DATACARD":
                loadOperators(SHA256.encryptedPartFive);
                break;
            case "CIRCLES":
                loadOperators(SHA256.encryptedPartOne);
                break;
            case "DTH":
                // DTH lists arrive under the same keys finishWithSelection writes and replace the
                // empty lists created above.
                operatorNames = getIntent().getExtras().getStringArrayList("operator1");
                operatorCodes=getIntent().getExtras().getStringArrayList("code1");
                operatorImages=getIntent().getExtras().getStringArrayList("image");
                break;
        }
        // The adapter shows entries in list order, so a clicked row's position indexes the same
        // lists returned in the result.
        OperatorAdapter adapter = new OperatorAdapter(this, operatorNames,operatorImages);
        operatorList.setAdapter(adapter);
        operatorList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                finishWithSelection(position,operatorType);
                finish();
            }

        });
    }

}
