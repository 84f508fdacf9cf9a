package com.zenvilio.brand.datacard;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the number invalid unless its length equals numberLength and it starts with the prefix
 * digit. For example, TATA SKY accepts "1234567890" but not "2234567890". A numberLength of -1
 * accepts any text.
 */
final class NumberTextWatcher implements TextWatcher {
    final DthRechargeFragment fragment;

    NumberTextWatcher(DthRechargeFragment dthRechargeFragment) {
        fragment = dthRechargeFragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (fragment.numberLength!=-1) {
            if (s.length() == fragment.numberLength && (s.toString().startsWith("" + fragment.validPrefix) || s.toString().startsWith("" + fragment.validPrefixAlt))) {
                fragment.numberLayout.setError("");
                fragment.numberLayout.setErrorEnabled(false);
            } else {
                fragment.numberLayout.setError("Invalid Number");
                fragment.numberLayout.setErrorEnabled(true);
            }
        } else {

            fragment.numberLayout.setError("");
            fragment.numberLayout.setErrorEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


    }
}
