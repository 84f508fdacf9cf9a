/*
 * Opens the Operator activity for a DTH choice, passing the fragment's parallel name, code and
 * image lists. The pick comes back to DthRechargeFragment.onActivityResult with request code 11,
 * whose "position" extra becomes selectedIndex.
 */
package com.zenvilio.brand.datacard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvilio.brand.activities.Operator;

final class OperatorPickerListener implements View.OnClickListener {

    final DthRechargeFragment fragment;

    OperatorPickerListener(DthRechargeFragment dthRechargeFragment) {

        fragment = dthRechargeFragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent=new Intent(fragment.rootView.getContext(),Operator.class);
        Bundle bundle = new Bundle();
        bundle.putString("TYPE", "DTH");
        bundle.putStringArrayList("operator1", fragment.operatorNames);
        bundle.putStringArrayList("code1",fragment.operatorCodes);
        bundle.putStringArrayList("image",fragment.operatorImages);
        intent.putExtras(bundle);
        // Started from the fragment, so the result goes to the fragment's onActivityResult.
        fragment.startActivityForResult(intent, 11);


    }
}
