/*
 * Checks the wallet, voucher and pay screens against a local recharge server where the stored user
 * starts at 5000.00. The prefs, profile and staleToken helpers read and rewrite the profile JSON
 * and flags in the app's shared preferences, where the screens read them. receive moves money in
 * from another account straight through the server's transfer endpoint, so the wallet has a new
 * balance to fetch. Most tests drive a screen with clicks and text and then wait for a dialog
 * title or screen text. Balances are checked on the server, in the stored profile and on screen.
 * Two tests replace the server with a stopped one or a canned-reply server and set the field to
 * null, which tearDown checks for.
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
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenvilio.brand.AppTestSupport;
import com.zenvilio.brand.support.SHA256;
import com.zenvilio.server.RechargeServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
import org.robolectric.shadows.ShadowDialog;

/** Wallet, voucher, pay by email / mobile / ID. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * One message covers a bad receiver, a zero amount and an amount too large to parse, so
     * payClassifiesTheReceiver expects this same text in all three cases.
     */
    private static final String BAD_INPUT = "The entered value is not a valid email/mobile/ZNV-ID\nOr Check the amount";
    private RechargeServer server;

    @Before
    public void setUp() throws Exception {
        server = RechargeServer.start(AppTestSupport.PORT);
        // Every test starts from this stored profile, with a balance of 5000.00 on the server.
        AppTestSupport.storeProfile(server, "ZNV001", "asha@example.com", "Asha Verma");
    }

    @After
    public void tearDown() {
        // Tests that stop the server set the field to null, so tearDown must not stop it again.
        if (server != null) {
            server.stop();
        }
    }

    /** The balance is fetched on open and on a pull; the flags show the buttons to the pay and voucher screens. */
    @Test
    public void walletRefreshesOnOpenAndPullAndOpensItsScreens() throws Exception {
        // commit writes the flags before the activity is built, so both wallet buttons are
        // visible.
        prefs().edit().putString("config_deep_transfer_state", "true").putString("config_deep_vc_state", "true").commit();
        // 5000.00 + 250 gives the 5250.00 the wallet must fetch on open.
        receive(250);
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        assertTrue(waitFor(() -> wallet.balanceText.getText().toString().equals("5250.00"), 10000));
        assertEquals("5250.00", wallet.moneyBalanceText.getText().toString());

        receive(100);
        int[] at = new int[2];
        wallet.balanceText.getLocationInWindow(at); // a pull that starts on plain text
        long now = SystemClock.uptimeMillis();
        // A press on the balance text followed by a 595-pixel drag down, 100 ms later, is a
        // pull-to-refresh gesture; it must trigger a new fetch, giving 5250.00 + 100 = 5350.00.
        wallet.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        wallet.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, at[0] + 5, at[1] + 600, 0));
        assertTrue(waitFor(() -> wallet.balanceText.getText().toString().equals("5350.00"), 10000));
        // The refreshed balance is also written back into the stored profile.
        assertEquals("5350.00", profile().getString("balance"));

        click(wallet.getWindow().getDecorView(), "Send money");
        assertEquals(PayWithMobile.class, openStarted(wallet).getClass());
        click(wallet.getWindow().getDecorView(), "Redeem voucher");
        assertEquals(Voucher.class, openStarted(wallet).getClass());
    }

    /** Redeem is enabled at exactly 16 characters; a code credits the wallet once, a second try fails; up goes to the wallet. */
    @Test
    public void voucherRedeemsOnce() throws Exception {
        Voucher voucher = Robolectric.buildActivity(Voucher.class).setup().get();
        // These 15 characters leave Redeem disabled; the next input adds one more character to
        // reach 16.
        voucher.codeInput.setText("GIFT10000000000");
        assertFalse(voucher.redeemButton.isEnabled());
        voucher.codeInput.setText("GIFT100000000001");
        assertTrue(voucher.redeemButton.isEnabled());

        voucher.redeemButton.performClick();
        assertTrue(waitForDialog("Success"));
        assertTrue(dialogTexts().contains("Rs 100.00 added to your wallet, balance Rs 5100.00"));
        // 5000.00 + 100.00 = 5100.00 on the server, matching the dialog text.
        assertEquals("5100.00", server.balance("ZNV001"));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");

        // The same code is sent again; the server rejects it and the balance stays at 5100.00.
        voucher.redeemButton.performClick();
        assertTrue(waitForDialog("Voucher Redeem Failed"));
        assertTrue(dialogTexts().contains("Voucher already redeemed"));
        assertEquals("5100.00", server.balance("ZNV001"));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");

        assertTrue(shadowOf(voucher).clickMenuItem(android.R.id.home)); // the up arrow navigates up, to the parent
        assertEquals(WalletActivity.class.getName(), voucher.getParentActivityIntent().getComponent().getClassName());
    }

    /** The verifyqr lookup, the confirm dialog, transfer and the status screen; both balances move, twice from one screen. */
    @Test
    public void payByEmailMovesBothBalancesAndShowsStatus() throws Exception {
        PayWithMobile pay = Robolectric.buildActivity(PayWithMobile.class).setup().get();
        // The receiver must be confirmed in a dialog before any transfer is made.
        proceed(pay, "ravi@example.com", "300");
        assertTrue(waitForDialog("Confirm the user"));
        assertTrue(dialogTexts().contains("Name: Ravi Kumar\n\nMobile : 91XXXXXX80"));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm");

        Activity[] status = new Activity[1];
        assertTrue(waitFor(() -> (status[0] = openStarted(pay)) != null, 10000));
        assertEquals(StatusPanel.class, status[0].getClass());
        assertTrue(visibleTexts(status[0].getWindow().getDecorView()).containsAll(Arrays.asList("Success",
                "Rs 300.00 transferred to Ravi Kumar", "Name: Ravi Kumar", "Amount: 300.00", "Balance: 4700.00")));
        assertEquals("4700.00", server.balance("ZNV001"));
        assertEquals("1300.00", server.balance("ZNV002"));
        assertEquals("4700.00", profile().getString("balance"));
        // After the transfer the stored token still matches the one the server holds for the
        // sender.
        assertEquals(server.token("ZNV001"), profile().getString("tocken"));

        // A second payment from the same screen must work too: 4700.00 - 200.00 = 4500.00, and the
        // receiver goes from 1300.00 to 1500.00.
        proceed(pay, "ravi@example.com", "200");
        assertTrue(waitForDialog("Confirm the user"));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm");
        assertTrue(waitFor(() -> (status[0] = openStarted(pay)) != null, 10000));
        assertTrue(visibleTexts(status[0].getWindow().getDecorView()).contains("Balance: 4500.00"));
        assertEquals("1500.00", server.balance("ZNV002"));
    }

    /** PayWithMobile's input rules: 10-digit mobile, 6-character ID with the prefix, digits as an ID, bad input, bad amount. */
    @Test
    public void payClassifiesTheReceiver() throws Exception {
        PayWithMobile pay = Robolectric.buildActivity(PayWithMobile.class).setup().get();
        proceed(pay, "9123456780", "10");
        assertTrue(waitForDialog("Name: Ravi Kumar\n\nMobile : 91XXXXXX80"));
        // Lower-case input with the prefix is still read as an ID and finds a receiver.
        proceed(pay, "znv003", "10");
        assertTrue(waitForDialog("Name: Meena Iyer\n\nMobile : 99XXXXXX55"));
        // Five digits are too short for a mobile number, so they are looked up as an ID, which
        // finds no user.
        proceed(pay, "12345", "10");
        assertTrue(waitForDialog("No User Found !"));
        proceed(pay, "ravi", "10");
        assertTrue(waitForDialog(BAD_INPUT));
        // A valid receiver with a zero amount gets the same rejection as a bad receiver.
        proceed(pay, "ravi@example.com", "0");
        assertTrue(waitForDialog(BAD_INPUT));
        proceed(pay, "ravi@example.com", "99999999999"); // more than an int holds
        assertTrue(waitForDialog(BAD_INPUT));

        proceed(pay, "asha@example.com", "10"); // the sender's own account: one notice, closed by its OK
        assertTrue(waitForDialog("Confirm the user"));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm");
        assertTrue(waitForDialog("Clever , Not this time!"));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Paying oneself moves no money; the balance stays at 5000.00.
        assertEquals("5000.00", server.balance("ZNV001"));
    }

    /** Replies short of a field still end each wait: a balance with one decimal, a voucher reply with no error, a
     *  receiver found by mobile with no email. */
    @Test
    public void repliesShortOfAFieldStillEndTheWait() throws Exception {
        // The normal server is replaced by one that sends fixed replies per endpoint; the field is
        // set to null so tearDown leaves it alone.
        server.stop();
        server = null;
        // The wallet reply is the stored profile with balance "980.5"; the adamantium reply has a
        // description but no error field; the verifyqr reply has no email.
        HttpServer reply = AppTestSupport.startReplyServer("wallet", profile().put("balance", "980.5").toString(),
                "adamantium", "{\"description\":\"Try again later\"}",
                "verifyqr", "{\"id\":\"ZNV002\",\"name\":\"Ravi Kumar\",\"mobile\":\"9123456780\"}");
        try {
            WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
            // The one-decimal balance is shown exactly as received, not padded to two decimals.
            assertTrue(waitFor(() -> wallet.balanceText.getText().toString().equals("980.5"), 10000));

            Voucher voucher = Robolectric.buildActivity(Voucher.class).setup().get();
            voucher.codeInput.setText("GIFT100000000001");
            voucher.redeemButton.performClick();
            assertTrue(waitForDialog("Voucher Redeem Failed"));

            PayWithMobile pay = Robolectric.buildActivity(PayWithMobile.class).setup().get();
            proceed(pay, "9123456780", "10");
            assertTrue(waitForDialog("Name: Ravi Kumar\n\nMobile : 91XXXXXX80"));
        } finally {
            // Stopping with delay 0 in finally frees the port even when an assertion fails.
            reply.stop(0);
        }
    }

    /** A `response` reply on the wallet and "Invalid or Diabled User" on a payment clear the profile and open Login;
     *  without stored flags the wallet shows neither button. */
    @Test
    public void staleTokenSendsWalletAndPayToLogin() throws Exception {
        // No flags are stored in this test, so both wallet buttons must stay hidden.
        staleToken();
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        assertEquals(View.GONE, wallet.voucherButton.getVisibility());
        assertEquals(View.GONE, wallet.transferButton.getVisibility());
        Intent[] next = new Intent[1];
        assertTrue(waitFor(() -> (next[0] = shadowOf(wallet).getNextStartedActivity()) != null, 10000));
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        // Besides opening Login, the wallet removes the stored profile entirely.
        assertFalse(prefs().contains("config_part_primary"));

        // Restores the profile on the server and in prefs so the pay flow has a sender, then makes
        // its token stale again.
        AppTestSupport.storeProfile(server, "ZNV001", "asha@example.com", "Asha Verma");
        staleToken();
        PayWithMobile pay = Robolectric.buildActivity(PayWithMobile.class).setup().get();
        proceed(pay, "ravi@example.com", "50");
        assertTrue(waitForDialog("Confirm the user"));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm");
        assertTrue(waitForDialog("Please Relogin"));
        assertTrue(dialogTexts().contains("Someone tried to access your A/C"));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ReLogin");
        assertEquals(LoginActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs().contains("config_part_primary"));
        // The rejected payment leaves the sender's balance untouched.
        assertEquals("5000.00", server.balance("ZNV001"));
    }

    /** With the server gone, each wait dialog (wallet, voucher, pay) turns into its network error. */
    @Test
    public void networkErrorTurnsWaitDialogsIntoErrors() throws Exception {
        server.stop();
        server = null;
        Robolectric.buildActivity(WalletActivity.class).setup();
        assertTrue(waitForDialog("Network Error! please Retry"));
        assertTrue(dialogTexts().contains("Error"));

        Voucher voucher = Robolectric.buildActivity(Voucher.class).setup().get();
        voucher.codeInput.setText("GIFT100000000001");
        voucher.redeemButton.performClick();
        // The voucher screen must reuse its own wait dialog to show the error, so the latest
        // dialog has to be that same object.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() == voucher.dialog
                && dialogTexts().containsAll(Arrays.asList("Error", "Network Error! please Retry")), 10000));

        PayWithMobile pay = Robolectric.buildActivity(PayWithMobile.class).setup().get();
        proceed(pay, "ravi@example.com", "10");
        assertTrue(waitForDialog("Network Error!"));
    }

    private void proceed(PayWithMobile pay, String receiver, String amount) {
        // Sets both fields before the click; the tests call this again on the same screen to check
        // each input in turn.
        pay.numberInput.setText(receiver);
        pay.amountInput.setText(amount);
        pay.proceedButton.performClick();
    }

    private static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the latest dialog, which is the one most recently shown at the time of the call.
        return visibleTexts(dialog.getWindow().getDecorView());
    }

    /** Clicks the visible view showing exactly this text. */
    private static void click(View root, String text) {
        // Fails the test with the text in its message when no visible view shows it or the matched
        // view's click is not handled.
        assertTrue(text + " not shown", clickIn(root, text));
    }

    private static boolean clickIn(View view, String text) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // The match is exact and case-sensitive; performClick returns true only if the view has a
        // click listener.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            // Children are searched depth first, in order, and the first successful click ends the
            // search.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickIn(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.android.google.general.config", Context.MODE_PRIVATE);
    }

    private static JSONObject profile() throws Exception {
        // With no stored profile this returns an empty object, so a later put yields a profile
        // that has only that one field.
        return new JSONObject(prefs().getString("config_part_primary", "{}"));
    }

    private static void staleToken() throws Exception {
        // Only the token changes; the other profile fields are written back as they were.
        prefs().edit().putString("config_part_primary", profile().put("tocken", "stale").toString()).commit();
    }

    /** Ravi pays Asha through the server, as his own app would. */
    private void receive(int amount) throws Exception {
        // The form body is sent as the other account would send it, with that account's own server
        // token and SHA256.codeFive as iex.
        String body = "from_id=ZNV002&to_user=ZNV001&description=gift&iex=" + SHA256.codeFive
                + "&tocken=" + server.token("ZNV002") + "&amount=" + amount;
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + AppTestSupport.PORT + "/transfer").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // Reading the reply makes the POST go through; an error value other than "false" means the
        // server refused the transfer.
        assertEquals("false", new JSONObject(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("error"));
    }
}
