/*
 * Full-screen dialog that shows either a recharge confirmation built from its arguments or a
 * recharge result parsed from a JSON argument, and reports the user's choice to its target
 * fragment. onCreateView starts crash reporting, tags reports with the stored user, looks up every
 * view, then picks a mode from the arguments. Confirm and Continue report through
 * finishWithResult, which calls the target fragment's onActivityResult directly; Cancel only
 * closes. A result whose description is "Intrusion" instead opens a non-cancellable alert whose
 * button runs ReloginListener.
 */
package com.zenvilio.brand.datacard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.zenvilio.brand.R;
import com.zenvilio.brand.support.SHA256;
import com.zenvilio.brand.support.TypefaceApplier;

import io.fabric.sdk.android.Fabric;

import org.json.JSONException;
import org.json.JSONObject;

public final class SummaryFragment extends android.support.v4.app.DialogFragment {
    /**
     * Package-private so ReloginListener can get a context through it.
     */
    View rootView;
    Bundle args;
    /**
     * Only the confirmation mode shows Cancel and Confirm; only the result mode shows Continue.
     */
    Button cancelButton, confirmButton, continueButton;
    TextView numberText, amountText, operatorText, circleText, titleText, descText, statusText, circleLabel, descLabel, billLabel, billText, consumerLabel, consumerText, sectionLabel, sectionText;
    SharedPreferences prefs;
    String configPrefsName, configKey;

