/*
 * Handles the recharge button for two screens; the constructor used sets one fragment reference
 * and leaves the other null. On each click it checks the form in a fixed order and, at the first
 * missing piece, moves the user to the control that supplies it. When everything is present it
 * writes parallel key and value lists onto the fragment and opens the summary. No request is sent
 * from this class; DthRechargeFragment sends its lists once the summary confirms.
 */
package com.zenvilio.brand.datacard;

import android.content.Context;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.zenvilio.brand.R;
import com.zenvilio.brand.support.SHA256;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

final class RechargeClickListener implements View.OnClickListener {

    final DthRechargeFragment fragment;
    private final MobileFragment mobileFragment;

RechargeClickListener(DthRechargeFragment dthRechargeFragment) {

    fragment = dthRechargeFragment;
    mobileFragment = null;
}

    RechargeClickListener(final MobileFragment fragment) {
        this.fragment = null;
        this.mobileFragment = fragment;
    }

/**
 * A MobileFragment instance takes its own path and never touches the DTH fields, which are null
 * for it.
 */
@Override
public void onClick(View v) {
    if (mobileFragment != null) {
        onMobileClick(mobileFragment);
        return;
    }

    // Checks run in this order: operator, then a number of at least 8 characters, then amount. For
    // example, with an operator set, the number "1234567" (7 characters) only focuses the number
    // field.
    if (fragment.selectedIndex==-1 ){

        fragment.operatorIcon.performClick();

    }  else if (fragment.numberField.getText().length()<8) {

        fragment.numberField.requestFocus();

    } else if (fragment.amountField.getText().length()<=0) {

        // With an empty amount, the pack list opens if offers have loaded; otherwise the amount
        // field is clicked.
        if (fragment.offerButton.getVisibility()==View.VISIBLE)
            fragment.offerButton.performClick();
        else
            fragment.amountField.performClick();


    } else if ((fragment.numberField.getText().length()>=8) && (fragment.amountField.getText().length()>0) && (fragment.selectedIndex>=0)){


        // Fresh lists on each click drop an earlier attempt's pairs. Keys and values are added in
        // the same order and must stay aligned, since getParams pairs them by index.
        fragment.requestKeys =new ArrayList<>();
        fragment.requestValues =new ArrayList<>();
        try {

            fragment.prefs = fragment.rootView.getContext().getSharedPreferences(fragment.configPrefsName, Context.MODE_PRIVATE);
            // email, id and tocken come from the stored config. If any is missing, the
            // JSONException is logged and the summary is not shown, leaving the lists partly
            // filled.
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

            // The DTH path sends service "4"; the mobile path sends "1".
            fragment.requestKeys.add("service");
            fragment.requestValues.add("4");

            // Opens the summary with the form values. Its confirmation comes back as code 22 and
            // triggers the POST.
            fragment.openSummary("request", "true","");


        } catch (JSONException e) {
            com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
            e.printStackTrace();
        }
    }
}

    /**
     * Mobile checks run in this order: a 10-character number, operator, circle, then amount. Each
     * gap opens the control that fills it.
     */
    private void onMobileClick(final MobileFragment fragment) {
        if (fragment.numberField.getText().length() < 10) {
            fragment.contactIcon.performClick();
        } else if (fragment.operatorIndex == -1) {
            fragment.operatorIcon.performClick();
        } else if (fragment.circleIndex == -1) {
            fragment.circleText.performClick();
        } else if (fragment.amountField.getText().length() <= 0) {
            if (fragment.offerButton.getVisibility() == View.VISIBLE)
                fragment.offerButton.performClick();
            else
                fragment.amountField.performClick();
        } else {
            // Requires exactly 10 characters, so a longer number passes the first check but builds
            // nothing.
            if (fragment.numberField.getText().length() == 10 && fragment.amountField.getText().length() > 0 && fragment.operatorIndex >= 0 && fragment.circleIndex >= 0) {
                fragment.requestKeys = new ArrayList();
                fragment.requestValues = new ArrayList();
                try {
                    fragment.prefs = fragment.rootView.getContext().getSharedPreferences(fragment.configPrefsName, Context.MODE_PRIVATE);
                    JSONObject loginDetails = new JSONObject(SHA256.encryptOrDecrypt(fragment.prefs.getString(fragment.configKey, SHA256.encryptedPartSix), false));

                    // A parent code is added only when the type group is visible and the chosen
                    // operator's id appears in parentIds. Topup takes subOperatorCodes at that
                    // index and special takes the next one: if the id sits at index 2, topup uses
                    // entry 2 and special uses entry 3.
                    if (fragment.typeGroup.getVisibility() == View.VISIBLE) {
                        if (fragment.typeGroup.getCheckedRadioButtonId() == R.id.mobile_topup) {
                            if (fragment.operatorIndex != -1) {
                                final int index = fragment.parentIds.indexOf(fragment.operatorIds.get(fragment.operatorIndex));
                                if (index != -1) {
                                    fragment.selectedCode = fragment.subOperatorCodes.get(index).toString();
                                    fragment.requestKeys.add("parent");
                                    fragment.requestValues.add(fragment.selectedCode);
                                }
                            }

                        } else if (fragment.typeGroup.getCheckedRadioButtonId() == R.id.mobile_special) {
                            if (fragment.operatorIndex != -1) {
                                final int index = fragment.parentIds.indexOf(fragment.operatorIds.get(fragment.operatorIndex));
                                if (index != -1) {
                                    fragment.selectedCode = fragment.subOperatorCodes.get(index + 1).toString();
                                    fragment.requestKeys.add("parent");
                                    fragment.requestValues.add(fragment.selectedCode);
                                }
                            }
                        }
                    }

                    // The key order differs from the DTH path: circle sits between tocken and
                    // number, and iex follows service.
                    fragment.requestKeys.add("operator");
                    fragment.requestValues.add(fragment.operatorCodes.get(fragment.operatorIndex));

                    fragment.requestKeys.add("email");
                    fragment.requestValues.add(loginDetails.getString("email"));

                    fragment.requestKeys.add("id");
                    fragment.requestValues.add(loginDetails.getString("id"));

                    fragment.requestKeys.add("tocken");
                    fragment.requestValues.add(loginDetails.getString("tocken"));

                    fragment.requestKeys.add("circle");
                    fragment.requestValues.add(fragment.circleCodes.get(fragment.circleIndex));

                    fragment.requestKeys.add("number");
                    fragment.requestValues.add(fragment.numberField.getText().toString());

                    fragment.requestKeys.add("amount");
                    fragment.requestValues.add(fragment.amountField.getText().toString());

                    fragment.requestKeys.add("service");
                    fragment.requestValues.add("1");

                    fragment.requestKeys.add("iex");
                    fragment.requestValues.add(SHA256.codeFive);

                    // Shows the mobile summary. On a JSON failure above, the error is logged and
                    // no summary appears.
                    fragment.showSummary("request", "true", "");

                } catch (JSONException e) {
                    Crashlytics.getInstance().core.logException(e);
                    e.printStackTrace();
                }
            }
        }
    }
}
