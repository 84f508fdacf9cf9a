/*
 * Tests the postpaid, DTH and data card forms, the tab switching and the bottom bar of
 * ScrollableTabsActivity under Robolectric, against a local RechargeServer. Each form test opens a
 * fresh activity on one tab with open(), answers the queued Operator picker with pick(), fills the
 * fields and confirms the summary through confirm(). confirm() checks that the server's balance
 * dropped by the amount, that exactly one transaction was recorded, and that the token is
 * unchanged on the server and in the stored profile. Other tests swap the server for a reply
 * server whose bodies are HTML, or check the DTH number length and prefix rules and the sorting of
 * packs into tabs.
 */
package com.zenvilio.brand.datacard;

import static com.zenvilio.brand.AppTestSupport.appFragment;
import static com.zenvilio.brand.AppTestSupport.shownView;
import static com.zenvilio.brand.AppTestSupport.visibleTexts;
import static com.zenvilio.brand.AppTestSupport.waitFor;
import static com.zenvilio.brand.AppTestSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.zenvilio.brand.AppTestSupport;
import com.zenvilio.brand.R;
import com.zenvilio.brand.activities.Operator;
import com.zenvilio.brand.activities.ScrollableTabsActivity;
import com.zenvilio.server.RechargeServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Postpaid, DTH, data card, the tabs and their bottom bar; the DTH number and pack rules. */
@RunWith(RobolectricTestRunner.class)
public class OtherRechargeTest {

    private RechargeServer server;
    /**
     * open() replaces this field every time, so later helpers always act on the newest activity.
     */
    private ScrollableTabsActivity tabs;

