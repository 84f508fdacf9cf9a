/*
 * Exercises the transaction history, its number search, the agents list and the deposit form
 * against a RechargeServer on AppTestSupport.PORT. Data is seeded by posting form-encoded requests
 * straight to the server through pay and post, before any screen is built. A profile is stored so
 * that screens send that user's id and token. Assertions read the activities' public lists
 * (numbers, titles, icons, transactionIds, emails, ids) and the texts visible in their views,
 * polling with waitFor because replies arrive on other threads. Some tests stop the server or
 * replace it with one that answers fixed bodies per path, and one feeds the history a stored reply
 * through the TRANS preference.
 */
package com.zenvilio.brand.activities;

import static com.zenvilio.brand.AppTestSupport.openStarted;
import static com.zenvilio.brand.AppTestSupport.visibleTexts;
import static com.zenvilio.brand.AppTestSupport.waitFor;
import static com.zenvilio.brand.AppTestSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenvilio.brand.AppTestSupport;
import com.zenvilio.brand.R;
import com.zenvilio.brand.support.SHA256;
import com.zenvilio.server.RechargeServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Transaction history and its search screen, agents and the deposit form. */
@RunWith(RobolectricTestRunner.class)
public class HistoryAndAgentsTest {

    /**
     * Tests that stop the server set this field to null so tearDown skips it. A test that restarts
     * the server assigns the new instance here so tearDown stops it.
     */
    private RechargeServer server;

