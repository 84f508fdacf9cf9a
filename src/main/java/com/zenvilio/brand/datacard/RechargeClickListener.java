package com.zenvilio.brand.datacard;

import android.content.Context;
import android.view.View;

import com.zenvilio.brand.support.SHA256;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

final class RechargeClickListener implements View.OnClickListener {

    final DthRechargeFragment fragment;

RechargeClickListener(DthRechargeFragment dthRechargeFragment) {

    fragment = dthRechargeFragment;
}

/**
 * The checks run in order, and the first one that fails steers the user. No operator opens the
 * picker, a number under 8 characters takes focus, and an empty amount opens the pack list if
 * offers have loaded.
 */
@Override
public void onClick(View v) {


    if (fragment.selectedIndex==-1 ){

        fragment.operatorIcon.performClick();

    }  else if (fragment.numberField.getText().length()<8) {

        fragment.numberField.requestFocus();

    } else if (fragment.amountField.getText().length()<=0) {

        if (fragment.offerButton.getVisibility()==View.VISIBLE)
            fragment.offerButton.performClick();
        else
            fragment.amountField.performClick();


    } else if ((fragment.numberField.getText().length()>=8) && (fragment.amountField.getText().length()>0) && (fragment.selectedIndex>=0)){


        // Keys and values are added in pairs so createRequest can match them by index. Nothing is
        // sent yet; the recharge goes out only after the summary confirms.
        fragment.requestKeys =new ArrayList<>();
        fragment.requestValues =new ArrayList<>();
        try {

            fragment.prefs = fragment.rootView.getContext().getSharedPreferences(fragment.configPrefsName, Context.MODE_PRIVATE);
            // A missing email, id or tocken throws here, and then no summary opens.
            JSONObject config = new JSONObject(SHA256.encryptOrDecrypt(fragment.prefs.getString(fragment.configKey, SHA256.encryptedPartSix), false));


            fragment.requestKeys.add("operator");
            fragment.requestValues.add(fragment.operatorCodes.get(fragment.selectedIndex));

            fragment.requestKeys.add("email");
            fragment.requestValues.add(config.getString("email"));

            fragment.requestKeys.add("id");
            fragment.requestValues.add(config.getString("id"));

            fragment.requestKeys.add("tocken");
            fragment.requestValues.add(config.getString("tocken"));

            fragment.requestKeys.add("number");
            fragment.requestValues.add(fragment.numberField.getText().toString());

            fragment.requestKeys.add("amount");
            fragment.requestValues.add(fragment.amountField.getText().toString());

            fragment.requestKeys.add("iex");
            fragment.requestValues.add(SHA256.codeFive);

            fragment.requestKeys.add("service");
            fragment.requestValues.add("4");

            fragment.openSummary("request", "true","");


        } catch (JSONException e) {
            com.crashlytics.android.Crashlytics.d().c.a(e);
            e.printStackTrace();
        }
    }
}
}
