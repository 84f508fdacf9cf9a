/*
 * Opens the offer dialog for the fragment's current operator and circle, passing their names. It
 * sets the fragment as the dialog's target with request code 1, so the chosen amount and
 * description come back through its onActivityResult.
 */
package com.zenvilio.brand.datacard;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

final class OfferClickListener implements View.OnClickListener {
    private final MobileFragment fragment;

    OfferClickListener(final MobileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Does nothing until both an operator and a circle are chosen, because the names are read
        // at those indices.
        if (fragment.operatorIndex >= 0 && fragment.circleIndex >= 0) {
            final FragmentManager fm = fragment.getFragmentManager();
            final OfferDialog offerDialog = new OfferDialog();

            offerDialog.setTargetFragment(fragment, 1);

            final Bundle bundle = new Bundle();
            bundle.putString("circle", fragment.circleNames.get(fragment.circleIndex).toString());
            bundle.putString("operator", String.valueOf(fragment.operatorNames.get(fragment.operatorIndex)));
            offerDialog.setArguments(bundle);

            offerDialog.show(fm.beginTransaction().addToBackStack(null), "Fragment_Dialog_Offer");
        }

    }
}