    @Before
    public void setUp() throws Exception {
        server = RechargeServer.start(AppTestSupport.PORT);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** The history lists the user's moves newest first with their numbers, titles and icons; the "more"
     *  screen lists only the searched number's rows. */
    @Test
    public void historyListsMovesAndSearchesByNumber() throws Exception {
        // The seed is three moves in order: a 200 transfer out, a 49 recharge with operator JO,
        // and a 75 transfer in. Newest first, the history must therefore list received 75, the
        // recharge, then transferred 200.
        pay("ZNV001", "ZNV002", "200");
        post("r_prepaid", "iex", SHA256.codeFive, "id", "ZNV001", "tocken", server.token("ZNV001"), "service", "1",
                "operator", "JO", "parent", "", "number", "9988776655", "amount", "49");
        pay("ZNV002", "ZNV001", "75");
        // The profile is stored only after seeding, and the history screen is built after that, so
        // it loads with this user's id and token.
        AppTestSupport.storeProfile(server, "ZNV001", "asha@example.com", "Asha Verma");

        Transaction_Activity history = Robolectric.buildActivity(Transaction_Activity.class).setup().get();
        assertTrue(waitFor(() -> history.transactionIds.size() == 3, 10000));
        // Fund moves carry no phone number and show ten zeros. The recharge shows its own number
        // and the Jio title and icon.
        assertEquals(Arrays.asList("0000000000", "9988776655", "0000000000"), history.numbers);
        assertEquals(Arrays.asList("Fund Received", "Jio", "Fund Transferred"), history.titles);
        assertEquals(Arrays.asList(R.drawable.fund_received, R.drawable.jio, R.drawable.fund_transfer), history.icons);
        List<String> shown = visibleTexts(history.listView);
        // Amounts render with an Rs prefix and the two decimals the server returns, alongside each
        // row's status.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Rs 75.00", "9988776655", "Rs 49.00", "Rs 200.00", "SUCCESS")));

        history.fabButton.performClick();
        // The floating button starts the search screen, and openStarted builds it from the
        // history's started intent.
        MoreTransaction_Activity more = (MoreTransaction_Activity) openStarted(history);
        more.numberInput.setText("9988776655");
        more.searchButton.performClick();
        Activity[] found = new Activity[1];
        // The search result comes back on another thread and then starts a new history screen. The
        // one-slot array lets the lambda hand that activity out.
        assertTrue(waitFor(() -> (found[0] = openStarted(more)) != null, 10000));
        // Only the recharge row has the searched number, so both lists hold exactly one entry.
        assertEquals(Arrays.asList("9988776655"), ((Transaction_Activity) found[0]).numbers);
        assertEquals(Arrays.asList("Jio"), ((Transaction_Activity) found[0]).titles);
    }

    /** Paging: with 11 rows (10 a page), the second page is asked for once the list's last row shows. */
    @Test
    public void historyLoadsTheNextPage() throws Exception {
        // Eleven transfers of 1 give one full page of 10 rows plus one row on a second page.
        for (int i = 0; i < 11; i++) {
            pay("ZNV001", "ZNV002", "1");
        }
        AppTestSupport.storeProfile(server, "ZNV001", "asha@example.com", "Asha Verma");
        Transaction_Activity history = Robolectric.buildActivity(Transaction_Activity.class).setup().get();
        assertTrue(waitFor(() -> history.transactionIds.size() >= 10, 10000));
        // Selecting row index 9 brings the first page's last row into view, which must trigger the
        // request for page 2.
        history.listView.setSelection(9);
        assertTrue(waitFor(() -> history.transactionIds.size() == 11, 10000));
        assertEquals(2, history.page);
        // The details map must hold an entry keyed by the eleventh row's transaction id, so the
        // second page's rows are keyed by their own ids.
        assertTrue(history.details.containsKey(history.transactionIds.get(10))); // keyed by the row's own id
    }

    /** Rows of any shape stay in step: amounts with one or no decimal, a description with no "(operator-" part, a
     *  fund move of another kind; an expanded row shows its balances whole. */
    @Test
    public void historyShowsRowsOfAnyShape() throws Exception {
        // T1 is neither a fund move nor has a "(operator-" part, T2 is a fund move of another
        // kind, and T3 is a normal recharge. Amounts carry one decimal, no decimals or two.
        JSONArray data = new JSONArray().put(row("T1", "250", "Recharge request", "1000.5", "750.5"))
                .put(row("T2", "99.5", "Fund Adjusted By Admin", "750.5", "850"))
                .put(row("T3", "49.00", "9988776655 (Jio-Recharge)", "850", "801.00"));
        // The whole reply is stored under TRANS and the screen is started with more=true. The rows
        // are asserted without waiting, so they come from this stored reply.
        RuntimeEnvironment.getApplication().getSharedPreferences("TRANS", 0).edit().putString("TRANS", new JSONObject()
                .put("total", 3).put("current_page", 1).put("last_page", 1).put("data", data).toString()).commit();
        Intent cached = new Intent(RuntimeEnvironment.getApplication(), Transaction_Activity.class).putExtra("more", true);
        Transaction_Activity history = Robolectric.buildActivity(Transaction_Activity.class, cached).setup().get();
        // T1 gets nine spaces as its number, an empty title and icon 0. T2 gets ten zeros with no
        // title or icon. T3's number and Jio title are parsed from its description. All three
        // lists keep three entries in the same order.
        assertEquals(Arrays.asList("         ", "0000000000", "9988776655"), history.numbers);
        assertEquals(Arrays.asList("", "", "Jio"), history.titles);
        assertEquals(Arrays.asList(0, 0, R.drawable.jio), history.icons);
        // Amounts are shown as received, with no padding to two decimals.
        assertTrue(visibleTexts(history.listView).containsAll(Arrays.asList("Rs 250", "Rs 99.5", "Rs 49.00")));
        history.listView.expandGroup(1);
        // A condition that never holds makes this a 100 ms pause, letting the expanded child row
        // lay out.
        waitFor(() -> false, 100);
        // The expanded T2 row shows its previous and after balances unrounded. The previous
        // balance keeps its trailing spaces.
        assertTrue(visibleTexts(history.listView).containsAll(Arrays.asList("750.5             ", "850")));
    }

    /**
     * Every field is a string, as the history reads them.
     */
    private static JSONObject row(String id, String amount, String description, String before, String after) throws Exception {
        return new JSONObject().put("transaction_id", id).put("amount", amount).put("status", "SUCCESS")
                .put("description", description).put("created_at", "2026-12-01").put("updated_at", "2026-12-01")
                .put("previous_balance", before).put("after_balance", after);
    }

    /** The agents list, deposit on a row opens the form for that agent with its letter, the transfer moves both
     *  balances, and a second deposit from the same form does too. */
    @Test
    public void agentDepositMovesBothBalances() throws Exception {
        AppTestSupport.storeProfile(server, "ZNV001", "asha@example.com", "Asha Verma");
        Agents agents = Robolectric.buildActivity(Agents.class).setup().get();
        // Only rows currently attached to the list are counted, so two attached rows means both
        // agents loaded.
        assertTrue(waitFor(() -> rowNames(agents).size() == 2, 10000));
        assertTrue(visibleTexts(agents.operatorList).containsAll(Arrays.asList("Ravi Kumar", "ravi@example.com", "ZNV002",
                "1000.00", "9123456780", "Meena Iyer", "250.00")));

        // Deposits 150 to the second agent. The sender goes from 5000.00 to 4850.00 and the agent
        // from 250.00 to 400.00.
        deposit(agents, 1, "150");
        Activity[] status = new Activity[1];
        assertTrue(waitFor(() -> (status[0] = openStarted(agents)) != null, 10000));
        assertEquals(StatusPanel.class, status[0].getClass());
        assertTrue(visibleTexts(status[0].getWindow().getDecorView()).containsAll(Arrays.asList("Success",
                "Rs 150.00 transferred to Meena Iyer", "Name: Meena Iyer", "Amount: 150.00", "Balance: 4850.00")));
        assertEquals("4850.00", server.balance("ZNV001"));
        assertEquals("400.00", server.balance("ZNV003"));

        // The avatar is drawn onto a 72 by 72 bitmap canvas so the text it paints can be read
        // back. The first text drawn must be the agent name's first letter.
        Canvas canvas = new Canvas(Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888));
        agents.findViewById(R.id.user_avatar).draw(canvas);
        assertEquals("M", shadowOf(canvas).getDrawnTextEvent(0).text);
        // The form still holds 150, so a second proceed moves another 150, taking the balances to
        // 4700.00 and 550.00.
        agents.findViewById(R.id.user_proceed).performClick();
        assertTrue(waitFor(() -> openStarted(agents) != null, 10000));
        assertEquals("4700.00", server.balance("ZNV001"));
        assertEquals("550.00", server.balance("ZNV003"));
    }

