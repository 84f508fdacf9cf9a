/*
 * Looks up the operator and circle for the entered number when clicked. It queues a verify10 GET
 * request, whose reply the fragment's createRequest listener turns into operator and circle picks.
 */
package com.zenvilio.brand.datacard;

import android.graphics.Color;
import android.view.View;

import com.android.volley.Request;
import com.zenvilio.brand.R;
import com.zenvilio.brand.support.SHA256;

final class VerifyClickListener implements View.OnClickListener {
    private final MobileFragment fragment;

    VerifyClickListener(final MobileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        final String number = fragment.numberField.getText().toString();
        // Only input of exactly ten characters is sent. The red text marks a pending lookup until
        // the reply or an error recolours it.
        if (number.length() == 10) {
            fragment.verifyProgress.setVisibility(View.VISIBLE);
            fragment.verifyText.setTextColor(Color.RED);
            new SHA256();
            fragment.requestQueue.add(fragment.createRequest(SHA256.hexToUtf8(fragment.getString(R.string.root) + fragment.getString(R.string.global)) + number + "/" + SHA256.codeFive + "/" + fragment.userId, "verify10", Request.Method.GET, null, null));
        }
    }
}