    @Before
    public void setUp() throws Exception {
        server = RechargeServer.start(AppTestSupport.PORT);
        // The account starts at 5000.00: the postpaid, DTH and data card recharges of 499, 260 and
        // 199 leave 4501.00, 4740.00 and 4801.00.
        AppTestSupport.storeProfile(server, "ZNV001", "asha@example.com", "Asha Verma");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void postpaidBillIsPaid() throws Exception {
        // TabIndex "1" opens the postpaid form.
        PostpaidFragment postpaid = open("1", PostpaidFragment.class);
        postpaid.rechargeButton.performClick(); // no number: the contact picker
        // With no number entered, the recharge button opens a contact pick rather than a picker.
        assertEquals(Intent.ACTION_PICK, next().intent.getAction());
        postpaid.numberInput.setText("9123456780");
        postpaid.rechargeButton.performClick(); // no operator: the picker
        IntentForResult picker = next();
        // The postpaid form asks Operator for its POSTPAID list.
        assertEquals("POSTPAID", picker.intent.getStringExtra("TYPE"));
        pick(picker, 0); // Airtel Postpaid
        postpaid.amountInput.setText("499");
        postpaid.rechargeButton.performClick();
        // 5000.00 - 499 = 4501.00.
        SummaryFragment result = confirm("4501.00");
        assertTrue(visibleTexts(result.rootView).containsAll(Arrays.asList("SUCCESS", "9123456780", "Airtel Postpaid", "499 Rs")));
    }

    @Test
    public void dthRechargeWithAPack() throws Exception {
        DthRechargeFragment dth = open("2", DthRechargeFragment.class);
        dth.rechargeButton.performClick(); // no operator: the picker, handed the fragment's lists
        IntentForResult picker = next();
        assertEquals("DTH", picker.intent.getStringExtra("TYPE"));
        // The six DTH operators go to the picker in "operator1"; the rules test later uses rows 0,
        // 1 and 5 of this list.
        assertEquals(6, picker.intent.getStringArrayListExtra("operator1").size());
        pick(picker, 1); // TATA SKY
        dth.numberField.setText("1234567890");
        // The pack button appears only once both the operator and the number are set, so the test
        // polls for it.
        assertTrue(waitFor(() -> dth.offerButton.getVisibility() == View.VISIBLE, 10000));
        dth.offerButton.performClick();
        // DTH packs open under their own tag, separate from the prepaid offers.
        DthPackDialog packs = (DthPackDialog) shown("Fragment_Dialog_Offer_Dth");
        assertEquals("TATA SKY", packs.titleText.getText().toString());
        ListView list = packs.rootView.findViewById(R.id.listview_tt);
        // Pack row 0 copies 260 into the amount field.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("260", dth.amountField.getText().toString());
        dth.rechargeButton.performClick();
        // 5000.00 - 260 = 4740.00.
        SummaryFragment result = confirm("4740.00");
        assertTrue(visibleTexts(result.rootView).containsAll(Arrays.asList("SUCCESS", "1234567890", "TATA SKY", "260 Rs")));
    }

    @Test
    public void dataCardRecharge() throws Exception {
        DataCardFragment card = open("3", DataCardFragment.class);
        card.operatorIcon.performClick();
        IntentForResult picker = next();
        assertEquals("DATACARD", picker.intent.getStringExtra("TYPE"));
        // Data card operator row 0 is picked by hand.
        pick(picker, 0); // Net+ One
        card.numberInput.setText("9988776655");
        card.amountInput.setText("199");
        card.rechargeButton.performClick();
        // 5000.00 - 199 = 4801.00.
        SummaryFragment result = confirm("4801.00");
        assertTrue(visibleTexts(result.rootView).containsAll(Arrays.asList("SUCCESS", "9988776655", "Net+ One", "199 Rs")));
    }

    /** A data card reply slower than the timeout ends in the network error without a second POST (a retry would
     *  recharge twice). */
    @Test
    public void slowDataCardReplyIsNotSentAgain() throws Exception {
        server.stop();
        AtomicInteger posts = new AtomicInteger();
        // posts counts the requests the reply server receives, so the test can check how many
        // times the recharge was sent.
        HttpServer reply = AppTestSupport.startReplyServer(posts, 3000, "r_other", "<html>Bad Gateway</html>");
        try {
            rechargeDataCard();
            // waitForDialog polls for a shown dialog that contains this text.
            assertTrue(waitForDialog("Network Error! please Retry"));
            // One POST means the timeout ended in the error dialog without the request being sent
            // again.
            assertEquals(1, posts.get());
        } finally {
            reply.stop(0);
        }
    }

    /** Replies that are not JSON: the DTH packs open as an empty list; the postpaid and data card recharges show an
     *  error, not a summary. */
    @Test
    public void unreadableRepliesShowNoPacksAndAnErrorInPlaceOfTheSummary() throws Exception {
        server.stop();
        // Both the pack list and the recharge reply are answered with HTML.
        HttpServer reply = AppTestSupport.startReplyServer("dth_offer", "<html>Bad Gateway</html>", "r_other", "<html>Bad Gateway</html>");
        try {
            DthRechargeFragment dth = open("2", DthRechargeFragment.class);
            dth.operatorIcon.performClick();
            // Operator row 1 is picked by hand.
            pick(next(), 1);
            assertTrue(waitFor(() -> dth.offerButton.getVisibility() == View.VISIBLE, 10000));
            dth.offerButton.performClick();
            View packs = ((DthPackDialog) shown("Fragment_Dialog_Offer_Dth")).rootView;
            // Packs that cannot be parsed leave the list empty and raise no error.
            assertEquals(0, ((ListView) shownView(packs, R.id.listview_tt)).getCount());

            // open() builds a new activity, so tabs now points at the postpaid one, and the later
            // checks look there.
            PostpaidFragment postpaid = open("1", PostpaidFragment.class);
            postpaid.numberInput.setText("9123456780");
            postpaid.rechargeButton.performClick();
            pick(next(), 0);
            postpaid.amountInput.setText("499");
            postpaid.rechargeButton.performClick();
            ((SummaryFragment) shown("Summary")).confirmButton.performClick();
            // An unreadable reply shows a prompt to check the history, since the outcome of the
            // recharge is unknown.
            assertTrue(waitForDialog("Please check the transaction history"));
            // No Summary fragment is left behind, so no response view was built from the
            // unreadable reply.
            assertNull(tabs.getFragmentManager().findFragmentByTag("Summary"));

            rechargeDataCard();
            assertTrue(waitForDialog("Please check the transaction history"));
            assertNull(tabs.getFragmentManager().findFragmentByTag("Summary"));
        } finally {
            reply.stop(0);
        }
    }

    @Test
    public void tabsOpenOnTabIndexKeepTheirFormsAndEachHasTheBottomBar() throws Exception {
        MobileFragment mobile = open("0", MobileFragment.class);
        mobile.numberField.setText("9876543210");
        next();
        // The two lookup screens are drained and left unanswered, so the circle picker is the next
        // one in the queue.
        next(); // the lookup's screens stay unanswered
        mobile.circleText.performClick();
        pick(next(), 2);
        String circle = mobile.circleText.getText().toString();
        // The tab bar's buttons are found by their text in the activity's decor view.
        button(tabs.getWindow().getDecorView(), "POSTPAID").performClick();
        button(tabs.getWindow().getDecorView(), "MOBILE").performClick();
        assertEquals(circle, mobile.circleText.getText().toString()); // the form is as it was left
        // A null here means that coming back to the mobile tab started no new screen for result.
        assertNull(shadowOf(tabs).getNextStartedActivityForResult()); // and no picker opens again

        open("2", DthRechargeFragment.class);
        View decor = tabs.getWindow().getDecorView();
        assertTrue(visibleTexts(decor).containsAll(Arrays.asList("MOBILE", "POSTPAID", "DTH", "DATA CARD")));
        // The DTH number field is present in the activity, so the DTH form was inflated by opening
        // on TabIndex "2".
        assertNotNull(tabs.findViewById(R.id.dth_number));
        // bar and opens run in parallel: clicking the i-th bottom button must start the activity
        // named at the i-th place in opens.
        int[] bar = {R.id.bottom_wallet, R.id.bottom_data, R.id.bottom_history, R.id.bottom_dth, R.id.bottom_mobile};
        String[] opens = {"SecondActivity_new", "WalletActivity", "Transaction_Activity", "ScrollableTabsActivity 2", "ScrollableTabsActivity 0"};
        for (String tab : new String[] {"MOBILE", "POSTPAID", "DTH", "DATA CARD"}) {
            button(decor, tab).performClick();
            for (int i = 0; i < bar.length; i++) {
                shownView(decor, bar[i]).performClick();
                Intent started = shadowOf(tabs).getNextStartedActivity();
                // The regex strips everything up to the last dot, leaving the bare class name; a
                // TabIndex extra, if present, is appended after a space.
                String seen = started.getComponent().getShortClassName().replaceAll(".*\\.", "");
                if (started.hasExtra("TabIndex")) seen += " " + started.getStringExtra("TabIndex");
                // The failure message names the tab, so a mismatch shows which tab's bar went
                // wrong.
                assertEquals(tab + " tab", opens[i], seen);
            }
        }
    }

    @Test
    public void dthNumberRulesFollowTheOperator() throws Exception {
        DthRechargeFragment dth = open("2", DthRechargeFragment.class);
        dth.operatorIcon.performClick();
        // Operator row 1 requires a 10-digit ID that starts with 1.
        pick(next(), 1); // TATA SKY: 10 digits starting with 1
        assertTrue(dth.description.getText().toString().startsWith("Subscriber ID starts with 1"));
        // The ID is rejected for its first digit here, and for having only nine digits on the next
        // line.
        assertTrue(invalid(dth, "2234567890"));
        assertTrue(invalid(dth, "123456789"));
        assertFalse(invalid(dth, "1234567890"));
        dth.numberField.setText("123456789012");
        assertEquals("1234567890", dth.numberField.getText().toString()); // capped at the length
        dth.operatorIcon.performClick();
        // Operator row 5 requires 11 digits starting with 0, so the 10-digit ID is now invalid.
        pick(next(), 5); // DISH TV: 11 digits starting with 0
        assertTrue(invalid(dth, "1234567890"));
        assertFalse(invalid(dth, "01234567890"));
        dth.operatorIcon.performClick();
        // Operator row 0 accepts any ID, so two digits pass.
        pick(next(), 0); // SUN DIRECT: any number, up to 15
        assertFalse(invalid(dth, "42"));
        dth.numberField.setText("12345678901234567890");
        // The field stops at 15 characters, so the 20 digits typed are cut to 15.
        assertEquals(15, dth.numberField.getText().length());
    }

    @Test
    public void dthPacksAreSortedIntoTabsByValidity() throws Exception {
        DthRechargeFragment dth = open("2", DthRechargeFragment.class);
        dth.operatorIcon.performClick();
        pick(next(), 1); // TATA SKY: the seed's packs plus 10
        assertTrue(waitFor(() -> dth.offerButton.getVisibility() == View.VISIBLE, 10000));
        dth.offerButton.performClick();
        View root = ((DthPackDialog) shown("Fragment_Dialog_Offer_Dth")).rootView;
        // Each entry pairs a tab's button text with the amounts expected in that tab's list; the
        // last tab's text has two spaces.
        String[][] expected = {{"1 MONTH PACK", "[260, 360]"}, {"3 MONTH PACK", "[730]"}, {"6 MONTH PACK", "[1410]"},
                {"12 MONTH PACK", "[2710]"}, {"OTHER  PACKS", "[140]"}};
        for (String[] tab : expected) {
            button(root, tab[0]).performClick();
            ListView list = (ListView) shownView(root, R.id.listview_tt);
            List<String> amounts = new ArrayList<>();
            // The list items are DthOfferFragment.DthOffer objects, and their amounts are strings.
            for (int i = 0; i < list.getCount(); i++) amounts.add(((DthOfferFragment.DthOffer) list.getItemAtPosition(i)).amount);
            // The tab's name is used as the assertion message, and the lists are compared through
            // their toString form.
            assertEquals(tab[0], tab[1], amounts.toString());
        }
    }

    // ---- helpers ----

    /** Fills the data card form (Net+ One) and confirms its summary. */
    private void rechargeDataCard() throws InterruptedException {
        // This opens a fresh activity on the data card tab; both callers depend on that after
        // earlier steps on other tabs.
        DataCardFragment card = open("3", DataCardFragment.class);
        card.operatorIcon.performClick();
        pick(next(), 0);
        card.numberInput.setText("9988776655");
        card.amountInput.setText("199");
        card.rechargeButton.performClick();
        ((SummaryFragment) shown("Summary")).confirmButton.performClick();
    }

    /**
     * A new ScrollableTabsActivity is built on each call, and the first fragment of the requested
     * type is returned. If there is none, the test fails.
     */
    private <T extends android.support.v4.app.Fragment> T open(String tabIndex, Class<T> type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScrollableTabsActivity.class).putExtra("TabIndex", tabIndex);
        tabs = Robolectric.buildActivity(ScrollableTabsActivity.class, intent).setup().get();
        for (Fragment f : tabs.getFragmentManager().getFragments()) {
            if (type.isInstance(appFragment(f))) return type.cast(appFragment(f));
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private IntentForResult next() throws InterruptedException {
        IntentForResult[] started = new IntentForResult[1];
        // The test waits up to 10000 ms for a started screen and fails instead of returning null.
        assertTrue(waitFor(() -> (started[0] = shadowOf(tabs).getNextStartedActivityForResult()) != null, 10000));
        return started[0];
    }

    /** Opens Operator with the started intent, taps the row and hands its result back to the form. */
    private void pick(IntentForResult started, int row) {
        // setup() runs the full lifecycle before the tap.
        Operator operator = Robolectric.buildActivity(Operator.class, started.intent).setup().get();
        ListView list = operator.findViewById(R.id.operator_list);
        // Unlike the mobile test's helper, this one always taps, so row must be a valid index.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The result goes back through the activity, which finds the request by its intent.
        shadowOf(tabs).receiveResult(started.intent, shadowOf(operator).getResultCode(), shadowOf(operator).getResultIntent());
    }

    private android.support.v4.app.DialogFragment shown(String tag) throws InterruptedException {
        Fragment[] found = new Fragment[1];
        // The fragment must also have a view, so a dialog that is added but not yet built does not
        // count.
        assertTrue(waitFor(() -> (found[0] = tabs.getFragmentManager().findFragmentByTag(tag)) != null && found[0].getView() != null, 10000));
        return (android.support.v4.app.DialogFragment) appFragment(found[0]);
    }

    /** Confirms the shown summary; checks the server's balance, history and token and the stored token; returns the result. */
    private SummaryFragment confirm(String balance) throws Exception {
        // The token is taken before the confirm so the test can show the recharge leaves it
        // unchanged.
        String token = server.token("ZNV001");
        ((SummaryFragment) shown("Summary")).confirmButton.performClick();
        SummaryFragment[] found = new SummaryFragment[1];
        // The response is ready when the Summary fragment carries the "response" argument and its
        // host wrapper has a view.
        assertTrue(waitFor(() -> (found[0] = (SummaryFragment) appFragment(tabs.getFragmentManager().findFragmentByTag("Summary"))) != null
                && found[0].host.getView() != null && found[0].getArguments().containsKey("response"), 10000));
        assertEquals(balance, server.balance("ZNV001"));
        // Each test starts with a fresh server, so one recorded transaction means exactly one
        // recharge went through.
        assertEquals(1, server.transactionCount("ZNV001"));
        assertEquals(token, server.token("ZNV001"));
        // A missing profile falls back to "{}", and getString then throws instead of comparing
        // against null.
        assertEquals(server.token("ZNV001"), new JSONObject(tabs.getSharedPreferences("com.android.google.general.config",
                Context.MODE_PRIVATE).getString("config_part_primary", "{}")).getString("tocken"));
        return found[0];
    }

    private static boolean invalid(DthRechargeFragment dth, String number) {
        dth.numberField.setText(number);
        // Setting the text runs the form's check, and an invalid number shows "Invalid Number"
        // inside numberLayout.
        return visibleTexts(dth.numberLayout).contains("Invalid Number");
    }

    private static View button(View root, String text) {
        // Only touchable views are searched; if no button's text matches exactly, the test fails.
        for (View v : root.getTouchables()) {
            if (v instanceof Button && ((Button) v).getText().toString().equals(text)) return v;
        }
        throw new AssertionError("no button " + text);
    }
}
