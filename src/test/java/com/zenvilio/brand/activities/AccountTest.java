/*
 * Drives the account screens under Robolectric against a RechargeServer that is started on
 * AppTestSupport.PORT before each test and stopped after it. Helpers build a screen, type into its
 * fields by view id and click its buttons. They then poll the latest dialog's visible texts until
 * an expected message shows, because replies arrive on other threads. Hand-offs between screens
 * are checked by reading the intent the current activity started and building that activity from
 * it, so forgot password, code entry and the follow-up login chain through opened(). Tests that
 * stop the server, or swap in a server that answers fixed bodies per path, drive the error
 * dialogs.
 */
package com.zenvilio.brand.activities;

import static com.zenvilio.brand.AppTestSupport.visibleTexts;
import static com.zenvilio.brand.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.zenvilio.brand.AppTestSupport;
import com.zenvilio.brand.R;
import com.zenvilio.server.RechargeServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Login, sign-up, forgot password, reset with the code. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Holds a new server instance for each test, so expectations such as the next registered id
     * and starting balances hold in every test.
     */
    private RechargeServer server;

    @Before
    public void startServer() throws Exception {
        server = RechargeServer.start(AppTestSupport.PORT);
    }

    @After
    public void stopServer() {
        // Guards against a start that threw before the field was set.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * This is the same private preference file the app uses. Tests read the stored login profile
     * from it and write the sign-up flag into it.
     */
    private static SharedPreferences config() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.android.google.general.config", Context.MODE_PRIVATE);
    }

    /** Opens the login screen as MainActivity does. */
    private static LoginActivity openLogin() {
        // setup() runs create, start and resume, so the views exist before the helpers type into
        // them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static LoginActivity logIn(String user, String password) {
        LoginActivity login = openLogin();
        type(login, R.id.user, user);
        type(login, R.id.pass, password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /**
     * Returns an empty list when no dialog exists or the latest one is dismissed. This keeps
     * awaitDialog polling instead of matching text from a closed dialog.
     */
    private static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? new ArrayList<>() : visibleTexts(dialog.getWindow().getDecorView());
    }

    /** Waits until the latest dialog shows the text. */
    private static void awaitDialog(String text) throws InterruptedException {
        // Polls for up to 10000 ms. On failure, the message lists what the dialog showed instead.
        assertTrue("dialog never showed " + text + ", it shows " + dialogTexts(),
                waitFor(() -> dialogTexts().contains(text), 10000));
    }

    /**
     * Callers wait for the dialog first, because getLatestDialog is null until one has been shown.
     * The click goes to the first view whose text matches OK.
     */
    private static void confirmDialog() {
        View decor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        decor.findViewsWithText(found, "OK", View.FIND_VIEWS_WITH_TEXT);
        ((Button) found.get(0)).performClick();
    }

    /** Builds the screen the activity started last, checking its class. */
    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // opened only once through this helper.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** From the login screen: forgot password, enter the contact, request the code, confirm the reply. */
    private static Test requestCode(String contact) throws InterruptedException {
        LoginActivity login = openLogin();
        login.findViewById(R.id.forgot_password).performClick();
        reset_password reset = opened(login, reset_password.class);
        type(reset, R.id.contact, contact);
        reset.findViewById(R.id.change_password_button).performClick();
        // The dialog must appear before confirming, because confirmDialog reads the latest dialog.
        awaitDialog("Mail/OTP is sent");
        confirmDialog();
        // peek leaves the intent queued, so opened() below can still take it. The extra must be
        // true when the code screen is reached after a code was sent.
        assertTrue(shadowOf(reset).peekNextStartedActivity().getBooleanExtra("notnull", false));
        return opened(reset, Test.class);
    }

    /**
     * Fills contact, code and new password, then submits. The caller waits for the reply dialog.
     */
    private static void submitCode(Test screen, String contact, String code, String password) {
        type(screen, R.id.test_contact, contact);
        type(screen, R.id.test_code, code);
        type(screen, R.id.test_password, password);
        screen.findViewById(R.id.test_submit).performClick();
    }

    @org.junit.Test
    public void loginStoresTheProfileAndOpensHome() throws Exception {
        LoginActivity login = logIn("asha@example.com", "asha123");
        // The login screen finishes only after a successful reply, so waiting on isFinishing waits
        // for the network round trip.
        assertTrue(waitFor(login::isFinishing, 10000));
        assertEquals(SecondActivity_new.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The profile is stored as one JSON string. It must carry the id, the balance and the
        // exact token the server issued for that id.
        JSONObject profile = new JSONObject(config().getString("config_part_primary", "{}"));
        assertEquals("ZNV001", profile.getString("id"));
        assertEquals("5000.00", profile.getString("balance"));
        assertEquals(server.token("ZNV001"), profile.getString("tocken"));
    }

    @org.junit.Test
    public void loginFailureShowsTheStatusAndMessage() throws Exception {
        // A wrong password must produce a dialog with both the title and the server's message, and
        // must start no screen or store no profile.
        LoginActivity login = logIn("asha@example.com", "wrong");
        awaitDialog("Wrong username or password");
        assertTrue(dialogTexts().contains("Login Failed"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(config().contains("config_part_primary"));
    }

    @org.junit.Test
    public void loginNetworkErrorShowsNetworkTimeout() throws Exception {
        // With the server stopped the connection fails, and the app reports this as Network
        // Timeout.
        server.stop();
        logIn("asha@example.com", "asha123");
        awaitDialog("Network Timeout");
        assertTrue(dialogTexts().contains("Please Retry!!!"));
        confirmDialog();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @org.junit.Test
    public void unreadableRepliesTurnTheLoginAndResetWaitsIntoErrors() throws Exception {
        server.stop();
        // Both paths answer with HTML instead of JSON. The expected messages differ only in the
        // case of one letter, and contains() compares exactly, so the case matters.
        HttpServer reply = AppTestSupport.startReplyServer("login", "<html>Bad Gateway</html>", "resetemail", "<html>Bad Gateway</html>");
        try {
            logIn("asha@example.com", "asha123");
            awaitDialog("Something went wrong");
            confirmDialog();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            // The reset screen is built directly here, without the login screen's intent.
            reset_password reset = Robolectric.buildActivity(reset_password.class).setup().get();
            type(reset, R.id.contact, "asha@example.com");
            reset.findViewById(R.id.change_password_button).performClick();
            awaitDialog("Something went Wrong");
            confirmDialog();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            reply.stop(0);
        }
    }

    @org.junit.Test
    public void signupIsHiddenUnlessTheFlagIsTrue() {
        // Sign-up stays hidden both when the flag is absent and when it is the string false.
        assertEquals(View.GONE, openLogin().findViewById(R.id.signup_container).getVisibility());
        config().edit().putString("config_deep_link_state", "false").commit();
        assertEquals(View.GONE, openLogin().findViewById(R.id.signup_container).getVisibility());
    }

    @org.junit.Test
    public void signupOpensTheFormThatRegistersANewUser() throws Exception {
        // commit() writes synchronously, so the flag is in place before the login screen reads it
        // at creation.
        config().edit().putString("config_deep_link_state", "true").commit();
        LoginActivity login = openLogin();
        assertEquals(View.VISIBLE, login.findViewById(R.id.signup_container).getVisibility());
        login.findViewById(R.id.signup).performClick();
        RegisterActivity2 register = opened(login, RegisterActivity2.class);
        type(register, R.id.register_name, "Kiran Rao");
        type(register, R.id.register_email, "kiran@example.com");
        type(register, R.id.register_mobile, "9000000001");
        type(register, R.id.register_password, "kiran123");
        register.findViewById(R.id.register_submit).performClick();
        // The new account receives the next id the server hands out, and the test checks that it
        // starts with a zero balance.
        awaitDialog("Registered, your ID is ZNV004");
        confirmDialog();
        assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertTrue(register.isFinishing());
        // The balance is read from the server, so this proves the account was created there and
        // not only shown.
        assertEquals("0.00", server.balance("ZNV004"));
    }

    @org.junit.Test
    public void forgotPasswordSendsTheCodeAndOpensTheCodeScreen() throws Exception {
        Test code = requestCode("asha@example.com");
        // The server records the code it sent, and the code must be six characters long.
        assertEquals(6, server.lastResetCode().length());
        assertTrue(visibleTexts(code.getWindow().getDecorView()).contains("Reset Code"));
    }

    @org.junit.Test
    public void unknownContactShowsTheServersDescription() throws Exception {
        // A contact the server does not know must show the server's description and open no code
        // screen.
        reset_password reset = Robolectric.buildActivity(reset_password.class).setup().get();
        type(reset, R.id.contact, "nobody@example.com");
        reset.findViewById(R.id.change_password_button).performClick();
        awaitDialog("No account with this email or mobile");
        confirmDialog();
        assertNull(shadowOf(reset).getNextStartedActivity());
    }

    @org.junit.Test
    public void resetWithTheCodeThenTheNewPasswordLogsIn() throws Exception {
        Test code = requestCode("asha@example.com");
        // Submits the code the server actually issued, so only the password change itself is under
        // test.
        submitCode(code, "asha@example.com", server.lastResetCode(), "asha456");
        awaitDialog("Password changed, please log in");
        confirmDialog();
        Intent back = shadowOf(code).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP must be set on the intent back to login, so the reset screens beneath it are
        // dropped from the stack.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Logging in with the new password proves the server replaced the old one.
        LoginActivity login = logIn("asha@example.com", "asha456");
        assertTrue(waitFor(login::isFinishing, 10000));
        assertEquals(SecondActivity_new.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @org.junit.Test
    public void resetCodeButtonOpensTheCodeScreenWhereAWrongCodeIsRefused() throws Exception {
        reset_password reset = Robolectric.buildActivity(reset_password.class).setup().get();
        // This button opens the code screen with the reset extra and requests no code, so any
        // submitted code is checked against none sent.
        reset.findViewById(R.id.reset_code).performClick();
        assertTrue(shadowOf(reset).peekNextStartedActivity().getBooleanExtra("reset", false));
        Test code = opened(reset, Test.class);
        submitCode(code, "asha@example.com", "000000", "asha456");
        awaitDialog("Invalid reset code");
        confirmDialog();
        assertNull(shadowOf(code).getNextStartedActivity());
    }

    @org.junit.Test
    public void networkErrorTurnsEachWaitDialogIntoItsError() throws Exception {
        // Each screen's wait dialog must turn into its own error once the server is gone.
        server.stop();
        reset_password reset = Robolectric.buildActivity(reset_password.class).setup().get();
        type(reset, R.id.contact, "asha@example.com");
        reset.findViewById(R.id.change_password_button).performClick();
        awaitDialog("Something went Wrong");
        assertTrue(dialogTexts().contains("Network Error Occured"));

        RegisterActivity2 register = Robolectric.buildActivity(RegisterActivity2.class).setup().get();
        // Submitting the register form with every field empty still reaches the network, so the
        // error comes from the failed request.
        register.findViewById(R.id.register_submit).performClick();
        awaitDialog("Something went Wrong");

        Test code = Robolectric.buildActivity(Test.class).setup().get();
        submitCode(code, "asha@example.com", "123456", "asha456");
        awaitDialog("Something went Wrong");
    }
}
