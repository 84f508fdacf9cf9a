/*
 * Callback through which the offer lists hand a tapped offer's amount to their parent.
 */
package com.zenvilio.brand.datacard;

public interface OfferSelectListener {
    void onOfferSelected(String str);
}
