/*
 * Hands the user to the app store's listing of this app and closes itself at once.
 */
package com.zenvilio.brand.support;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/** Opens this package's store page and finishes. */
public class Noti extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        // Finishing leaves no screen of its own behind.
        finish();
    }
}
