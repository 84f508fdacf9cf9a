/*
 * Opens the owning fragment's operator picker when clicked, with request code 55, type PREPAID and
 * no preselected name.
 */
package com.zenvilio.brand.datacard;

import android.view.View;

final class OperatorClickListener implements View.OnClickListener {
    private final MobileFragment fragment;

    OperatorClickListener(final MobileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.openOperatorScreen(55, "", false, "PREPAID");
    }
}
