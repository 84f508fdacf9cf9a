/*
 * Handles the Re-Login button on SummaryFragment's intrusion alert. It calls SHA256's
 * clearPreferences on the fragment's context, opens LoginActivity, then closes the alert and the
 * summary dialog.
 */
package com.zenvilio.brand.datacard;

import android.content.DialogInterface;
import android.content.Intent;

import com.zenvilio.brand.activities.LoginActivity;
import com.zenvilio.brand.support.SHA256;

final class ReloginListener implements DialogInterface.OnClickListener {
    final SummaryFragment summaryFragment;

    ReloginListener(SummaryFragment summaryFragment) {
        this.summaryFragment = summaryFragment;
    }

    /**
     * Both contexts come from summaryFragment.rootView, so that view must still exist; the summary
     * is dismissed last.
     */
    public final void onClick(DialogInterface dialogInterface, int i) {
        new SHA256().clearPreferences(summaryFragment.rootView.getContext());
        summaryFragment.startActivity(new Intent(summaryFragment.rootView.getContext(), LoginActivity.class));
        dialogInterface.dismiss();
        summaryFragment.dismiss();
    }
}