    /** An agent entry that lacks a field keeps its row in step; replies that are not JSON end the deposit's and the
     *  list's waits with an error. */
    @Test
    public void agentRepliesShortOfAFieldOrUnreadable() throws Exception {
        // The profile is stored while the real server runs, because storing it needs a token from
        // that server.
        AppTestSupport.storeProfile(server, "ZNV001", "asha@example.com", "Asha Verma");
        server.stop();
        server = null;
        // The first agent has no email field, while the second has every field.
        JSONArray list = new JSONArray()
                .put(new JSONObject().put("name", "Ravi Kumar").put("id", "ZNV002").put("balance", "1000.00").put("mobile", "9123456780"))
                .put(new JSONObject().put("name", "Meena Iyer").put("email", "meena@example.com").put("id", "ZNV003")
                        .put("balance", "250.00").put("mobile", "9988001155"));
        HttpServer reply = AppTestSupport.startReplyServer("agent", new JSONObject().put("data", list).toString(),
                "transfer", "<html>Bad Gateway</html>");
        try {
            Agents agents = Robolectric.buildActivity(Agents.class).setup().get();
            assertTrue(waitFor(() -> rowNames(agents).size() == 2, 10000));
            // The missing email becomes an empty string, so emails stays aligned index by index
            // with ids.
            assertEquals(Arrays.asList("", "meena@example.com"), agents.emails);
            assertEquals(Arrays.asList("ZNV002", "ZNV003"), agents.ids);
            // The transfer path answers with HTML, so the deposit's wait dialog must become the
            // error dialog.
            deposit(agents, 1, "10");
            assertTrue(waitForDialog("Something went wrong"));
        } finally {
            reply.stop(0);
        }
        // A second reply server makes the agents list itself unreadable, and its error dialog must
        // offer OK.
        reply = AppTestSupport.startReplyServer("agent", "<html>Bad Gateway</html>");
        try {
            Robolectric.buildActivity(Agents.class).setup();
            assertTrue(waitForDialog("Something went wrong"));
            assertTrue(visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("OK"));
        } finally {
            reply.stop(0);
        }
    }

    /** Agents' search matches only the checked field (name / email / mobile); an empty query shows all again,
     *  and deposit on a filtered row opens the form for that row's agent, where an empty amount is refused. */
    @Test
    public void agentsFilterByTheCheckedField() throws Exception {
        AppTestSupport.storeProfile(server, "ZNV001", "asha@example.com", "Asha Verma");
        Agents agents = Robolectric.buildActivity(Agents.class).setup().get();
        assertTrue(waitFor(() -> rowNames(agents).size() == 2, 10000));
        // Matching ignores case, since the upper-case query finds the lower-case email. It uses
        // only the checked field, so an email fragment searched under name finds nothing.
        assertEquals(Arrays.asList("Meena Iyer"), filter(agents, R.id.email, "MEENA@"));
        assertEquals(Arrays.asList("Ravi Kumar"), filter(agents, R.id.mobile, "9123"));
        assertEquals(Arrays.asList(), filter(agents, R.id.name, "ravi@"));
        // An empty query brings back both rows in their original order.
        assertEquals(Arrays.asList("Ravi Kumar", "Meena Iyer"), filter(agents, R.id.name, ""));
        assertEquals(Arrays.asList("Meena Iyer"), filter(agents, R.id.name, "iyer"));
        // With a null amount, deposit only opens the form for the first row and leaves the amount
        // empty.
        deposit(agents, 0, null);
        agents.findViewById(R.id.user_proceed).performClick();
        assertTrue(waitForDialog("Please fill the amount"));
        Dialog notice = ShadowDialog.getLatestDialog();
        ArrayList<View> ok = new ArrayList<>();
        // The notice must have exactly one ok button, and clicking it must close the notice.
        notice.getWindow().getDecorView().findViewsWithText(ok, "ok", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, ok.size());
        ok.get(0).performClick();
        assertFalse(notice.isShowing());
    }

