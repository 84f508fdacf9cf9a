/*
 * Shows a user's wallet transactions as an expandable list and loads them from a server one page
 * at a time. fetchTransactions sends a GET for a page, stores the raw JSON under the key "TRANS"
 * in the "TRANS" preferences, then calls showTransactions. That method parses the cached page,
 * appends each row to the parallel lists held in fields and builds a fresh TransactionAdapter over
 * them. onCreate reads the user id from stored encrypted user data, wires the views and fetches
 * page 1, or, given a "more" extra, only shows the cached page. Scrolling to the last row requests
 * the next page until current_page equals last_page, and the loading flag keeps those requests
 * from overlapping.
 */
package com.zenvilio.brand.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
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
import com.zenvilio.brand.support.SHA256;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Transaction_Activity extends AppCompatActivity {

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Page number to request next. onScroll raises it by one before each scroll fetch, so pages
     * are asked for in order 1, 2, 3 and on.
     */
    int page = 1;//page
    /**
     * Overwritten from last_page and current_page of each parsed page, and onScroll stops paging
     * once they are equal. The starting values differ, so paging is not blocked before the first
     * page is parsed.
     */
    int lastPage = 2;//last page
    int currentPage = 1;//current page
    /**
     * True while a page request is in flight. It starts true, so scrolling cannot fetch before the
     * first response. Only a successful response sets it false, so after a failed fetch paging
     * waits until the retry button succeeds.
     */
    boolean loading = true;
    TransactionAdapter adapter;
    ProgressBar progressBar;
    ExpandableListView listView;

    /**
     * Parallel lists: index i of each describes the i-th transaction parsed so far, across every
     * page loaded. showTransactions appends to them, and the adapter is built over them directly.
     */
    List<String>
            numbers//Transaction Response
            , createdDates
            , updatedDates
            , previousBalances
            , placeholders
            , afterBalances
            , transactionIds
            , amounts
            , statuses
            , titles;
    /**
     * Drawable resource id per row, 0 where no icon applies.
     */
    List<Integer> icons;
    /**
     * Keyed by transaction id; every entry points at the same shared numbers list object, not at a
     * single number.
     */
    HashMap<String, List<String>> details;
    /**
     * Last visible row position when the latest scroll fetch started. It stops a second fetch at
     * the same position, and it is restored as the selected group when a new adapter is set.
     */
    int lastPosition;//scroll position

    String
            balanceKey = "WALLET_BALANCE",
            prefsName = "com.android.google.general.config",
            dataKey = "config_part_primary",
            userId;

    TextView errorText;
    Button retryButton;
    FloatingActionButton fabButton;

    /**
     * Turns a title into a drawable name. The title is lower-cased and trimmed, spaces become
     * underscores and each + becomes "plus". Then every "_topup" is removed, and, if the name ends
     * in "_special", every "_special" too. For example "Mobile Topup" becomes "mobile_topup" and
     * then "mobile"; "A+ Special" becomes "a+_special", "aplus_special" and then "aplus".
     * getIdentifier returns 0 when no drawable has that name, the same id used for rows with no
     * icon.
     */
    private int getIconResId(String drawableName) {
        drawableName = drawableName.toLowerCase().trim();
        if (drawableName.contains(" ")) {
            drawableName = drawableName.replace(" ", "_");
        }
        if (drawableName.contains("+")) {
            drawableName = drawableName.replace("+", "plus");
        }
        if (drawableName.contains("_topup")) {
            drawableName = drawableName.replace("_topup", "");
        }
        if (drawableName.endsWith("_special")) {
            drawableName = drawableName.replace("_special", "");
        }
        return getResources().getIdentifier(drawableName, "drawable", getPackageName());
    }

    /**
     * Sends a GET, so getParams() returns null and the null keys and values are never read. On
     * success the response replaces the cached "TRANS" page and is parsed at once. caller is only
     * logged.
     */
    public final void fetchTransactions(String address, final boolean hitback, final String caller) {
        Log.w("CAller", caller);

        // Hidden again by either callback.
        progressBar.setVisibility(View.VISIBLE);

        final int method_code = Request.Method.GET;
        final ArrayList<String> keys = null, values = null;

        StringRequest x = new StringRequest(method_code,
                address,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.w("Response", response);

                        // Overwritten on each success, so "TRANS" holds only the latest page;
                        // earlier pages survive only in the parsed lists.
                        prefs = getSharedPreferences("TRANS", 0);
                        prefsEditor = prefs.edit();

                        prefsEditor.putString("TRANS", response);
                        prefsEditor.apply();
                        progressBar.setVisibility(View.GONE);
                        retryButton.setVisibility(View.INVISIBLE);
                        // hitback is true only from the retry button. It makes showTransactions
                        // clear the old adapter's lists before building a new adapter.
                        if (hitback) {
                            showTransactions(true);
                        } else {
                            showTransactions(false);
                        }

                        // Cleared only after parsing, so the scroll listener asks for the next
                        // page only once this page's rows are in the list.
                        loading = false;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure nothing is cached and loading is left as it was. The error
                        // text and the retry button let the user refetch page 1.
                        com.crashlytics.android.Crashlytics.getInstance().core.logException(error);
                        progressBar.setVisibility(View.GONE);
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText("Network Error!\nClick to Refresh");
                        retryButton.setVisibility(View.VISIBLE);

                    }
                }

        ) {

            @Override
            protected Map<String, String> getParams() {
                if (method_code == Request.Method.POST) {
                    Map<String, String> param = new HashMap<>();
                    for (int i = 0; i < values.size(); i++) {
                        param.put(keys.get(i).toString(), values.get(i).toString());
                    }
                    return param;
                } else {
                    return null;
                }

            }

        };
        x.setShouldCache(false);
        // 50000 ms timeout with one retry. A new queue is made for each call and its cache is
        // cleared; with caching off, each call goes to the network.
        x.setRetryPolicy(new DefaultRetryPolicy(50000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue r = Volley.newRequestQueue(Transaction_Activity.this);
        r.getCache().clear();
        r.add(x);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to this activity's
        // views.
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Parses the cached "TRANS" page and appends its rows, so calling it twice for the same cached
     * page appends the rows twice. If nothing is cached or parsing fails, the lists keep what they
     * had, and a new adapter is still built over them.
     */
    public final void showTransactions(boolean hitback) {

        prefs = getSharedPreferences("TRANS", 0);

        if (prefs.contains("TRANS")) {
            //SharedPreferences has certain key
            try {
                JSONObject response = new JSONObject(prefs.getString("TRANS", null));
                // total is compared as text, and getString turns a numeric 0 into "0" as well. A
                // zero total adds no rows and shows "No Transaction" in the nodata view.
                if (!response.getString("total").equals("0")) {
                    JSONArray data = response.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        // Read inside the loop, so lastPage and currentPage change only when data
                        // has at least one row.
                        lastPage = response.getInt("last_page");
                        currentPage = response.getInt("current_page");
                        transactionIds.add(data.getJSONObject(i).getString("transaction_id"));
                        amounts.add(data.getJSONObject(i).getString("amount"));
                        statuses.add(data.getJSONObject(i).getString("status"));
                        String s = data.getJSONObject(i).getString("status");
                        String d = data.getJSONObject(i).getString("description");
                        // Descriptions starting with "Fund" are wallet transfers with no phone
                        // number. A row of zeros keeps the numbers list in step. "Fund Returned"
                        // and "Fund Return From" both get the title "Fund Returned"; any other
                        // fund description gets an empty title and no icon.
                        if (d.startsWith("Fund")) {
                            if (d.contains("Fund Received From")) {
                                titles.add("Fund Received");
                                icons.add(getIconResId("fund_received"));
                            } else if (d.contains("Fund Transfered To")) {
                                titles.add("Fund Transferred");
                                icons.add(getIconResId("fund_transfer"));
                            } else if (d.startsWith("Fund Returned")) {
                                titles.add("Fund Returned");
                                icons.add(getIconResId("fund_return"));
                            } else if (d.startsWith("Fund Return From")) {
                                titles.add("Fund Returned");
                                icons.add(getIconResId("fund_return"));
                            } else {
                                titles.add("");
                                icons.add(0);
                            }
                            numbers.add("0000000000");
                        } else if (s.equalsIgnoreCase("REFUNDED")) {
                            numbers.add("         ");
                            titles.add("");
                            icons.add(getIconResId("recharge_refund"));
                        } else {
                            // The number is the text before the first character with code 40,
                            // minus the one character just before it. If that character sits at
                            // index 12, the number is d.substring(0, 11). The title runs from just
                            // after that character up to the first character with code 45. Any
                            // other description gets a blank number, as a refund does, and no title or icon.
                            String number = d.substring(0, Math.max(d.indexOf(40) - 1, 0));
                            if (d.indexOf(40) > 0 && d.indexOf(45) > d.indexOf(40) && TextUtils.isDigitsOnly(number)) {
                                numbers.add(number);
                                String title = d.substring(d.indexOf(40) + 1, d.indexOf(45));
                                titles.add(title);
                                // getIconResId trims and normalises the title, so spaces around it
                                // do not change the icon lookup.
                                icons.add(getIconResId(title));
                            } else {
                                numbers.add("         ");
                                titles.add("");
                                icons.add(0);
                            }
                        }

                        createdDates.add(data.getJSONObject(i).getString("created_at"));
                        updatedDates.add(data.getJSONObject(i).getString("updated_at"));

                        previousBalances.add(data.getJSONObject(i).getString("previous_balance"));
                        afterBalances.add(data.getJSONObject(i).getString("after_balance"));

                        details.put(transactionIds.get(transactionIds.size() - 1), numbers);
                    }
                    findViewById(R.id.nodata).setVisibility(View.GONE);

                } else {
                    findViewById(R.id.nodata).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.nodata)).setText("No Transaction");
                }


            } catch (JSONException ex) {
                // A malformed page is logged and skipped; rows appended before the exception stay
                // in the lists.
                com.crashlytics.android.Crashlytics.getInstance().core.logException(ex);
                ex.printStackTrace();

            }

        }
        //SetAdapter
        if (adapter != null && hitback) {
            adapter.vbtIds.clear();
            adapter.amounts.clear();
            adapter.statuses.clear();
            adapter.dates.clear();
            adapter.groupedItems.clear();
            adapter.mobileNumbers.clear();
            adapter.remarks.clear();
            adapter.references.clear();
            adapter.balances.clear();
            adapter.childAmounts.clear();
            adapter.operatorIcons.clear();
            adapter.notifyDataSetChanged();
        }
        // Built over the same field lists, so it shows every row parsed since the activity
        // started.
        adapter = new TransactionAdapter(Transaction_Activity.this, transactionIds, amounts, statuses, titles, details, numbers, createdDates, updatedDates, afterBalances, previousBalances, icons);
        listView.setAdapter(adapter);
        // Reselects the group recorded by the last scroll fetch, so the list does not jump back to
        // the top when the adapter is replaced. lastPosition starts at 0.
        if (lastPosition != -1) {
            listView.setSelectedGroup(lastPosition);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction);
        // Crash reporting is started before the user data is read, so a parse failure below can be
        // logged to it.
        io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics(), new com.crashlytics.android.ndk.CrashlyticsNdk());
        prefs = getSharedPreferences(prefsName, 0);
        try {
            // Decrypts the stored user data with encryptOrDecrypt in decrypt mode, falling back to
            // SHA256.encryptedPartSix when dataKey is absent.
            JSONObject data = new JSONObject(SHA256.encryptOrDecrypt(prefs.getString(dataKey, SHA256.encryptedPartSix), false));
            userId = data.getString("id");
            new SHA256().setCrashUserInfo(data.getString("email"), data.getString("id"), data.getString("name"));
        } catch (JSONException ex) {
            com.crashlytics.android.Crashlytics.getInstance().core.logException(ex);
            ex.printStackTrace();
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar((Toolbar) toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();
        getSupportActionBar().setElevation(0.0F);
        // The error text and the no-data message share the nodata view.
        errorText = (TextView) findViewById(R.id.nodata);

        retryButton = (Button) findViewById(R.id.transaction_error);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry always requests page 1 with hitback true, whichever page failed.
                fetchTransactions(new SHA256().hexToUtf8(getString(R.string.root)) + new SHA256().hexToUtf8(getString(R.string.transaction)) + "?page=" + "1" + "&id=" + userId + "&brand=" + SHA256.codeFive, true, "retry");
                errorText.setVisibility(View.GONE);
            }
        });

        fabButton = (FloatingActionButton) findViewById(R.id.transaction_fab);
        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(getApplicationContext(), MoreTransaction_Activity.class), 8);
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.transaction_progress);
        listView = (ExpandableListView) findViewById(R.id.lvExp);

        // Created before any fetch or showTransactions call, since both append to them.
        transactionIds = new ArrayList();
        amounts = new ArrayList();
        statuses = new ArrayList();
        numbers = new ArrayList();
        titles = new ArrayList();
        createdDates = new ArrayList();
        updatedDates = new ArrayList();
        previousBalances = new ArrayList();
        afterBalances = new ArrayList();
        placeholders = new ArrayList();

        icons = new ArrayList();

        details = new HashMap();
        // With a "more" extra the cached page is shown without a network call. With any other
        // extras, or none, page 1 is fetched.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("more")) {
                showTransactions(false);
            } else
                fetchTransactions(new SHA256().hexToUtf8(getString(R.string.root)) + new SHA256().hexToUtf8(getString(R.string.transaction)) + "?page=" + page + "&id=" + userId + "&brand=" + SHA256.codeFive, false, "ififelse");

        } else
            fetchTransactions(new SHA256().hexToUtf8(getString(R.string.root)) + new SHA256().hexToUtf8(getString(R.string.transaction)) + "?page=" + page + "&id=" + userId + "&brand=" + SHA256.codeFive, false, "else");

        // Returning false from the group and child click listeners keeps the default expand and
        // collapse handling.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long l) {

                return false;
            }
        });
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            public void onGroupExpand(int groupPosition) {


            }
        });
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            public void onGroupCollapse(int groupPosition) {


            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                return false;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible and no request is running. The inner test
                // skips a repeat fetch at the same position and stops once current_page equals
                // last_page. For example, after page 1 with last_page 3, page goes to 2 and page 2
                // is fetched.
                if (view.getLastVisiblePosition() == totalItemCount - 1 && loading == false) {
                    if (lastPosition != view.getLastVisiblePosition() && lastPage != currentPage) {
                        lastPosition = view.getLastVisiblePosition();
                        page = page + 1;
                        fetchTransactions(new SHA256().hexToUtf8(getString(R.string.root) + getString(R.string.transaction)) + "?page=" + page + "&id=" + userId + "&brand=" + SHA256.codeFive, false, "scroll");
                        // Volley delivers the response later on the main thread, so setting this
                        // after the call still blocks further scroll events until a response
                        // arrives.
                        loading = true;
                    }
                }

            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts like the back key; other items get the default handling.
        switch ((item.getItemId())) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

}
