/*
 * Shows a list of offers read from a JSON string in shared preferences, keeps those whose "type"
 * code matches the category in the "TYPE" argument, and passes a tapped offer's amount to the
 * parent fragment. onCreateView sets up fonts and crash reporting, tags reports with the stored
 * user, then calls loadOffers. loadOffers delegates each match to addOffer, which appends it to
 * the shared offers list. That list goes to the inner adapter, which needs the fragment's
 * typeface, so onCreateView creates it before attaching the adapter.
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

public final class OfferListFragment extends android.support.v4.app.Fragment {
    View rootView;
    Typeface typeface;
    SharedPreferences prefs;
    /**
     * Created in onCreateView before loadOffers runs; addOffer appends to it and loadOffers
     * returns it.
     */
    ArrayList<Offer> offers;
    /**
     * Scratch slot overwritten by each addOffer call; it ends up holding the last offer built, not
     * a user choice.
     */
    Offer selectedOffer;
    /**
     * selectedType comes from the "TYPE" argument. prefsKey names both the preferences file and
     * the key holding the offers JSON. The last two locate the stored user record.
     */
    String selectedType, prefsKey, configPrefsName, configKey;

    public OfferListFragment() {
        prefsKey = "OFFER";
        selectedType = "";
        configPrefsName = "com.android.google.general.config";
        configKey = "config_part_primary";
    }

    /**
     * Returns null when the stored value is missing, is five characters or fewer (for example
     * "{}"), or fails to parse. Otherwise it returns the offers field with the matching entries
     * added.
     */
    private ArrayList<Offer> loadOffers(String type) {
        Offer customOffer = new Offer();
        prefs = this.rootView.getContext().getSharedPreferences(this.prefsKey, 0);
        if (prefs.getString(prefsKey, null) == null || prefs.getString(prefsKey, null).length() <= 5) {
            return null;
        }
        try {
            // Expects a JSON object with an "offers" array. An element without "type" throws to
            // the outer catch, and the whole load then returns null.
            JSONArray customJSONArray = new JSONObject(prefs.getString(this.prefsKey, null)).getJSONArray("offers");
            // Keep only the offers whose "type" code matches the selected category
            for (int i = 0; i < customJSONArray.length(); i++) {
                customJSONArray.getJSONObject(i).getString("type");
                // Each category maps to one code, compared as an exact string: 2G to "4", 3G to
                // "3", OTHER to "5", FTT to "2", TT to "1". An element with type "4" is listed
                // only for "2G". Any other argument adds nothing, and a null argument throws
                // NullPointerException.
                switch (type) {
                    case "2G":
                        if (customJSONArray.getJSONObject(i).getString("type").equals("4")) {
                            addOffer(customJSONArray, i);
                            break;
                        }
                        break;
                    case "3G":
                        if (customJSONArray.getJSONObject(i).getString("type").equals("3")) {
                            addOffer(customJSONArray, i);
                            break;
                        }
                        break;
                    case "OTHER":
                        if (customJSONArray.getJSONObject(i).getString("type").equals("5")) {
                            addOffer(customJSONArray, i);
                            break;
                        }
                        break;
                    case "FTT":
                        if (customJSONArray.getJSONObject(i).getString("type").equals("2")) {
                            addOffer(customJSONArray, i);
                            break;
                        }
                        break;
                    case "TT":
                        if (customJSONArray.getJSONObject(i).getString("type").equals("1")) {
                            addOffer(customJSONArray, i);
                        }
                        break;
                }
            }
        } catch (JSONException e) {
            // Logged to Crashlytics; entries added before the failure remain in offers but null is
            // returned.
            Crashlytics.getInstance().core.logException(e);
            e.printStackTrace();
            return null;
        }
        return this.offers;
    }

    /**
     * Builds one Offer from element i and appends it to offers. The row's second line is
     * description_1, a newline and the validity: "Unlimited calls" with "28 Days" gives "Unlimited
     * calls\nValidity:-28 Days". A missing field is caught here and skips only this element, since
     * add comes last.
     */
    private void addOffer(JSONArray jSONArray, int i) {
        try {
            this.selectedOffer = new Offer();
            this.selectedOffer.description = jSONArray.getJSONObject(i).getString("description");
            this.selectedOffer.validity = jSONArray.getJSONObject(i).getString("description_1") + "\nValidity:-" + jSONArray.getJSONObject(i).getString("validity");
            this.selectedOffer.amount = jSONArray.getJSONObject(i).getString("amount");
            this.offers.add(this.selectedOffer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        this.rootView = layoutInflater.inflate(R.layout.fragment_tt, viewGroup, false);
        new TypefaceApplier(this.rootView.getContext().getAssets()).applyTypefaceToTree(this.rootView);
        // A new list on each view creation, so a recreated view starts with no leftover offers.
        this.offers = new ArrayList();
        Fabric.with(this.rootView.getContext(), new Crashlytics(), new CrashlyticsNdk());
        this.prefs = this.rootView.getContext().getSharedPreferences(this.configPrefsName, 0);
        // Attach the stored user's identity to crash reports
        try {
            // Reads the value under configKey, or SHA256.encryptedPartSix when it is absent,
            // through SHA256.encryptOrDecrypt with false. The result must parse to JSON with
            // "email", "id" and "name"; failures are only logged.
            JSONObject customJSONObject = new JSONObject(SHA256.encryptOrDecrypt(this.prefs.getString(this.configKey, SHA256.encryptedPartSix), false));
            new SHA256().setCrashUserInfo(customJSONObject.getString("email"), customJSONObject.getString("id"), customJSONObject.getString("name"));
        } catch (JSONException e) {
            Crashlytics.getInstance().core.logException(e);
            e.printStackTrace();
        }
        // getArguments() must be set, with the category under "TYPE".
        this.selectedType = getArguments().getString("TYPE");
        ArrayList<Offer> offerList = loadOffers(this.selectedType);
        // Set before setAdapter because getView applies it to every row's symbol view.
        this.typeface = Typeface.createFromAsset(this.rootView.getContext().getAssets(), "font/vbt_font.ttf");
        ListView listView = (ListView) this.rootView.findViewById(R.id.listview_tt);
        listView.setAdapter(new OfferAdapter(this.rootView.getContext(), offerList));
        // Both casts need the host to implement OfferSelectListener and to extend
        // android.support.v4.app.DialogFragment, or the tap throws ClassCastException.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                // The adapter's getItem supplies the Offer for this row; only its amount is passed
                // to the parent.
                Offer offer = (Offer) listView.getItemAtPosition(i);
                ((OfferSelectListener) OfferListFragment.this.getParentFragment()).onOfferSelected(offer.amount);
                ((android.support.v4.app.DialogFragment) OfferListFragment.this.getParentFragment()).dismiss();
            }
        });
        return this.rootView;
    }

    /**
     * Non-static inner class holding the three display strings, each empty until addOffer fills
     * it.
     */
    public final class Offer {
        String description;
        String validity;
        String amount;

        public Offer () {
            description = "";
            validity = "";
            amount = "";
        }
    }

    /**
     * Binds offers to custom_row_tt rows and caches each row's views in a holder kept as the row's
     * tag.
     */
    public final class OfferAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<Offer> offers;

        public OfferAdapter(Context context, ArrayList<Offer> arrayList) {
            this.offers = arrayList;
            this.inflater = LayoutInflater.from(context);
        }

        public final int getCount() {
            // A null list (no offers stored yet) shows as empty.
            return this.offers != null ? this.offers.size() : 0;
        }

        public final Object getItem(int i) {
            // No null check here; the list asks only for positions below getCount, which is zero
            // for a null list.
            return this.offers.get(i);
        }

        public final long getItemId(int i) {
            // The position serves as the id.
            return (long) i;
        }

        public final View getView(int i, View view, ViewGroup viewGroup) {
            OfferViewHolder customViewHolder;
            // A new row is inflated and its five views are cached; a recycled row reuses the
            // holder from its tag.
            if (view == null) {
                view = this.inflater.inflate(R.layout.custom_row_tt, null);
                customViewHolder = new OfferViewHolder();
                customViewHolder.line1 = (TextView) view.findViewById(R.id.line1_tt);
                customViewHolder.line2 = (TextView) view.findViewById(R.id.line2_tt);
                customViewHolder.price = (TextView) view.findViewById(R.id.price_tt);
                customViewHolder.symbol = (TextView) view.findViewById(R.id.symbol_tt);
                customViewHolder.noOffer = (TextView) view.findViewById(R.id.no_offer);
                view.setTag(customViewHolder);
            } else {
                customViewHolder = (OfferViewHolder) view.getTag();
            }
            customViewHolder.line1.setText((this.offers.get(i)).description);
            customViewHolder.line2.setText((this.offers.get(i)).validity);
            customViewHolder.price.setText((this.offers.get(i)).amount);
            // Uses the fragment's typeface, created in onCreateView before this adapter is
            // attached.
            customViewHolder.symbol.setTypeface(OfferListFragment.this.typeface);
            // 0 is View.VISIBLE; the no-offer text appears only when amount is null.
            if (this.offers.get(i).amount == null) {
                customViewHolder.noOffer.setVisibility(0);
            }
            return view;
        }

        final class OfferViewHolder {
            TextView line1, line2, price, symbol, noOffer;

            OfferViewHolder() {
            }
        }
    }
}
