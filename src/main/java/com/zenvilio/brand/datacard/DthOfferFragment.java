/*
 * Shows a list of offers read from a JSON string in shared preferences, filtered by the validity
 * period passed in the "TYPE" argument, and passes a tapped offer's amount up to the parent
 * fragment. onCreateView inflates the layout, starts crash reporting and tags reports with the
 * stored user, then calls loadOffers. loadOffers appends matching entries to the offers field and
 * returns it. The result goes to the inner adapter, which binds each offer's description, validity
 * and amount to a row. The adapter reads the fragment's typeface field, so onCreateView creates it
 * before attaching the adapter.
 */
package com.zenvilio.brand.datacard;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.zenvilio.brand.R;
import com.zenvilio.brand.support.SHA256;
import com.zenvilio.brand.support.TypefaceApplier;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DthOfferFragment extends android.support.v4.app.Fragment {
    View rootView;
    Typeface typeface;
    SharedPreferences prefs;
    /**
     * Created in onCreateView before loadOffers runs; loadOffers appends to it and returns it, so
     * it must exist before that call.
     */
    ArrayList<DthOffer> offers;
    /**
     * Scratch slot reused while building each offer in loadOffers; afterwards it holds the last
     * offer created, not anything the user picked.
     */
    DthOffer selectedOffer;
    /**
     * Filled from the "TYPE" argument; loadOffers compares it with "1MONTH", "3MONTH", "6MONTH",
     * "12MONTH" and "OTHER".
     */
    String selectedType;
    /**
     * prefsKey names both the preferences file and the key inside it that holds the offers JSON;
     * the other two locate the stored user record read in onCreateView.
     */
    String prefsKey, configPrefsName, configKey;

    public DthOfferFragment() {
        prefsKey = "OFFER_DTH";
        selectedType = "";
        configPrefsName = "com.android.google.general.config";
        configKey = "config_part_primary";
    }

    /**
     * Returns null when nothing usable is stored or the JSON cannot be parsed; otherwise returns
     * the offers field with the matching entries appended. An unknown type adds nothing and
     * returns the list unchanged, which may be empty.
     */
    private ArrayList<DthOffer> loadOffers(String type) {
        prefs = this.rootView.getContext().getSharedPreferences(this.prefsKey, 0);
        // A stored value of five characters or fewer counts as no data: "{}" (2 characters)
        // returns null without any parsing.
        if (prefs.getString(prefsKey, null) == null || prefs.getString(prefsKey, null).length() <= 5) {
            return null;
        }
        String s = "";
        try {
            // The stored string must be a JSON object holding an "offers" array. Each element
            // needs "validity"; if one lacks it, the exception reaches the outer catch and the
            // whole load returns null.
            JSONArray customJSONArray = new JSONObject(prefs.getString(this.prefsKey, null)).getJSONArray("offers");
            // Keep only the offers whose validity matches the selected period
            for (int i = 0; i < customJSONArray.length(); i++) {
                s = customJSONArray.getJSONObject(i).getString("validity");
                // A switch on a null String throws NullPointerException, so the "TYPE" argument
                // must be present once stored data passes the length check.
                switch (type) {
                    default:
                        break;
                    case "1MONTH":
                        // A prefix test, so "1 Month" and "1 Months" both match. "11 Months" does
                        // not, because its second character is '1' rather than a space.
                        if (!s.startsWith("1 Month")) break;
                        try {
                            this.selectedOffer = new DthOffer();
                            // description and description_1 are joined with no separator, so "HD"
                            // and " Pack" give "HD Pack". A missing field is caught just below,
                            // and only this element is skipped, because add is the last step.
                            this.selectedOffer.description = customJSONArray.getJSONObject(i).getString("description") + customJSONArray.getJSONObject(i).getString("description_1");
                            this.selectedOffer.validity = customJSONArray.getJSONObject(i).getString("validity");
                            this.selectedOffer.amount = customJSONArray.getJSONObject(i).getString("amount");
                            this.offers.add(this.selectedOffer);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "3MONTH":
                        if (!s.startsWith("3 Month")) break;
                        try {
                            this.selectedOffer = new DthOffer();
                            this.selectedOffer.description = customJSONArray.getJSONObject(i).getString("description") + customJSONArray.getJSONObject(i).getString("description_1");
                            this.selectedOffer.validity = customJSONArray.getJSONObject(i).getString("validity");
                            this.selectedOffer.amount = customJSONArray.getJSONObject(i).getString("amount");
                            this.offers.add(this.selectedOffer);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "6MONTH":
                        if (!s.startsWith("6 Month")) break;
                        try {
                            this.selectedOffer = new DthOffer();
                            this.selectedOffer.description = customJSONArray.getJSONObject(i).getString("description") + customJSONArray.getJSONObject(i).getString("description_1");
                            this.selectedOffer.validity = customJSONArray.getJSONObject(i).getString("validity");
                            this.selectedOffer.amount = customJSONArray.getJSONObject(i).getString("amount");
                            this.offers.add(this.selectedOffer);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "12MONTH":
                        // "12 Months" cannot also match the 1MONTH case, since "1 Month" needs a
                        // space after the 1.
                        if (!s.startsWith("12 Month")) break;
                        try {
                            this.selectedOffer = new DthOffer();
                            this.selectedOffer.description = customJSONArray.getJSONObject(i).getString("description") + customJSONArray.getJSONObject(i).getString("description_1");
                            this.selectedOffer.validity = customJSONArray.getJSONObject(i).getString("validity");
                            this.selectedOffer.amount = customJSONArray.getJSONObject(i).getString("amount");
                            this.offers.add(this.selectedOffer);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "OTHER":
                        // Collects the values the period cases leave out: "NA" in any case,
                        // anything ending in "Days" such as "15 Days", and 2, 8, 10 or 11 months.
                        // The "Days" test is case-sensitive, so "30 days" is not matched, and a
                        // value like "4 Months" matches no case at all.
                        if (!s.equalsIgnoreCase("NA") && !s.endsWith("Days") && !s.startsWith("2 Month") && !s.startsWith("8 Month") && !s.startsWith("10 Month") && !s.startsWith("11 Month"))
                            break;
                        try {
                            this.selectedOffer = new DthOffer();
                            this.selectedOffer.description = customJSONArray.getJSONObject(i).getString("description") + customJSONArray.getJSONObject(i).getString("description_1");
                            this.selectedOffer.validity = customJSONArray.getJSONObject(i).getString("validity");
                            this.selectedOffer.amount = customJSONArray.getJSONObject(i).getString("amount");
                            this.offers.add(this.selectedOffer);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        } catch (JSONException e2) {
            // Offers appended before the failure stay in the offers field, but the caller gets
            // null.
            Crashlytics.getInstance().core.logException(e2);
            e2.printStackTrace();
            return null;
        }
        return this.offers;
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Not attached here; the framework adds the returned view to the container.
        this.rootView = layoutInflater.inflate(R.layout.fragment_tt, viewGroup, false);
        // A fresh list each time the view is created, so a recreated view does not carry entries
        // over from the previous load.
        this.offers = new ArrayList();
        new TypefaceApplier(this.rootView.getContext().getAssets()).applyTypefaceToTree(this.rootView);
        // Crash reporting is started before the logException calls below and in loadOffers.
        Fabric.with(this.rootView.getContext(), new Crashlytics(), new CrashlyticsNdk());
        // Attach the stored user's identity to crash reports
        try {
            this.prefs = this.rootView.getContext().getSharedPreferences(this.configPrefsName, 0);
            // The value under configKey, or SHA256.encryptedPartSix when the key is absent, goes
            // through SHA256.encryptOrDecrypt with false. The result is parsed as JSON that must
            // hold "email", "id" and "name". Any parse or key failure is logged and the list still
            // loads.
            JSONObject customJSONObject = new JSONObject(SHA256.encryptOrDecrypt(this.prefs.getString(this.configKey, SHA256.encryptedPartSix), false));
            new SHA256().setCrashUserInfo(customJSONObject.getString("email"), customJSONObject.getString("id"), customJSONObject.getString("name"));
        } catch (JSONException e) {
            Crashlytics.getInstance().core.logException(e);
            e.printStackTrace();
        }
        // getArguments() must not be null here; the caller supplies the period under "TYPE".
        this.selectedType = getArguments().getString("TYPE");
        ArrayList<DthOffer> offerList = loadOffers(this.selectedType);
        // Created before setAdapter because getView gives every row's symbol view this typeface.
        this.typeface = Typeface.createFromAsset(this.rootView.getContext().getAssets(), "font/vbt_font.ttf");
        ListView listView = (ListView) this.rootView.findViewById(R.id.listview_tt);
        listView.setAdapter(new DthOfferAdapter(this.rootView.getContext(), offerList));
        // Both casts fail with ClassCastException unless the same object implements
        // OfferSelectListener and extends android.support.v4.app.DialogFragment.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                // getItemAtPosition goes through the adapter's getItem and returns the DthOffer at
                // that row. Only its amount string is handed up; description and validity stay
                // here.
                DthOffer customDthOffer = (DthOffer) listView.getItemAtPosition(i);
                ((OfferSelectListener) DthOfferFragment.this.getParentFragment()).onOfferSelected(customDthOffer.amount);
                ((android.support.v4.app.DialogFragment) DthOfferFragment.this.getParentFragment()).dismiss();
            }
        });
        return this.rootView;
    }

    /**
     * A non-static inner class, so each instance holds a reference to the fragment. All three
     * fields start as empty strings until loadOffers fills them from a JSON element.
     */
    public final class DthOffer {
        String description;
        String validity;
        String amount;

        public DthOffer () {
            description = "";
            validity = "";
            amount = "";
        }
    }

    /**
     * Binds offers to rows inflated from custom_row_tt. Each row keeps its views in a holder
     * stored as the row's tag, so a recycled row skips the findViewById lookups.
     */
    public final class DthOfferAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<DthOffer> offers;

        public DthOfferAdapter(Context context, ArrayList<DthOffer> arrayList) {
            this.offers = arrayList;
            this.inflater = LayoutInflater.from(context);
        }

        public final int getCount() {
            // A null list (no offers stored yet) shows as empty.
            return this.offers != null ? this.offers.size() : 0;
        }

        public final Object getItem(int i) {
            // Unlike getCount, this has no null check. The list calls it only for positions below
            // getCount, which is zero for a null list.
            return this.offers.get(i);
        }

        public final long getItemId(int i) {
            // The row position doubles as the id, since offers carry no id of their own.
            return (long) i;
        }

        public final View getView(int i, View view, ViewGroup viewGroup) {
            DthOfferViewHolder customViewHolder;
            // A null view means a new row: it is inflated and its five views are cached in a
            // holder. Otherwise the holder is taken back from the recycled row's tag.
            if (view == null) {
                view = this.inflater.inflate(R.layout.custom_row_tt, null);
                customViewHolder = new DthOfferViewHolder();
                customViewHolder.line1 = (TextView) view.findViewById(R.id.line1_tt);
                customViewHolder.line2 = (TextView) view.findViewById(R.id.line2_tt);
                customViewHolder.price = (TextView) view.findViewById(R.id.price_tt);
                customViewHolder.symbol = (TextView) view.findViewById(R.id.symbol_tt);
                customViewHolder.noOffer = (TextView) view.findViewById(R.id.no_offer);
                view.setTag(customViewHolder);
            } else {
                customViewHolder = (DthOfferViewHolder) view.getTag();
            }
            customViewHolder.line1.setText((this.offers.get(i)).description);
            customViewHolder.line2.setText((this.offers.get(i)).validity);
            customViewHolder.price.setText((this.offers.get(i)).amount);
            // Reads the fragment's typeface field, which onCreateView sets before attaching this
            // adapter.
            customViewHolder.symbol.setTypeface(DthOfferFragment.this.typeface);
            // 0 is View.VISIBLE; the no-offer text is shown only for an offer whose amount is
            // null.
            if ((this.offers.get(i)).amount == null) {
                customViewHolder.noOffer.setVisibility(0);
            }
            return view;
        }

        final class DthOfferViewHolder {
            TextView line1, line2, price, symbol, noOffer;

            DthOfferViewHolder() {
            }
        }
    }
}
