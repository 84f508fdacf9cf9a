package com.zenvilio.brand.datacard;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.zenvilio.brand.R;
import com.zenvilio.brand.support.SHA256;

final class NumberTextWatcher implements TextWatcher {
    private final MobileFragment fragment;

    NumberTextWatcher(final MobileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        final String number = fragment.numberField.getText().toString();
        if (number.length() == 10) {
            new SHA256();
            fragment.requestQueue.a(fragment.createRequest(SHA256.hexToUtf8(fragment.a(R.string.root) + fragment.a(R.string.local)) + number + "/" + SHA256.codeFive + "/" + fragment.userId, "verify4", 0, null, null));
            fragment.verifyProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {

    }
}
