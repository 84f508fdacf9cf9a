/*
 * Watches a subscriber number field for one of two screens. Whichever constructor is used sets one
 * fragment reference and leaves the other null, and that choice picks the behavior.
 * afterTextChanged runs only the DTH check, against the rules DthRechargeFragment set when an
 * operator was chosen. onTextChanged runs only the mobile lookup.
 */
package com.zenvilio.brand.datacard;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.android.volley.Request;
import com.zenvilio.brand.R;
import com.zenvilio.brand.support.SHA256;

/**
 * For MobileFragment: starts the "local" lookup once the number has 10 digits.
 * For DthRechargeFragment: marks the number invalid unless its length equals numberLength and it starts with the prefix
 * digit. For example, TATA SKY accepts "1234567890" but not "2234567890". A numberLength of -1
 * accepts any text.
 */
final class NumberTextWatcher implements TextWatcher {
    final DthRechargeFragment fragment;
    private final MobileFragment mobileFragment;

    NumberTextWatcher(DthRechargeFragment dthRechargeFragment) {
        fragment = dthRechargeFragment;
        mobileFragment = null;
    }

    NumberTextWatcher(final MobileFragment fragment) {
        this.fragment = null;
        this.mobileFragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A watcher built for MobileFragment has a null fragment and skips validation.
        if (fragment == null) {
            return;
        }
        if (fragment.numberLength!=-1) {
            // Prefixes are ints turned into strings, so prefix 0 for DISH TV checks for a leading
            // "0".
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
        if (mobileFragment != null) {
            onMobileTextChanged(mobileFragment);
        }
    }

    private void onMobileTextChanged(final MobileFragment fragment) {
        // Reads the field itself rather than the callback's text. Each change that leaves exactly
        // 10 characters queues another "verify4" request.
        final String number = fragment.numberField.getText().toString();
        if (number.length() == 10) {
            new SHA256();
            // The URL is hexToUtf8 of the root and local resources, followed by the number,
            // SHA256.codeFive and userId as path segments.
            fragment.requestQueue.add(fragment.createRequest(SHA256.hexToUtf8(fragment.getString(R.string.root) + fragment.getString(R.string.local)) + number + "/" + SHA256.codeFive + "/" + fragment.userId, "verify4", Request.Method.GET, null, null));
            fragment.verifyProgress.setVisibility(View.VISIBLE);
        }

    }
}
