/*
 * Text watcher that DthRechargeFragment registers on its amount field. It keeps a reference to the
 * owning fragment, and all three of its callbacks have empty bodies, so edits trigger nothing
 * here.
 */
package com.zenvilio.brand.datacard;

import android.text.Editable;
import android.text.TextWatcher;

final class AmountTextWatcher implements TextWatcher {

    final DthRechargeFragment fragment;

    AmountTextWatcher(DthRechargeFragment dthRechargeFragment) {

        fragment = dthRechargeFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
