/*
 * Shows a full-screen, untitled dialog titled with the "operator" argument, whose ViewPager pages
 * through five DthOfferFragment tabs, one per pack period plus an "OTHER" tab. On each view
 * creation it starts Fabric with the Crashlytics kits. It then reads the stored user JSON from
 * shared preferences and passes its email, id and name to SHA256.setCrashUserInfo. When a page
 * reports a choice through onOfferSelected, the amount goes back to the target fragment as a
 * RESULT_OK intent with request code 1. Callers must therefore set arguments and a target fragment
 * before showing the dialog.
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

public final class DthPackDialog extends android.support.v4.app.DialogFragment implements OfferSelectListener {

    View rootView;
    /**
     * Holds the amount from the most recent onOfferSelected call.
     */
    String selectedAmount;
    TextView titleText;
    private ViewPager pager;
    private DthPackPagerAdapter pagerAdapter;
    SharedPreferences preferences;
    /**
     * The file name and key must match those used by TransferFragment, which reads and rewrites
     * the same entry.
     */
    String prefsName = "com.android.google.general.config";
    String prefsKey = "config_part_primary";

    public DthPackDialog() {

        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dialog_dth, container);
        getDialog().setCanceledOnTouchOutside(true);
        new TypefaceApplier(rootView.getContext().getAssets()).applyTypefaceToTree(rootView);
        // Runs each time the view is created, before the user lookup whose parse failures are
        // logged through Crashlytics below.
        io.fabric.sdk.android.Fabric.with(rootView.getContext(), new com.crashlytics.android.Crashlytics(), new com.crashlytics.android.ndk.CrashlyticsNdk());
        titleText = (TextView) rootView.findViewById(R.id.offer_title);
        // getArguments() must be non-null here; a missing "operator" key yields a null title
        // rather than an exception.
        titleText.setText(getArguments().getString("operator"));
        preferences = rootView.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        try {
            // When the key is absent, the SHA256.encryptedPartSix default goes through the same
            // decode. If the result is not a JSON object, or lacks "email", "id" or "name", a
            // JSONException is thrown.
            JSONObject userJson = new JSONObject(SHA256.encryptOrDecrypt(preferences.getString(prefsKey, SHA256.encryptedPartSix), false));
            new SHA256();
            SHA256.setCrashUserInfo(userJson.getString("email"),
                    userJson.getString("id"),
                    userJson.getString("name"));
        } catch (JSONException err) {
            // The failure is reported and printed, and the dialog still builds its pager, so no
            // crash-user info is set for this session.
            com.crashlytics.android.Crashlytics.getInstance().core.logException(err);
            err.printStackTrace();
        }
        // The child fragment manager makes the page fragments belong to this dialog, so they are
        // removed when it is.
        pagerAdapter = new DthPackPagerAdapter(getChildFragmentManager());
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        return rootView;
    }

    /**
     * An inner class, so each adapter is tied to the dialog instance that created it.
     */
    public final class DthPackPagerAdapter extends FragmentPagerAdapter {

        public DthPackPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // Positions outside 0–4 return null; getCount() returning 5 keeps requests in that range.
            DthOfferFragment fragment = null;
            Bundle data = new Bundle();
            // The position-to-"TYPE" mapping here must stay aligned with the titles in getPageTitle(int).
            // Each fragment gets its own Bundle.
            switch (position) {
                case 0:
                    fragment = new DthOfferFragment();
                    data.putString("TYPE", "1MONTH");
                    fragment.setArguments(data);
                    break;
                case 1:
                    fragment = new DthOfferFragment();
                    data.putString("TYPE", "3MONTH");
                    fragment.setArguments(data);
                    break;
                case 2:
                    fragment = new DthOfferFragment();
                    data.putString("TYPE", "6MONTH");
                    fragment.setArguments(data);
                    break;
                case 3:
                    fragment = new DthOfferFragment();
                    data.putString("TYPE", "12MONTH");
                    fragment.setArguments(data);
                    break;
                case 4:
                    fragment = new DthOfferFragment();
                    data.putString("TYPE", "OTHER");
                    fragment.setArguments(data);
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // null is the title for any position outside 0–4; getCount() keeps the pager from
            // asking for one.
            String pageTitle = null;
            switch (position) {
                case 0:
                    pageTitle = "1 MONTH PACK";
                    break;
                case 1:
                    pageTitle = "3 MONTH PACK";
                    break;
                case 2:
                    pageTitle = "6 MONTH PACK";
                    break;
                case 3:
                    pageTitle = "12 MONTH PACK";
                    break;
                case 4:
                    pageTitle = "OTHER  PACKS";
                    break;
            }
            return pageTitle;
        }

        @Override
        public int getCount() {
            // Must equal the number of cases in both getItem and getPageTitle; a larger value
            // would give the pager a null fragment.
            return 5;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstancesState) {
        Dialog dialog = super.onCreateDialog(savedInstancesState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        // A transparent window background, with MATCH_PARENT sizing, leaves only the inflated
        // layout visible, filling the screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onOfferSelected(String amount) {
        this.selectedAmount = amount;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The result carries the choice under the "amount" key, which the target reads from the
        // intent extras.
        bundle.putString("amount", amount);
        intent.putExtras(bundle);
        // getTargetFragment() is null unless the caller set one, which makes this line throw. The
        // dialog does not dismiss itself after sending the result.
        getTargetFragment().onActivityResult(1, Activity.RESULT_OK, intent);
    }

}