    /** With the server gone, the deposit form, the agents list and the search turn their wait dialogs into errors, the
     *  history shows its error and Retry; once the server is back, Retry loads the rows. */
    @Test
    public void networkErrorsShowAndRetryReloads() throws Exception {
        // The agents list is loaded while the server is up, so the deposit form exists before the
        // failure.
        AppTestSupport.storeProfile(server, "ZNV001", "asha@example.com", "Asha Verma");
        Agents agents = Robolectric.buildActivity(Agents.class).setup().get();
        assertTrue(waitFor(() -> rowNames(agents).size() == 2, 10000));
        server.stop();
        server = null;
        // Each failure has its own wording: deposit, list, then search.
        deposit(agents, 0, "10");
        assertTrue(waitForDialog("Network Error!"));
        Robolectric.buildActivity(Agents.class).setup();
        assertTrue(waitForDialog("Network Error"));
        MoreTransaction_Activity more = Robolectric.buildActivity(MoreTransaction_Activity.class).setup().get();
        more.numberInput.setText("9988776655");
        more.searchButton.performClick();
        assertTrue(waitForDialog("Network Error! please Retry"));

        Transaction_Activity history = Robolectric.buildActivity(Transaction_Activity.class).setup().get();
        // The history shows a retry button and a two-line error text instead of a dialog.
        assertTrue(waitFor(() -> history.retryButton.getVisibility() == View.VISIBLE, 10000));
        assertEquals("Network Error!\nClick to Refresh", history.errorText.getText().toString());
        // A new server starts with fresh data, so after one payment the retry loads exactly one
        // row.
        server = RechargeServer.start(AppTestSupport.PORT);
        pay("ZNV002", "ZNV001", "75");
        history.retryButton.performClick();
        assertTrue(waitFor(() -> history.transactionIds.size() == 1, 10000));
        assertEquals(Arrays.asList("Fund Received"), history.titles);
        assertEquals(View.GONE, history.errorText.getVisibility());
    }

    private List<String> filter(Agents agents, int field, String query) throws Exception {
        agents.searchTypeGroup.check(field);
        agents.searchQueryField.setText(query);
        // Pauses 100 ms so the list redraws after the checked field or query changes, before its
        // rows are read.
        waitFor(() -> false, 100);
        return rowNames(agents);
    }

    /**
     * Reads the name view of each child the list has laid out, in display order.
     */
    private static List<String> rowNames(Agents agents) {
        List<String> names = new ArrayList<>();
        for (int row = 0; row < agents.operatorList.getChildCount(); row++) {
            names.add(((TextView) agents.operatorList.getChildAt(row).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /** Taps Deposit on the row; the form must show that row's agent; then sends the amount when one is given. */
    private static void deposit(Agents agents, int row, String amount) throws Exception {
        String name = rowNames(agents).get(row);
        agents.operatorList.getChildAt(row).findViewById(R.id.deposit).performClick();
        // The deposit form's views appear in the agents activity itself, so the test waits for its
        // name field to exist.
        assertTrue(waitFor(() -> agents.findViewById(R.id.user_name) != null, 10000));
        assertEquals(name, ((TextView) agents.findViewById(R.id.user_name)).getText().toString());
        // A null amount leaves the form open and unsent, so the caller can test an empty
        // submission.
        if (amount != null) {
            ((TextView) agents.findViewById(R.id.user_amount)).setText(amount);
            agents.findViewById(R.id.user_proceed).performClick();
        }
    }

    private void pay(String from, String to, String amount) throws Exception {
        JSONObject reply = post("transfer", "from_id", from, "tocken", server.token(from), "to_user", to, "amount", amount,
                "description", "test", "iex", SHA256.codeFive);
        // The server answers with error set to the string false on success. Any other value fails
        // the seeding at once.
        assertEquals("false", reply.getString("error"));
    }

    private static JSONObject post(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        // Pairs key and value from alternating arguments and joins them with &. Values are not
        // URL-encoded, so they must not contain & or =.
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(fields[i + 1]);
        }
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + AppTestSupport.PORT + "/" + path).openConnection();
        // Enabling output makes HttpURLConnection send a POST with the body written below.
        post.setDoOutput(true);
        post.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // Reading the input stream waits for the reply. An error status throws instead of
        // returning a body, and the body must be JSON.
        return new JSONObject(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
