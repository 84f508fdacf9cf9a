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
    private final MobileFragment fragment;

    RechargeClickListener(final MobileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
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
            // A number longer than 10 characters passes the first check but fails here, so nothing
            // happens.
            if (fragment.numberField.getText().length() == 10 && fragment.amountField.getText().length() > 0 && fragment.operatorIndex >= 0 && fragment.circleIndex >= 0) {
                // Fresh lists on each tap. Keys and values are added in pairs so that index i in
                // one matches the other.
                fragment.requestKeys = new ArrayList();
                fragment.requestValues = new ArrayList();
                try {
                    // The config file is reopened because an offer response may have pointed prefs
                    // at the offer preferences.
                    fragment.prefs = fragment.rootView.getContext().getSharedPreferences(fragment.configPrefsName, Context.MODE_PRIVATE);
                    JSONObject loginDetails = new JSONObject(SHA256.encryptOrDecrypt(fragment.prefs.getString(fragment.configKey, SHA256.encryptedPartSix), false));

                    // "parent" is sent only while the type choice is visible. Topup sends the
                    // first variant for this operator and special sends the entry after it.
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

                    fragment.requestKeys.add("operator");
                    fragment.requestValues.add(fragment.operatorCodes.get(fragment.operatorIndex));

                    fragment.requestKeys.add("email");
                    fragment.requestValues.add(loginDetails.getString("email"));

                    fragment.requestKeys.add("id");
                    fragment.requestValues.add(loginDetails.getString("id"));

                    fragment.requestKeys.add("tocken");
                    // The recharge response overwrites this stored value with its ref_no.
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

                    // This only shows the summary. The POST is sent when the summary returns with
                    // action true.
                    fragment.showSummary("request", "true", "");

                } catch (JSONException e) {
                    Crashlytics.d().c.a(e);
                    e.printStackTrace();
                }
            }
        }
    }
}
