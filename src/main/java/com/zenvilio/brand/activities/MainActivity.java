/*
 * Runs the launch screen, which checks permissions and connectivity, then asks a server whether an
 * update is required before opening the next screen. onCreate sets up the Volley queue, the views
 * and the connectivity helper, then calls requestPermissionsAndStart. That method, or
 * onRequestPermissionsResult once missing permissions are granted, waits two seconds off the UI
 * thread and then calls checkConnectionAndFetch on it. When online, that method posts the update
 * request; the response is saved to preferences and decides between an ongoing update notification
 * with a blocking dialog or Update screen, and openNextScreen. The retry button and the snackbar
 * actions re-enter the permission step, so the whole chain can run several times for one activity
 * instance.
 */
package com.zenvilio.brand.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zenvilio.brand.R;
import com.zenvilio.brand.support.Noti;
import com.zenvilio.brand.support.SHA256;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the launcher screen; every navigation away from it uses startActivity or
 * startActivityForResult and never finishes it, except through the update dialog's buttons.
 */
public class MainActivity extends Activity implements Serializable {

    ProgressBar progressBar;
    Button retryButton;
    /**
     * Assigned in onCreate before the first check runs; checkConnectionAndFetch reads both its
     * connectivityManager and its isConnected() result.
     */
    com.novoda.merlin.MerlinsBeard connectivity;
    TextView welcomeText;

    ArrayList<String> spareList1;
    ArrayList<String> spareList2;
    ArrayList<String> spareList3;
    ArrayList<String> spareList4;
    ArrayList<String> spareList5;
    ArrayList<String> spareList6;
    ArrayList<String> spareList7;
    ArrayList<String> spareList8;
    ArrayList<String> spareList9;
    ArrayList<String> spareList10;
    ArrayList<String> spareList11;
    ArrayList<String> spareList12;

    /**
     * Parallel lists in which paramKeys entry i pairs with paramValues entry i; fetchUpdate
     * rebuilds both before each request and mapFormKeyValues joins them.
     */
    ArrayList<String> paramKeys;
    ArrayList<String> paramValues;

    /**
     * Shared by isProfileStored and the response handler, which each point it at the preferences
     * file they need, so the file it refers to depends on which of them ran last.
     */
    SharedPreferences prefs;
    android.content.SharedPreferences.Editor prefsEditor;
    String prefsName = "com.android.google.general.config";
    String primaryConfigKey = "config_part_primary";
    String deepLinkStateKey = "config_deep_link_state";
    String deepTransferStateKey = "config_deep_transfer_state";
    String deepVcStateKey = "config_deep_vc_state";


    RequestQueue requestQueue;

