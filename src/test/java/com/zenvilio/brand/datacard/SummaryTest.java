/*
 * Tests SummaryFragment on the data card form against a local RechargeServer whose account holds
 * 250.00. fillCard opens the data card tab, picks the first operator, fills the number and amount
 * and taps recharge, and summary() waits for the request view. One test stores a profile with a
 * token the server rejects and follows the relogin alert until the profile is cleared and the
 * login screen starts. The other checks the request mode's confirm and cancel, and the red FAILURE
 * response that an amount above the balance produces.
 */
package com.zenvilio.brand.datacard;

import static com.zenvilio.brand.AppTestSupport.appFragment;
import static com.zenvilio.brand.AppTestSupport.visibleTexts;
import static com.zenvilio.brand.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import com.zenvilio.brand.AppTestSupport;
import com.zenvilio.brand.R;
import com.zenvilio.brand.activities.LoginActivity;
import com.zenvilio.brand.activities.Operator;
import com.zenvilio.brand.activities.ScrollableTabsActivity;
import com.zenvilio.server.RechargeServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** The "Intrusion" reply and its relogin; SummaryFragment's request and response modes (on the data card form). */
@RunWith(RobolectricTestRunner.class)
public class SummaryTest {

    private RechargeServer server;
    private ScrollableTabsActivity tabs;
    /**
     * fillCard sets this field, so the tests read it only after calling fillCard.
     */
    private DataCardFragment card;

    @Before
    public void setUp() throws Exception {
        server = RechargeServer.start(AppTestSupport.PORT);
        AppTestSupport.storeProfile(server, "ZNV003", "meena@example.com", "Meena Iyer"); // balance 250.00
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void intrusionReplyAsksToReloginWhichClearsTheProfileAndOpensLogin() throws Exception {
        // This overwrites the stored profile with a token the server does not hold, which triggers
        // the rejection.
        prefs().edit().putString("config_part_primary", "{\"id\":\"ZNV003\",\"email\":\"meena@example.com\","
                + "\"name\":\"Meena Iyer\",\"tocken\":\"stale\"}").commit();
        fillCard("100");
        summary().confirmButton.performClick();
        // The test polls until an alert exists, then takes the most recent one.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertTrue(visibleTexts(alert.getWindow().getDecorView()).containsAll(Arrays.asList("Intrusion Detected!", "Please Re-Login")));
        // The rejected request neither charges the account nor records a transaction.
        assertEquals("250.00", server.balance("ZNV003"));
        assertEquals(0, server.transactionCount("ZNV003"));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the relogin removes the profile key altogether, not just its token.
        assertTrue(waitFor(() -> prefs().getString("config_part_primary", null) == null, 10000));
        assertEquals(LoginActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        assertFalse(alert.isShowing());
    }

    @Test
    public void requestModeConfirmsOrCancelsAndResponseModeShowsAFailureInRed() throws Exception {
        // 300 exceeds the 250.00 balance, and this is what the FAILURE later depends on.
        fillCard("300");
        SummaryFragment request = summary();
        assertTrue(visibleTexts(request.rootView).containsAll(Arrays.asList("Recharge Confirmation", "9988776655", "Net+ One", "300 Rs")));
        // The data card form has no circle or description, so both views are hidden without
        // keeping their space.
        assertEquals(View.GONE, request.circleText.getVisibility()); // no circle on this form
        assertEquals(View.GONE, request.descText.getVisibility());
        // In request mode, the continue button is invisible but still keeps its space.
        assertEquals(View.INVISIBLE, request.continueButton.getVisibility());
        request.cancelButton.performClick(); // sends nothing
        assertTrue(waitFor(() -> tabs.getFragmentManager().findFragmentByTag("Summary") == null, 10000));
        // Cancelling sends nothing, so the form never creates its wait dialog.
        assertNull(card.progressDialog);

        card.rechargeButton.performClick(); // the form is kept
        summary().confirmButton.performClick(); // 300 > 250: FAILURE
        SummaryFragment[] result = new SummaryFragment[1];
        assertTrue(waitFor(() -> (result[0] = (SummaryFragment) appFragment(tabs.getFragmentManager().findFragmentByTag("Summary"))) != null
                && result[0].host.getView() != null && result[0].getArguments().containsKey("response"), 10000));
        // The same Summary tag now holds the response view, so its title changes from the
        // confirmation text.
        assertEquals("Recharge Summary", result[0].titleText.getText().toString());
        assertEquals("FAILURE", result[0].statusText.getText().toString());
        assertEquals(Color.RED, result[0].statusText.getCurrentTextColor());
        assertEquals("Insufficient Balance", result[0].descText.getText().toString());
        // In response mode the circle is invisible rather than gone, unlike in request mode.
        assertEquals(View.INVISIBLE, result[0].circleText.getVisibility());
        // The confirm button is hidden in response mode, so a finished recharge cannot be
        // confirmed again.
        assertEquals(View.INVISIBLE, result[0].confirmButton.getVisibility());
        assertEquals(0, server.transactionCount("ZNV003"));
        result[0].continueButton.performClick();
        // Continue removes the Summary fragment.
        assertTrue(waitFor(() -> tabs.getFragmentManager().findFragmentByTag("Summary") == null, 10000));
        assertEquals("", card.numberInput.getText().toString()); // confirm cleared the form
    }

    // ---- helpers ----

    /** Opens the data card tab, picks Net+ One through the Operator screen, fills number and amount, taps recharge. */
    private void fillCard(String amount) throws InterruptedException {
        // TabIndex "3" opens the data card form.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScrollableTabsActivity.class).putExtra("TabIndex", "3");
        tabs = Robolectric.buildActivity(ScrollableTabsActivity.class, intent).setup().get();
        // The last matching fragment is kept.
        for (Fragment f : tabs.getFragmentManager().getFragments()) {
            if (appFragment(f) instanceof DataCardFragment) card = (DataCardFragment) appFragment(f);
        }
        card.operatorIcon.performClick();
        // The started screen is taken at once without polling, so the operator icon's click must
        // have queued it already.
        IntentForResult started = shadowOf(tabs).getNextStartedActivityForResult();
        Operator operator = Robolectric.buildActivity(Operator.class, started.intent).setup().get();
        ListView list = operator.findViewById(R.id.operator_list);
        // Row 0 is the first data card operator.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The picker's result goes back through the activity to the form.
        shadowOf(tabs).receiveResult(started.intent, shadowOf(operator).getResultCode(), shadowOf(operator).getResultIntent());
        card.numberInput.setText("9988776655");
        card.amountInput.setText(amount);
        card.rechargeButton.performClick();
    }

    private SummaryFragment summary() throws InterruptedException {
        Fragment[] found = new Fragment[1];
        // The fragment must have a view before it is returned.
        assertTrue(waitFor(() -> (found[0] = tabs.getFragmentManager().findFragmentByTag("Summary")) != null && found[0].getView() != null, 10000));
        return (SummaryFragment) appFragment(found[0]);
    }

    private static android.content.SharedPreferences prefs() {
        // This is the same preferences file and key that the other tests read the profile from.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.android.google.general.config", Context.MODE_PRIVATE);
    }
}