    public SummaryFragment() {
        configPrefsName = "com.android.google.general.config";
        configKey = "config_part_primary";
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        this.rootView = layoutInflater.inflate(R.layout.fragment_summary, viewGroup);
        new TypefaceApplier(this.rootView.getContext().getAssets()).applyTypefaceToTree(this.rootView);
        Fabric.with(this.rootView.getContext(), new Crashlytics(), new CrashlyticsNdk());
        this.prefs = this.rootView.getContext().getSharedPreferences(this.configPrefsName, 0);
        // Attach the stored user's identity to crash reports
        try {
            // The value under configKey, or SHA256.encryptedPartSix when absent, passes through
            // SHA256.encryptOrDecrypt with false. It must parse to JSON with "email", "id" and
            // "name"; a failure is logged and setup continues.
            JSONObject customJSONObject = new JSONObject(SHA256.encryptOrDecrypt(this.prefs.getString(this.configKey, SHA256.encryptedPartSix), false));
            new SHA256().setCrashUserInfo(customJSONObject.getString("email"), customJSONObject.getString("id"), customJSONObject.getString("name"));
        } catch (JSONException e) {
            Crashlytics.getInstance().core.logException(e);
            e.printStackTrace();
        }
        this.cancelButton = (Button) this.rootView.findViewById(R.id.summary_cancel);
        this.confirmButton = (Button) this.rootView.findViewById(R.id.summary_confirm);
        this.continueButton = (Button) this.rootView.findViewById(R.id.summary_continue);
        this.numberText = (TextView) this.rootView.findViewById(R.id.summary_number);
        this.amountText = (TextView) this.rootView.findViewById(R.id.summary_amount);
        this.operatorText = (TextView) this.rootView.findViewById(R.id.summary_operator);
        this.circleText = (TextView) this.rootView.findViewById(R.id.summary_circle);
        this.descText = (TextView) this.rootView.findViewById(R.id.summary_desc);
        this.statusText = (TextView) this.rootView.findViewById(R.id.summary_status);
        this.titleText = (TextView) this.rootView.findViewById(R.id.summary_title);
        this.circleLabel = (TextView) this.rootView.findViewById(R.id.summary_circle_label);
        this.billLabel = (TextView) this.rootView.findViewById(R.id.summary_bill_label);
        this.billText = (TextView) this.rootView.findViewById(R.id.summary_bill);
        this.consumerLabel = (TextView) this.rootView.findViewById(R.id.summary_consumer_label);
        this.consumerText = (TextView) this.rootView.findViewById(R.id.summary_consumer);
        this.sectionLabel = (TextView) this.rootView.findViewById(R.id.summary_section_label);
        this.sectionText = (TextView) this.rootView.findViewById(R.id.summary_section);
        this.descLabel = (TextView) this.rootView.findViewById(R.id.summary_desc_label);
        this.args = getArguments();
        // The mere presence of "request" picks this branch. When "request" exists, the result
        // branch is never tried, even if its value is not "true"; in that case the layout keeps
        // its inflated state.
        if (this.args.containsKey("request")) {
            if (this.args.getString("request").equals("true")) {
                // 8 is View.GONE, which frees the space, and 4 is View.INVISIBLE, which keeps it.
                // The description and its label are removed, while Continue and the status are
                // hidden in place.
                this.descText.setVisibility(8);
                this.descLabel.setVisibility(8);
                this.continueButton.setVisibility(4);
                this.statusText.setVisibility(4);
                this.titleText.setText("Recharge Confirmation");
                if (this.args.containsKey("desc")) {
                    this.descText.setText(this.args.getString("desc"));
                } else {
                    this.descText.setText("Not available");
                }
                this.numberText.setText(this.args.getString("number"));
                this.operatorText.setText(this.args.getString("operator"));
                // This mode reads "number", "operator" and "amount" from the arguments; an amount
                // of "199" shows as "199 Rs".
                this.amountText.setText(this.args.getString("amount") + " Rs");
                // Circle is optional here; without it the label and value are removed entirely.
                if (this.args.containsKey("circle")) {
                    this.circleLabel.setText("Circle");
                    this.circleText.setText(this.args.getString("circle"));
                } else {
                    this.circleLabel.setVisibility(8);
                    this.circleText.setVisibility(8);
                }
                // Only the presence of "KSEB" is checked; its value is never read. When present,
                // "consumer", "bill" and "section" fill their fields; otherwise all six of those
                // views are removed.
                if (this.args.containsKey("KSEB")) {
                    this.consumerText.setText(this.args.getString("consumer"));
                    this.billText.setText(this.args.getString("bill"));
                    this.sectionText.setText(this.args.getString("section"));
                } else {
                    this.consumerText.setVisibility(8);
                    this.consumerLabel.setVisibility(8);
                    this.billLabel.setVisibility(8);
                    this.billText.setVisibility(8);
                    this.sectionLabel.setVisibility(8);
                    this.sectionText.setVisibility(8);
                }
            }
        } else if (this.args.containsKey("response") && this.args.containsKey("json") && this.args.getString("response").equals("true")) {
            this.titleText.setText("Recharge Summary");
            String s = this.args.getString("json");
            try {
                JSONObject customJSONObject2 = new JSONObject(s);
                // The event is logged before the Intrusion check, so intrusion results are
                // recorded too. The JSON must carry "number", "amount", "operator", "status" and
                // "description". If one is missing, getString throws and the rest of the try,
                // including all screen text, is skipped.
                Answers.getInstance().logCustom(new CustomEvent("Recharge").putCustomAttribute("Type", this.args.getString("type")).putCustomAttribute("Number", customJSONObject2.getString("number")).putCustomAttribute("Amount", customJSONObject2.getString("amount")).putCustomAttribute("Operator", customJSONObject2.getString("operator")).putCustomAttribute("Status", customJSONObject2.getString("status")).putCustomAttribute("Description", customJSONObject2.getString("description")));
                // An "Intrusion" description, in any case, shows a dialog that cannot be dismissed
                // without pressing Re-Login. The Continue click below comes before its listener is
                // set, so it does nothing and the summary stays open for Re-Login.
                if (customJSONObject2.getString("description").equalsIgnoreCase("Intrusion")) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.rootView.getContext());
                    alertDialogBuilder.setTitle("Intrusion Detected!");
                    alertDialogBuilder.setMessage("Please Re-Login");
                    alertDialogBuilder.setPositiveButton("Re-Login", new ReloginListener(this));
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                    this.continueButton.performClick();
                } else {
                    // The labels are left visible here, unlike in the confirmation mode.
                    this.circleLabel.setText("Circle");
                    this.numberText.setText(customJSONObject2.getString("number"));
                    this.amountText.setText(customJSONObject2.getString("amount") + " Rs");
                    this.operatorText.setText(customJSONObject2.getString("operator"));
                    if (customJSONObject2.has("circle")) {
                        this.circleText.setText(customJSONObject2.getString("circle"));
                    } else {
                        // Without a circle the label and value are hidden in place (INVISIBLE),
                        // whereas the confirmation mode removes them.
                        this.circleLabel.setVisibility(4);
                        this.circleText.setVisibility(4);
                    }
                    // Case-insensitive, so "failure" also turns the status red; the text is shown
                    // exactly as received.
                    if (customJSONObject2.getString("status").equalsIgnoreCase("FAILURE")) {
                        this.statusText.setTextColor(Color.RED);
                    }
                    this.statusText.setText(customJSONObject2.getString("status"));
                    this.descText.setText(customJSONObject2.getString("description"));
                }
            } catch (JSONException e2) {
                Crashlytics.getInstance().core.logException(e2);
                e2.printStackTrace();
            }
            // Runs after the catch, so even unparseable JSON leaves Continue as the only button.
            this.cancelButton.setVisibility(4);
            this.confirmButton.setVisibility(4);
        }
        // Closes without calling finishWithResult, so the target fragment receives no result.
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                SummaryFragment.this.dismissAllowingStateLoss();
            }
        });
        // Reports action=true and clear=true to the target before closing.
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                SummaryFragment.this.finishWithResult(true, true);
                SummaryFragment.this.dismissAllowingStateLoss();
            }
        });
        // Reports action=false and clear=false, then closes.
        this.continueButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                SummaryFragment.this.finishWithResult(false, false);
                SummaryFragment.this.dismissAllowingStateLoss();
            }
        });
        return this.rootView;
    }

    /**
     * Puts z under "action" and z2 under "clear" and calls the target fragment's onActivityResult
     * with the target request code and RESULT_OK. Whoever shows this dialog must first call
     * setTargetFragment; otherwise getTargetFragment() returns null and this throws
     * NullPointerException.
     */
    public final void finishWithResult(boolean z, boolean z2) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("action", z);
        bundle.putBoolean("clear", z2);
        intent.putExtras(bundle);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = super.onCreateDialog(bundle);
        // 1 is Window.FEATURE_NO_TITLE. It must be requested before the dialog's content is set,
        // and DialogFragment sets the content only after this method returns.
        dialog.requestWindowFeature(1);
        // -1 is MATCH_PARENT for both width and height.
        dialog.getWindow().setLayout(-1, -1);
        // A ColorDrawable of 0 is fully transparent, so the window draws no background of its own
        // around the layout.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return dialog;
    }
}
