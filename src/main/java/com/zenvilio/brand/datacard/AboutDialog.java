/*
 * Shows an about screen as a full-screen, untitled dialog with a transparent window, listing a
 * website link, a WhatsApp number and a support email address, plus an OK button that dismisses
 * it. onCreateDialog prepares the window first; onCreateView then inflates the layout into it,
 * applies the app typeface to the whole tree and wires each contact line: the website through a
 * link span, the other two through click listeners that start intents.
 */
package com.zenvilio.brand.datacard;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvilio.brand.R;
import com.zenvilio.brand.support.TypefaceApplier;

public final class AboutDialog extends android.support.v4.app.DialogFragment {

    View rootView;
    TextView urlText;
    TextView contactText;
    TextView whatsappText;


    /**
     * The framework re-creates fragments through this no-argument constructor, so no setup may
     * depend on constructor parameters.
     */
    public AboutDialog() {

        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dialog_about, container);
        // getDialog() is only non-null when the fragment is shown as a dialog, so this line relies
        // on onCreateDialog having already run.
        getDialog().setCanceledOnTouchOutside(true);
        new TypefaceApplier(rootView.getContext().getAssets()).applyTypefaceToTree(rootView);
        urlText = (TextView) rootView.findViewById(R.id.about_url);
        contactText = (TextView) rootView.findViewById(R.id.about_contact);
        whatsappText = (TextView) rootView.findViewById(R.id.about_contact_whatsapp);
        urlText.setText(Html.fromHtml("<a href=\"http://rechargeportal.example\">http://rechargeportal.example</a>"));
        // Without LinkMovementMethod the span from Html.fromHtml would look like a link, but taps
        // would not open it.
        urlText.setMovementMethod(LinkMovementMethod.getInstance());
        // This text is only underlined and has no link span, so taps go to the click listener
        // below.
        whatsappText.setText(Html.fromHtml("<u>0000000000</u>"));
        whatsappText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Uri uri = Uri.parse("smsto:00000000");
                Intent whatsappIntent = new Intent(Intent.ACTION_SENDTO, uri);
                // Limiting the intent to one package skips the app chooser, so only that app can
                // resolve the smsto: URI.
                whatsappIntent.setPackage("com.whatsapp");
                startActivity(whatsappIntent);
            }
        });

        contactText.setText(Html.fromHtml("<a href=\"mailto:support@rechargeportal.example\">support@rechargeportal.example</a>"));
        contactText.setTextColor(Color.WHITE);
        contactText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String[] addresses = {"support@rechargeportal.example"};

                // setType below clears the mailto: data given here, so the intent is matched by
                // MIME type and the address reaches the mail app only through EXTRA_EMAIL.
                Intent intent = new Intent(Intent.ACTION_SEND,
                        Uri.parse("mailto:"));
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, addresses);
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");

                try {
                    // The chooser lists the apps that accept message/rfc822 and appears even when
                    // only one of them could handle the intent.
                    startActivity(Intent.createChooser(intent, "Choose an email client from..."));
                } catch (ActivityNotFoundException ex) {
                    // no e-mail client installed; nothing to do
                }
            }
        });
        rootView.findViewById(R.id.about_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstancesState) {
        Dialog dialog = super.onCreateDialog(savedInstancesState);
        // requestWindowFeature must run before the dialog's content is set, and that happens only
        // after this method returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT on both axes plus a transparent background lets the inflated layout fill
        // the screen with no default dialog frame drawn behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

}
