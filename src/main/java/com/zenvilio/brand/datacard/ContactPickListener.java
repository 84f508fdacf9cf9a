/*
 * Opens the system contact picker, filtered to phone numbers, when clicked. It starts the picker
 * from the owning MobileFragment with request code 0, so the picked contact comes back to that
 * fragment's onActivityResult.
 */
package com.zenvilio.brand.datacard;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

final class ContactPickListener implements View.OnClickListener {
    private final MobileFragment fragment;

    ContactPickListener(final MobileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        final Uri uri = ContactsContract.Contacts.CONTENT_URI;
        final Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, uri);
        contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        fragment.startActivityForResult(contactPickerIntent, 0);
    }
}
