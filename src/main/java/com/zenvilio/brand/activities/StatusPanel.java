/*
 * Shows the outcome of a transfer from the string extras of the intent that opened it. onCreate
 * sets up the toolbar with an up arrow, then writes a title and four labelled lines. The up arrow
 * acts as back.
 */
package com.zenvilio.brand.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.zenvilio.brand.R;

/**
 * Result of a transfer. PayWithMobile and TransferFragment pass the reply's "msg", "name",
 * "amount", "balance" and "error" as string extras; "error" equal to "false" means success.
 */
public class StatusPanel extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();
        getSupportActionBar().setElevation(0.0F);
        // Callers must put extras on the intent, since every line below reads this bundle. A
        // missing "error" key gives null, which equalsIgnoreCase treats as unequal, so the title
        // reads Failed; "FALSE" reads Success.
        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.status_title)).setText(
                "false".equalsIgnoreCase(extras.getString("error")) ? "Success" : "Failed");
        ((TextView) findViewById(R.id.status_msg)).setText(extras.getString("msg"));
        ((TextView) findViewById(R.id.status_name)).setText("Name: " + extras.getString("name"));
        ((TextView) findViewById(R.id.status_amount)).setText("Amount: " + extras.getString("amount"));
        ((TextView) findViewById(R.id.status_balance)).setText("Balance: " + extras.getString("balance"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow returns to the screen that opened this one.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
