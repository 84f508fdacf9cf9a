/*
 * Drives the prepaid mobile form of ScrollableTabsActivity from end to end under Robolectric,
 * against a local RechargeServer seeded with one account. Typing a ten-digit number makes the form
 * start two picker screens for result, one for the circle and one for the operator. The helpers
 * take these off the activity's queue, run Operator with their intents and feed the results back.
 * The tests then go through the offer dialog, the summary's request mode and its response mode.
 * Assertions read the server's balance, transaction count and token and the profile JSON kept in
 * shared preferences, polling with waitFor because replies arrive off the test thread.
 */
package com.zenvilio.brand.datacard;

import static com.zenvilio.brand.AppTestSupport.appFragment;
import static com.zenvilio.brand.AppTestSupport.shownView;
import static com.zenvilio.brand.AppTestSupport.visibleTexts;
import static com.zenvilio.brand.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.sun.net.httpserver.HttpServer;
import com.zenvilio.brand.AppTestSupport;
import com.zenvilio.brand.R;
import com.zenvilio.brand.activities.Operator;
import com.zenvilio.brand.activities.ScrollableTabsActivity;
import com.zenvilio.server.RechargeServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The prepaid form in its tab, with the Operator picker, offers and summary. */
@RunWith(RobolectricTestRunner.class)
public class MobileRechargeTest {

    /**
     * Tests that stop the server early set this to null, so that tearDown does not stop it a
     * second time.
     */
    private RechargeServer server;
    private ScrollableTabsActivity tabs;
    private MobileFragment mobile;

    @Before
    public void setUp() throws Exception {
        // history() builds its URL on the same AppTestSupport.PORT, so it reads from this very
        // server.
        server = RechargeServer.start(AppTestSupport.PORT);
        // The account starts at 5000.00, which follows from the assertions: a 100 recharge leaves
        // 4900.00 and a 159 recharge leaves 4841.00.
        AppTestSupport.storeProfile(server, "ZNV001", "asha@example.com", "Asha Verma");
        // TabIndex is passed as a string; "0" opens the mobile tab, and the other tests use "1" to
        // "3" for the other forms.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScrollableTabsActivity.class).putExtra("TabIndex", "0");
        tabs = Robolectric.buildActivity(ScrollableTabsActivity.class, intent).setup().get();
        // The activity's fragments are host wrappers, so appFragment unwraps each one. If more
        // than one matches, the last one wins, and if none matches, mobile stays null.
        for (Fragment f : tabs.getFragmentManager().getFragments()) {
            if (appFragment(f) instanceof MobileFragment) mobile = (MobileFragment) appFragment(f);
        }
    }

    @After
    public void tearDown() {
        // The null check covers the tests that have already stopped the server themselves.
        if (server != null) server.stop();
    }

    @Test
    public void prepaidRechargeThroughPickersOffersAndSummary() throws Exception {
        // The token is read before the recharge so the test can later prove that the recharge does
        // not rotate it.
        String token = server.token("ZNV001");
        // Ten digits trigger the local lookup, which queues the two picker screens that are read
        // next.
        mobile.numberField.setText("9876543210");
        IntentForResult circleLookup = next(), operatorLookup = next(); // the latest comes first
        // 55 is the operator picker's request code, the same code that is handed to
        // onActivityResult by hand in the lookup test.
        assertEquals(55, operatorLookup.requestCode);
        // A row of -1 taps nothing, so the result is whatever Operator chose by itself from the
        // intent's clickposition extra.
        pick(circleLookup, -1); // the local lookup preselects "Karnataka" (3rd digit 7)
        assertEquals("Karnataka", mobile.circleText.getText().toString());
        // The lookup's operator screen is left unanswered; tapping the icon opens a fresh picker,
        // and that one is answered.
        mobile.operatorIcon.performClick();
        pick(next(), 0); // Airtel, by hand
        // The offer button can turn visible only after background work, so the test polls for it
        // for up to 10000 ms instead of checking at once.
        assertTrue(waitFor(() -> mobile.offerButton.getVisibility() == View.VISIBLE, 10000));
        mobile.offerButton.performClick();
        // shown() waits until the fragment under this tag exists and has a view.
        OfferDialog offers = (OfferDialog) shown("Fragment_Dialog_Offer");
        // The dialog title joins the operator and the circle with two dashes.
        assertEquals("Airtel--Karnataka", offers.titleText.getText().toString());
        // Tapping offer row 0 copies its amount into the form's amount field.
        tap(offers.rootView.findViewById(R.id.listview_tt), 0);
        assertEquals("100", mobile.amountField.getText().toString());
        // With number, operator, circle and amount all set, the recharge button opens the summary
        // in request mode instead of a picker.
        mobile.rechargeButton.performClick();
        SummaryFragment request = (SummaryFragment) shown("Summary");
        assertTrue(visibleTexts(request.rootView).containsAll(Arrays.asList("Recharge Confirmation", "9876543210", "Airtel", "Karnataka", "100 Rs")));
        request.confirmButton.performClick();
        // The response view reuses the "Summary" tag; response() tells it apart by the "response"
        // argument it carries.
        SummaryFragment result = response();
        // 5000.00 - 100 = 4900.00.
        assertEquals("4900.00", server.balance("ZNV001"));
        assertEquals(1, server.transactionCount("ZNV001"));
        assertEquals(token, server.token("ZNV001"));
        // The profile stored on the device must hold the same token under the "tocken" key as the
        // server does.
        assertEquals(server.token("ZNV001"), profile().getString("tocken"));
        // The new balance is also written into the stored profile, not only on the server.
        assertEquals("4900.00", profile().getString("balance"));
        assertTrue(visibleTexts(result.rootView).containsAll(Arrays.asList("Recharge Summary", "SUCCESS", "100 Rs", "Airtel", "Karnataka")));
    }

