/*
 * Shows a full-screen, untitled offer picker titled "operator--circle" from its arguments, with a
 * ViewPager of five OfferListFragment tabs (talk time, full talk time, 2G, 3G, other). Creating
 * the view starts Fabric with the Crashlytics kits and passes the stored user's email, id and name
 * to SHA256.setCrashUserInfo. After layout, a posted task moves the pager to page 1 and back to
 * page 0. A page's choice reaches onOfferSelected, which hands the amount to the target fragment
 * as a RESULT_OK intent with request code 1.
 */
package com.zenvilio.brand.datacard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvilio.brand.R;
import com.zenvilio.brand.support.SHA256;
import com.zenvilio.brand.support.TypefaceApplier;

import org.json.JSONException;
import org.json.JSONObject;

public final class OfferDialog extends android.support.v4.app.DialogFragment implements OfferSelectListener {

    View rootView;
    private OfferPagerAdapter pagerAdapter;
    private ViewPager pager;
    TextView titleText;
    /**
     * Holds the amount from the most recent onOfferSelected call.
     */
    String selectedAmount;
    SharedPreferences preferences;
    /**
     * Shares the preferences file and key with DthPackDialog and TransferFragment, so all three
     * read the same stored user entry.
     */
    String prefsName = "com.android.google.general.config";
    String prefsKey = "config_part_primary";

    public OfferDialog() {

        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dialog, container);
        // getDialog() is only non-null when the fragment is shown as a dialog.
        getDialog().setCanceledOnTouchOutside(true);
        new TypefaceApplier(rootView.getContext().getAssets()).applyTypefaceToTree(rootView);
        io.fabric.sdk.android.Fabric.with(rootView.getContext(), new com.crashlytics.android.Crashlytics(), new com.crashlytics.android.ndk.CrashlyticsNdk());
        titleText = (TextView) rootView.findViewById(R.id.offer_title);
        // Operator "OP" and circle "CIRCLE" give the title "OP--CIRCLE"; a missing key
        // concatenates as "null", for example "OP--null".
        titleText.setText(getArguments().getString("operator") + "--" + getArguments().getString("circle"));
        preferences = rootView.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        try {
            // A missing key falls back to SHA256.encryptedPartSix before decoding; non-JSON text
            // or a missing "email", "id" or "name" throws JSONException.
            JSONObject userJson = new JSONObject(SHA256.encryptOrDecrypt(preferences.getString(prefsKey, SHA256.encryptedPartSix), false));
            new SHA256();
            SHA256.setCrashUserInfo(userJson.getString("email"),
                    userJson.getString("id"),
                    userJson.getString("name"));
        } catch (JSONException err) {
            // Logging the failure lets the dialog carry on building the pager without crash-user
            // info.
            com.crashlytics.android.Crashlytics.getInstance().core.logException(err);
            err.printStackTrace();
        }
        pagerAdapter = new OfferPagerAdapter(getChildFragmentManager());
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // Posting defers the page switch until the pager is attached and laid out. With the
        // default off-screen limit of one, visiting page 1 makes the pager build pages 0–2 before
        // it settles on page 0 without animation.
        pager.post(new Runnable() {
            public void run() {
                pager.setCurrentItem(1, false);
                pager.setCurrentItem(0, false);
                // postInvalidate asks for a redraw from the posted task after the two jumps.
                pager.postInvalidate();
            }
        });
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstancesState) {
        Dialog dialog = super.onCreateDialog(savedInstancesState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        // A transparent background with MATCH_PARENT sizing lets the inflated layout fill the
        // screen with no default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    public final class OfferPagerAdapter extends FragmentPagerAdapter {

        public OfferPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // Positions outside 0–4 return null; getCount() returning 5 keeps requests in that range.
            OfferListFragment fragment = null;
            Bundle data = new Bundle();
            // The position-to-"TYPE" mapping here must stay aligned with the titles in getPageTitle(int).
            // Each fragment gets its own Bundle.
            switch (position) {
                case 0:
                    fragment = new OfferListFragment();
                    data.putString("TYPE", "TT");
                    fragment.setArguments(data);
                    break;
                case 1:
                    fragment = new OfferListFragment();
                    data.putString("TYPE", "FTT");
                    fragment.setArguments(data);
                    break;
                case 2:
                    fragment = new OfferListFragment();
                    data.putString("TYPE", "2G");
                    fragment.setArguments(data);
                    break;
                case 3:
                    fragment = new OfferListFragment();
                    data.putString("TYPE", "3G");
                    fragment.setArguments(data);
                    break;
                case 4:
                    fragment = new OfferListFragment();
                    data.putString("TYPE", "OTHER");
                    fragment.setArguments(data);
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title starts as "TALK TIME", so any position outside 0–4 gets that title rather
            // than null, unlike getItem.
            String pageTitle = "TALK TIME";
            switch (position) {
                case 0:
                    pageTitle = "TALK TIME";
                    break;
                case 1:
                    pageTitle = "FULL TT";
                    break;
                case 2:
                    pageTitle = "2G";
                    break;
                case 3:
                    pageTitle = "3G";
                    break;
                case 4:
                    pageTitle = "OTHER";
                    break;
            }
            return pageTitle;
        }

        @Override
        public int getCount() {
            // Must equal the number of cases in getItem, or the pager receives a null fragment.
            return 5;
        }
    }

    @Override
    public void onOfferSelected(String amount) {
        this.selectedAmount = amount;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The chosen amount travels under the "amount" key of the result intent's extras.
        bundle.putString("amount", amount);
        intent.putExtras(bundle);
        // Throws if no target fragment was set; the dialog stays open after delivering the result.
        getTargetFragment().onActivityResult(1, Activity.RESULT_OK, intent);
    }
}