    /**
     * Set when any permission in a result batch is denied and cleared only by the snackbar's Retry
     * action, so a retry through retryButton keeps it set even if every permission is then
     * granted.
     */
    boolean permissionDenied = false;
    /**
     * Returns true only when the stored primary config value, after SHA256.encryptOrDecrypt with
     * false, is non-empty and parses as a JSON object holding both "id" and "balance". For
     * example, decoded text {"id":7,"balance":0} gives true, {"id":7} gives false, and text that
     * is not JSON is caught and gives false. It also leaves the shared prefs field pointing at the
     * config file.
     */
    private Boolean isProfileStored(Application application) {
        prefs = application.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Boolean state = false;
        if (prefs.contains(primaryConfigKey)) {
            String accountData = prefs.getString(primaryConfigKey, SHA256.encryptedPartSix);

            accountData = SHA256.encryptOrDecrypt(accountData,false);
            if (accountData != null && !accountData.equalsIgnoreCase("")) {
                try {
                    // Reads and decodes the same key a second time, so the text that is parsed is
                    // the text checked just above.
                    accountData = prefs.getString(primaryConfigKey, SHA256.encryptedPartSix);
                    accountData = SHA256.encryptOrDecrypt(accountData,false);

                    JSONObject accountObject = new JSONObject(accountData);
                    state = accountObject.has("id");
                    if (state) {
                        state = accountObject.has("id") && accountObject.has("balance");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    state = false;
                }
            } else {
                state = false;
            }
        } else {
            state = false;
        }
        return state;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy before the activity uses it, so Calligraphy's
        // font handling applies to views this activity inflates.
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Serves as the entry point from onCreate, the retry button and the snackbar Retry action. On
     * API 23 and up it collects the four network permissions not yet granted and requests only
     * those; onRequestPermissionsResult then continues the flow. When none are missing, and on
     * older APIs where permissions are granted at install, it goes straight to the delayed
     * connectivity check.
     */
    public final void requestPermissionsAndStart(){
        ArrayList<String> listPermissionsNeeded = new ArrayList<>();
        String[] requestPermission = new String[]{
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Must equal the code checked in onRequestPermissionsResult, otherwise the result is
            // ignored and nothing continues the flow.
            int PERMISSION_ALL = 33;
            for(String perm:requestPermission){
                if (checkSelfPermission(perm) == PackageManager.PERMISSION_DENIED) {
                    listPermissionsNeeded.add(perm);
                }
            }
            // The array is sized from the list, so on a device with all four granted it is empty
            // and the else branch runs instead.
            String[] permissions = listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]);
            if (listPermissionsNeeded.size() > 0) {
                requestPermissions(permissions, PERMISSION_ALL);
            }else {
                // The two-second pause runs on a worker thread so the UI stays responsive, and the
                // check is posted back because it changes views.
                new Thread() {
                    @Override
                    public void run() {
                        // An interrupted sleep is only logged; the connectivity check still runs
                        // right after.
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            public void run() {
                                checkConnectionAndFetch();
                            }
                        });
                    }
                }.start();
            }
        }else{
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            checkConnectionAndFetch();
                        }
                    });
                }
            }.start();
        }
    }
    /**
     * Chooses between the offline state and fetchUpdate, and is always reached on the UI thread
     * through runOnUiThread. The network type checks, connectivity.isConnected() and b.a.a.a_2.a()
     * all feed the decision, and both offline paths show the same retry button, text and snackbar.
     */
    public final void checkConnectionAndFetch(){
        boolean isWifiConn = false;
        boolean isMobileConn = false;
        // getNetworkInfo(int) returns null for a network type the device lacks, such as mobile on
        // a Wi-Fi-only tablet; that null counts as not connected.
        @SuppressWarnings("deprecation")
        NetworkInfo networkInfo = connectivity.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null && networkInfo.isConnected()) {
            isWifiConn = true;
        }
        networkInfo = connectivity.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null && networkInfo.isConnected()) {
            isMobileConn = true;
        }
        // The offline state is shown only when neither Wi-Fi nor mobile is connected and
        // connectivity.isConnected() returns false; otherwise the flow moves on to the next check.
        if (!isWifiConn) {
            // Wi-Fi is not connected
            if (!isMobileConn) {
                // Mobile data is not connected
                if (!connectivity.isConnected()) {
                    // The caller is already on the UI thread, so runOnUiThread runs this block at
                    // once, before the snackbar below is built.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            retryButton.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            welcomeText.setText("No Network Connectivity");
                        }
                    });
                    // The snackbar anchors on the R.id.snackbar view and, being indefinite, stays
                    // until it is dismissed or replaced by a later one.
                    View contextView = findViewById(R.id.snackbar);
                    Snackbar.make(contextView, "No Network Connectivity", Snackbar.LENGTH_INDEFINITE)
                            .setAction("TURN-ON", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent();
                                    // Opens the system data-usage settings screen by explicit
                                    // component instead of going through a settings action.
                                    intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                                    startActivity(intent);
                                }
                            })
                            .show();
                    // Returning here keeps the update request from being sent while offline; the
                    // user must press retry to run the chain again.
                    return;
                }
            }
        }
        // When b.a.a.a_2.a() returns false, the spinner replaces the retry button and the update
        // request is queued. When it returns true, the same offline screen as above is shown even
        // if a network is connected.
        if (!b.a.a.a_2.a()) {
            retryButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            fetchUpdate();
        }else {
            runOnUiThread(new Runnable() {
                public void run() {
                    retryButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    welcomeText.setText("No Network Connectivity");
                }
            });
            View contextView = findViewById(R.id.snackbar);
            Snackbar.make(contextView, "No Network Connectivity", Snackbar.LENGTH_INDEFINITE)
                    .setAction("TURN-ON", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                            startActivity(intent);
                        }
                    })
                    .show();
        }
    }

    /**
     * Builds the form body by index; a repeated key keeps its last value, and paramValues must be
     * at least as long as paramKeys. With the single pair that fetchUpdate sets, the result is
     * {"iex": SHA256.codeFive}.
     */
    Map<String, String> mapFormKeyValues() {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < paramKeys.size(); i++) {
            params.put(paramKeys.get(i), paramValues.get(i));
        }
        return params;
    }

    /**
     * Queues one form POST whose address is SHA256.hexToUtf8 applied to the root and update string
     * resources joined in that order. Volley calls back on the main thread, so both listeners may
     * touch views directly.
     */
    public void fetchUpdate() {
        final String tag = "UPDATE";
        // Fresh lists on each call keep repeated retries from piling up duplicate form fields.
        paramKeys = new ArrayList<>();
        paramValues = new ArrayList<>();
        paramKeys.add("iex");
        paramValues.add(SHA256.codeFive);
        new SHA256();
        StringRequest submitTransactionRequest = new StringRequest(Request.Method.POST, SHA256.hexToUtf8(getString(R.string.root)+getString(R.string.update)),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The raw response body is kept under key "UPDATE" in a preferences file
                        // also named "UPDATE", replacing any earlier one.
                        prefs = getApplicationContext().getSharedPreferences(tag, Context.MODE_PRIVATE);
                        prefsEditor = prefs.edit();
                        prefsEditor.putString(tag, response);
                        prefsEditor.apply();

                        String state;

                        // Switches the shared prefs field to the config file that isProfileStored
                        // later reads.
                        prefs = getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                        prefsEditor = prefs.edit();

                        try {
                                // Each field is parsed from a new JSONObject. If any of the three
                                // is missing, the JSONException skips the remaining puts and the
                                // commit, so none of the three edits is saved.
                                state = new JSONObject(response).getString("signup");
                                prefsEditor.putString(deepLinkStateKey, SHA256.encryptOrDecrypt(state,true));
                                state = new JSONObject(response).getString("wallet_transfer");
                                prefsEditor.putString(deepTransferStateKey, SHA256.encryptOrDecrypt(state,true));
                                state = new JSONObject(response).getString("voucher");
                                prefsEditor.putString(deepVcStateKey, SHA256.encryptOrDecrypt(state,true));
                                // commit writes synchronously, so the values are on disk before
                                // the navigation decision below.
                                prefsEditor.commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // tag is the final literal "UPDATE", so this block runs on every
                        // successful response.
                        if (tag.equalsIgnoreCase("UPDATE")) {
                            String message = getString(R.string.welcome_msg);
                            PackageManager manager = MainActivity.this.getPackageManager();
                            PackageInfo info = null;
                            try {
                                info = manager.getPackageInfo(
                                        MainActivity.this.getPackageName(), 0);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            // The installed package's versionCode is what the server's
                            // version_code is compared against.
                            int versionName = info.versionCode;
                            try {
                                JSONObject myResponse = new JSONObject(response);
                                // "update" must equal "true" exactly, case included, and
                                // version_code is a numeric string parsed to int. For example,
                                // with update "true", version_code "12" and installed versionCode
                                // 10, 12 > 10 takes the notification path, while version_code "10"
                                // goes to openNextScreen.
                                if (myResponse.getString("update").equals("true") && (Integer.parseInt(myResponse.getString("version_code")) > versionName)) {

                                    Intent intent = new Intent(MainActivity.this, Noti.class);
                                    intent.putExtra("UPDATE", "TRUE");
                                    PendingIntent pendingIntent = PendingIntent.getActivity(MainActivity.this, 0, intent, 0);
                                    NotificationCompat.Builder b = new android.support.v7.app.NotificationCompat.Builder(MainActivity.this)
                                            .setTicker(message)
                                            .setContentTitle(message)
                                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                                            .setContentText(MainActivity.this.getString(R.string.update_msg));
                                    // These fields are set directly on the builder instead of
                                    // through setter methods.
                                    b.mLargeIcon = BitmapFactory.decodeResource(MainActivity.this.getResources(), R.drawable.icon);
                                    b.mNotification.icon = R.drawable.icon;
                                    b.mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
                                    b.mActions.add(new NotificationCompat.Action("Download Now!", pendingIntent));
                                    // Will display the notification in the notification bar
                                    Notification notification = b.build();
                                    // Assigning rather than OR-ing leaves the ongoing flag as the
                                    // only flag, so the user cannot swipe the notification away.
                                    // Posting with the fixed id replaces an earlier one from a
                                    // previous check instead of stacking.
                                    notification.flags = Notification.FLAG_ONGOING_EVENT;
                                    ((NotificationManager) MainActivity.this.getSystemService(Context.NOTIFICATION_SERVICE)).notify(6268, notification);

                                    // When allow_old is anything other than "false", the
                                    // notification is posted and the launch goes on.
                                    if (myResponse.getString("allow_old").equalsIgnoreCase("false")) {
                                        // When allow_old is "false", a response with "alert" shows
                                        // a blocking dialog built from its "title" and "error"
                                        // fields; otherwise the Update screen opens for a result.
                                        if (myResponse.has("alert")) {
                                            {
                                                String title = myResponse.getString("title");
                                                String error = myResponse.getString("error");
                                                final Activity activity = MainActivity.this;
                                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                builder.setTitle(title);
                                                builder.setMessage(error);
                                                // Together with setCanceledOnTouchOutside below,
                                                // this means only the two buttons can close the
                                                // dialog.
                                                builder.setCancelable(false);
                                                builder.setPositiveButton(
                                                        "Update",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                activity.startActivity(new Intent(activity, Noti.class));
                                                                activity.finish();
                                                            }
                                                        });
                                                builder.setNegativeButton(
                                                        "Cancel",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                // Cancel sends the task to the background and then
                                                                // ends this app's process.
                                                                activity.moveTaskToBack(true);
                                                                android.os.Process.killProcess(android.os.Process.myPid());
                                                                activity.finish();
                                                            }
                                                        });
                                                AlertDialog alert11 = builder.create();
                                                alert11.setCanceledOnTouchOutside(false);
                                                alert11.show();
                                            }
                                        } else {
                                            // Request code 11 ties this launch to
                                            // onActivityResult, which only moves on if Update
                                            // returns RESULT_OK.
                                            MainActivity.this.startActivityForResult(new Intent(MainActivity.this, Update.class), 11);
                                        }
                                    } else {
                                        openNextScreen();
                                    }
                                } else {
                                    openNextScreen();
                                }
                            } catch (JSONException e) {
                                // A parse failure here opens no screen and leaves the spinner
                                // showing.
                                e.printStackTrace();

                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error_detail) {
                // tag is always "UPDATE" here, so this condition is false: the error is recorded
                // and the retry button shows in place of the spinner.
                if (!tag.equalsIgnoreCase("UPDATE")) {
                    checkConnectionAndFetch();
                }
                // The failure is logged to Crashlytics, and swapping in the retry button lets the
                // user start again from the permission step.
                com.crashlytics.android.Crashlytics.getInstance().core.logException(error_detail);
                retryButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                return mapFormKeyValues();
            }
        };

        // Caching is off so each check reaches the server instead of reusing an earlier answer.
        submitTransactionRequest.setShouldCache(false);
        submitTransactionRequest.setTag("UPDATE");
        // The timeout starts at 50000 ms with one retry; with the default backoff multiplier of 1,
        // the retry's timeout is 50000 + 50000 × 1 = 100000 ms.
        submitTransactionRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(submitTransactionRequest);
    }

    /**
     * Picks SecondActivity_new when isProfileStored finds account data, otherwise LoginActivity.
     * This activity stays on the back stack, so Back returns to it.
     */
    public final void openNextScreen() {
        welcomeText.setText(getString(R.string.welcome_msg));
        if (isProfileStored(getApplication())) {
            Intent mIntent = new Intent(getApplicationContext(),SecondActivity_new.class);
            startActivity(mIntent);
        } else {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        }
    }

    /**
     * Only request code 11 with RESULT_OK continues to openNextScreen; any other result leaves
     * this screen as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                openNextScreen();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is set up first because every later step may log to it.
        io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics(), new com.crashlytics.android.ndk.CrashlyticsNdk());
        setContentView(R.layout.activity_main);
        // Must be set before any fetch, because fetchUpdate queues onto it.
        requestQueue = Volley.newRequestQueue(this);
        welcomeText = (TextView) findViewById(R.id.welcome_msg);
        spareList1 = new ArrayList<>();
        spareList5 = new ArrayList<>();
        spareList2 = new ArrayList<>();
        spareList6 = new ArrayList<>();
        spareList3 = new ArrayList<>();
        spareList7 = new ArrayList<>();
        spareList4 = new ArrayList<>();
        spareList8 = new ArrayList<>();
        spareList9 = new ArrayList<>();
        spareList10 = new ArrayList<>();
        spareList11 = new ArrayList<>();
        spareList12 = new ArrayList<>();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        retryButton = (Button) findViewById(R.id.main_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissionsAndStart();
            }
        });

        // Must be assigned before requestPermissionsAndStart, whose delayed check reads it.
        connectivity = com.novoda.merlin.MerlinsBeard.from(getApplicationContext());

        // Starts the chain; if permissions are missing, the flow pauses here until the system
        // dialog returns.
        requestPermissionsAndStart();
    }

    /**
     * Handles only code 33. Each denied entry is logged to Crashlytics as a JSONException carrying
     * the permission name and result. For example, INTERNET granted and CHANGE_WIFI_STATE denied
     * sets the flag and shows the Retry snackbar. An empty result, as when the request is
     * interrupted, does nothing further.
     */
    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int PERMISSION_ALL = 33;
        if(requestCode == PERMISSION_ALL){
            if(permissions.length > 0){
                for (int i = 0; i < permissions.length; i++){
                    // grantResults is read at the same index as permissions, relying on the two
                    // arrays having equal length.
                    if(grantResults[i] == PackageManager.PERMISSION_DENIED){
                        permissionDenied = true;
                        com.crashlytics.android.Crashlytics.getInstance().core.logException(new JSONException(permissions[i]+"\n"+grantResults[i]));
                    }
                }
                if(permissionDenied){
                    View contextView = findViewById(R.id.snackbar);
                    Snackbar.make(contextView, "Please grant Permission\nOther wise app wont work", Snackbar.LENGTH_INDEFINITE)
                            .setAction("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    permissionDenied = false;
                                    requestPermissionsAndStart();
                                }
                            })
                            .show();
                } else {
                    // This is the same two-second delayed check used in
                    // requestPermissionsAndStart, reached once every requested permission is
                    // granted.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
                                e.printStackTrace();
                            }
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    checkConnectionAndFetch();
                                }
                            });
                        }
                    }.start();
                }


            }
        }
    }
}