    @Test
    public void localLookupOnTenDigitsAndGlobalOnVerifyPreselectOperatorAndCircle() throws Exception {
        mobile.numberField.setText("9512345678"); // local: 2nd digit 5 -> BSNL, 3rd digit 1 -> Mumbai
        IntentForResult circle = next(), operator = next();
        // The type extra tells Operator which list to show: PREPAID here, CIRCLES for the circle
        // screen.
        assertEquals("PREPAID", operator.intent.getStringExtra("TYPE"));
        assertEquals("BSNL", operator.intent.getStringExtra("clickposition"));
        assertEquals("CIRCLES", circle.intent.getStringExtra("TYPE"));
        assertEquals("Mumbai", circle.intent.getStringExtra("clickposition"));
        // Operator sets its result and finishes during setup, before any tap, when clickposition
        // names a row.
        assertTrue(pick(circle, -1).isFinishing()); // clickposition picks and closes at once
        assertEquals("Mumbai", mobile.circleText.getText().toString());
        // This Operator is built by hand so that its result can be passed straight to the fragment
        // below, without going through receiveResult.
        Operator picker = Robolectric.buildActivity(Operator.class, operator.intent).setup().get();
        // Position 1 is the index of the preselected row in the operator list.
        assertEquals(1, shadowOf(picker).getResultIntent().getIntExtra("position", -1));
        // Both screens were opened at once; receiveResult tells apart only the latest, so this one goes in directly.
        mobile.onActivityResult(55, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(View.VISIBLE, mobile.typeGroup.getVisibility()); // BSNL has topup/special variants

        // The verify text runs the global lookup, which queues the circle and operator screens
        // again in the same latest-first order.
        mobile.verifyText.performClick(); // global: last digit 8 -> Airtel, 9th digit 7 -> Karnataka
        circle = next();
        operator = next();
        assertEquals("Airtel", operator.intent.getStringExtra("clickposition"));
        assertEquals("Karnataka", circle.intent.getStringExtra("clickposition"));
    }

    @Test
    public void rechargeButtonSteersToWhatIsMissing() throws Exception {
        mobile.rechargeButton.performClick(); // no number: the contact picker
        IntentForResult contact = next();
        // The contact picker uses request code 0, while the operator picker uses 55.
        assertEquals(0, contact.requestCode);
        assertEquals(Intent.ACTION_PICK, contact.intent.getAction());
        mobile.numberField.setText("9876543210");
        // These two calls drain the lookup's screens, so the next call returns the picker that the
        // recharge button opens.
        next();
        next(); // the lookup's screens stay unanswered
        mobile.rechargeButton.performClick(); // no operator: the operator picker
        IntentForResult operator = next();
        assertEquals(55, operator.requestCode);
        // With no clickposition extra, the picker does not choose by itself and waits for a tap.
        assertFalse(operator.intent.hasExtra("clickposition"));
        pick(operator, 0);
        mobile.rechargeButton.performClick(); // no circle: the circle picker
        IntentForResult circle = next();
        assertEquals("CIRCLES", circle.intent.getStringExtra("TYPE"));
        // Circle row 2 is picked by hand; this fills the last thing the form was missing apart
        // from the amount.
        pick(circle, 2);
        assertTrue(waitFor(() -> mobile.offerButton.getVisibility() == View.VISIBLE, 10000));
        mobile.rechargeButton.performClick(); // no amount: the offers
        // The test passes once the offer dialog is shown; nothing inside it is checked.
        shown("Fragment_Dialog_Offer");
    }

    @Test
    public void variantsAndOfferTabsChooseTheSpecialCodeThatIsSent() throws Exception {
        // fill returns the operator screen so that its list and its result intent can be
        // inspected.
        Operator picker = fill("9123456780", 1, 1); // BSNL, Mumbai
        assertEquals(4, ((ListView) picker.findViewById(R.id.operator_list)).getCount()); // variants not listed
        Intent result = shadowOf(picker).getResultIntent();
        // The result carries the variants in "operator2", with "parent" naming the parent's index
        // for each variant, here 2 for both.
        assertEquals(Arrays.asList("BSNL Topup", "BSNL Special"), result.getStringArrayListExtra("operator2"));
        assertEquals(Arrays.asList("2", "2"), result.getStringArrayListExtra("parent"));
        // The variant radio group appears because the result came back with variants.
        assertEquals(View.VISIBLE, mobile.typeGroup.getVisibility());
        mobile.offerButton.performClick();
        OfferDialog offers = (OfferDialog) shown("Fragment_Dialog_Offer");
        assertEquals(Arrays.asList("110", "510"), amounts(offers.rootView)); // TALK TIME: type 1
        // button() finds the tab by its exact text among the touchable views.
        button(offers.rootView, "2G").performClick();
        assertEquals(Arrays.asList("108", "159"), amounts(offers.rootView)); // 2G: type 4
        // shownView fetches the list that is on screen after switching to the 2G tab.
        tap(shownView(offers.rootView, R.id.listview_tt), 1);
        assertEquals("159", mobile.amountField.getText().toString());
        assertTrue(mobile.specialRadio.isChecked()); // an odd amount picks special
        mobile.rechargeButton.performClick();
        ((SummaryFragment) shown("Summary")).confirmButton.performClick();
        response();
        // 5000.00 - 159 = 4841.00.
        assertEquals("4841.00", server.balance("ZNV001"));
        // The server's history shows the special variant's name, not the parent operator's, next
        // to the number.
        assertTrue(history().contains("9123456780 (BSNL Special-Recharge)"));
    }

    @Test
    public void networkErrorTurnsTheWaitDialogIntoItsError() throws Exception {
        // Operator row 0 and circle row 2 are picked by hand.
        fill("9876543210", 0, 2);
        mobile.amountField.setText("50");
        // With the server stopped, the confirm's request cannot connect, which produces the
        // network error.
        server.stop();
        server = null;
        mobile.rechargeButton.performClick();
        ((SummaryFragment) shown("Summary")).confirmButton.performClick();
        // The wait dialog is kept here so the test can show that this same object later shows the
        // error.
        SweetAlertDialog wait = mobile.progressDialog;
        View decor = wait.getWindow().getDecorView();
        // The text must match exactly, including the double space and the four dots.
        assertTrue(visibleTexts(decor).contains("Processing  Recharge...."));
        assertTrue(waitFor(() -> visibleTexts(decor).contains("Network Error!"), 10000)); // the same dialog
        button(decor, "OK").performClick();
        // Pressing OK on the error dismisses the dialog.
        assertFalse(wait.isShowing());
    }

    /** Replies that are not JSON: the offers open as an empty list, and the recharge's wait dialog turns into an error. */
    @Test
    public void unreadableRepliesShowNoOffersAndAnError() throws Exception {
        // The recharge server gives up the port so that the reply server can bind it.
        server.stop();
        server = null;
        // The arguments come in pairs of a request key and a reply body: the lookup gets an empty
        // JSON object, while the offers and the recharge get HTML.
        HttpServer reply = AppTestSupport.startReplyServer("local", "{}", "prepaid_offer", "<html>Bad Gateway</html>",
                "r_prepaid", "<html>Bad Gateway</html>");
        // The finally block frees the port even when an assertion fails, so the next test can
        // start its own server.
        try {
            mobile.numberField.setText("9876543210"); // the lookup finds nothing: pick by hand
            mobile.circleText.performClick();
            pick(next(), 2);
            mobile.operatorIcon.performClick();
            pick(next(), 0);
            assertTrue(waitFor(() -> mobile.offerButton.getVisibility() == View.VISIBLE, 10000));
            mobile.offerButton.performClick();
            // Offers that cannot be parsed show as an empty list rather than an error.
            assertEquals(Arrays.asList(), amounts(((OfferDialog) shown("Fragment_Dialog_Offer")).rootView));
            mobile.amountField.setText("50");
            mobile.rechargeButton.performClick();
            ((SummaryFragment) shown("Summary")).confirmButton.performClick();
            // The same wait dialog stays open and shows the error text, so the test polls for both
            // conditions together.
            assertTrue(waitFor(() -> mobile.progressDialog.isShowing()
                    && visibleTexts(mobile.progressDialog.getWindow().getDecorView()).contains("Something went wrong"), 10000));
        } finally {
            reply.stop(0);
        }
    }

    // ---- helpers ----

    private IntentForResult next() throws InterruptedException {
        // A one-element array lets the lambda store what it found, since a captured local must be
        // effectively final.
        IntentForResult[] started = new IntentForResult[1];
        // Each poll removes one queued start. The test fails after 10000 ms instead of returning
        // null.
        assertTrue(waitFor(() -> (started[0] = shadowOf(tabs).getNextStartedActivityForResult()) != null, 10000));
        return started[0];
    }

    /** Opens Operator with the started intent, taps the row (or lets clickposition pick), hands its result back. */
    private Operator pick(IntentForResult started, int row) {
        // setup() runs the full create, start and resume sequence, so Operator may already have
        // chosen from clickposition before any tap.
        Operator operator = Robolectric.buildActivity(Operator.class, started.intent).setup().get();
        // A negative row skips the tap.
        if (row >= 0) tap(operator.findViewById(R.id.operator_list), row);
        // receiveResult looks up the request by its intent and delivers the code and data to the
        // tabs activity, which passes them to the form.
        shadowOf(tabs).receiveResult(started.intent, shadowOf(operator).getResultCode(), shadowOf(operator).getResultIntent());
        return operator;
    }

    private static void tap(View listView, int row) {
        ListView list = (ListView) listView;
        // The adapter builds a fresh row view for the click, and the row is passed as both the
        // position and the id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private static View button(View root, String text) {
        // Only touchable views are searched; when none matches, the test fails with the missing
        // text.
        for (View v : root.getTouchables()) {
            if (v instanceof Button && ((Button) v).getText().toString().equals(text)) return v;
        }
        throw new AssertionError("no button " + text);
    }

    private android.support.v4.app.DialogFragment shown(String tag) throws InterruptedException {
        Fragment[] found = new Fragment[1];
        // The fragment must both exist and have a view, so a dialog that is added but not yet
        // created does not count.
        assertTrue(waitFor(() -> (found[0] = tabs.getFragmentManager().findFragmentByTag(tag)) != null && found[0].getView() != null, 10000));
        // The wrapper is unwrapped to the app's support DialogFragment, and callers cast it
        // further to the type they expect.
        return (android.support.v4.app.DialogFragment) appFragment(found[0]);
    }

    private SummaryFragment response() throws InterruptedException {
        SummaryFragment[] found = new SummaryFragment[1];
        // The result is ready when the Summary fragment has a "response" argument and its host
        // wrapper has a view.
        assertTrue(waitFor(() -> (found[0] = (SummaryFragment) appFragment(tabs.getFragmentManager().findFragmentByTag("Summary"))) != null
                && found[0].host.getView() != null && found[0].getArguments().containsKey("response"), 10000));
        return found[0];
    }

    /** Types the number (its lookup screens stay unanswered), then picks circle and operator by hand; returns the operator screen. */
    private Operator fill(String number, int operatorRow, int circleRow) throws InterruptedException {
        mobile.numberField.setText(number);
        // Both lookup screens are drained and left unanswered; the circle and operator are then
        // picked by hand.
        next();
        next();
        mobile.circleText.performClick();
        pick(next(), circleRow);
        mobile.operatorIcon.performClick();
        Operator picker = pick(next(), operatorRow);
        // fill returns only after the form has shown its offer button.
        assertTrue(waitFor(() -> mobile.offerButton.getVisibility() == View.VISIBLE, 10000));
        return picker;
    }

    private static List<String> amounts(View root) {
        ListView list = (ListView) shownView(root, R.id.listview_tt);
        List<String> amounts = new ArrayList<>();
        // The list items are OfferListFragment.Offer objects, and their amount is kept as a
        // string.
        for (int i = 0; i < list.getCount(); i++) amounts.add(((OfferListFragment.Offer) list.getItemAtPosition(i)).amount);
        return amounts;
    }

    /** The user's history as the server serves it. */
    private static String history() throws Exception {
        // The request asks for the first page of history for account ZNV001 under brand ZNV01.
        java.net.URL url = new java.net.URL("http://127.0.0.1:" + AppTestSupport.PORT + "/transaction?page=1&id=ZNV001&brand=ZNV01");
        // try-with-resources closes the stream, and the body is decoded as UTF-8.
        try (java.io.InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private static JSONObject profile() throws Exception {
        // A missing key falls back to "{}", so callers' getString then throws JSONException
        // instead of returning null.
        return new JSONObject(RuntimeEnvironment.getApplication().getSharedPreferences("com.android.google.general.config",
                Context.MODE_PRIVATE).getString("config_part_primary", "{}"));
    }
}
