/*
 * Home screen that shows the signed-in user's name and balance and sends each list row to a
 * screen. onCreate builds eight rows and registers this activity as the adapter's listener, so
 * taps arrive at onItemSelected with the row's position. onResume rereads the stored profile each
 * time the screen comes back to the front.
 */
package com.zenvilio.brand.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.zenvilio.brand.R;
import com.zenvilio.brand.datacard.AboutDialog;
import com.zenvilio.brand.support.SHA256;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen: the stored user's name and balance above a list of rows, each opening one screen.
 */
public class SecondActivity_new extends AppCompatActivity implements AgentsActivity {
    RecyclerView drawerList;
    DrawerAdapter adapter;
    TextView nameText;
    TextView balanceText;
    /**
     * Points at the same preferences file that MoreTransaction_Activity reads the profile from.
     */
    SharedPreferences preferences;
    String prefsName = "com.android.google.general.config";
    String primaryConfigKey = "config_part_primary";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        // Starts Crashlytics, with its native crash reporting, when the home screen is created.
        io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics(), new com.crashlytics.android.ndk.CrashlyticsNdk());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        nameText = (TextView) findViewById(R.id.home_name);
        balanceText = (TextView) findViewById(R.id.home_balance);
        // Row positions match the switch in onItemSelected.
        List<DrawerItem> items = new ArrayList<DrawerItem>();
        items.add(new DrawerItem("Mobile", null));
        items.add(new DrawerItem("Postpaid", null));
        items.add(new DrawerItem("DTH", null));
        items.add(new DrawerItem("Data Card", null));
        items.add(new DrawerItem("Wallet", null));
        items.add(new DrawerItem("Transactions", null));
        items.add(new DrawerItem("Agents", null));
        items.add(new DrawerItem("About", null));
        adapter = new DrawerAdapter(items);
        // The adapter reports row taps through this field, so onItemSelected receives them.
        adapter.itemClickListener = this;
        drawerList = (RecyclerView) findViewById(R.id.drawer_list);
        drawerList.setAdapter(adapter);
    }

    // The header is read again on each return, so a balance changed elsewhere shows here.
    @Override
    protected void onResume() {
        super.onResume();
        preferences = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        try {
            // An absent profile falls back to "{}", whose missing "name" throws, so both texts
            // keep what the layout sets. The balance shows as the stored string, for example
            // "Balance: 250.00".
            JSONObject j = new JSONObject(SHA256.encryptOrDecrypt(preferences.getString(primaryConfigKey, SHA256.encryptedPartSix), false));
            nameText.setText(j.getString("name"));
            balanceText.setText("Balance: " + j.getString("balance"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(int position) {
        Intent intent;
        Bundle bundle;
        // Positions outside 0 to 7 start nothing.
        switch (position) {
            // Rows 0 to 3 line up with the tabs; row 2, DTH, for example, opens
            // ScrollableTabsActivity with TabIndex "2".
            case 0:
            case 1:
            case 2:
            case 3:
                // TabIndex is passed as a string, as the recharge forms' bottom bars do.
                intent = new Intent(this, ScrollableTabsActivity.class);
                bundle = new Bundle();
                bundle.putString("TabIndex", String.valueOf(position));
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case 4:
                // Wallet, Transactions and Agents open without extras, so Transaction_Activity
                // started here gets no "more" flag.
                startActivity(new Intent(this, WalletActivity.class));
                break;
            case 5:
                startActivity(new Intent(this, Transaction_Activity.class));
                break;
            case 6:
                startActivity(new Intent(this, Agents.class));
                break;
            case 7:
                // The transaction joins the back stack, so back closes the About dialog before it
                // leaves the screen; show commits the transaction itself.
                new AboutDialog().show(getSupportFragmentManager().beginTransaction().addToBackStack(null), "Fragment_Dialog_About");
                break;
        }
    }
}
