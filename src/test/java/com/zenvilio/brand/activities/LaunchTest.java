/*
 * Checks the launch screen and the update flow against a local recharge server whose reply fields
 * each test sets with server.set. launch grants the permissions and starts MainActivity the way
 * the launcher does. Each test then waits for the screen MainActivity starts next: Login, the home
 * screen, the Update screen started for a result, the store handoff through Noti, or a retry state
 * when there is no network or the request fails. The helpers poll, because the server replies
 * arrive after setup returns. The last two tests check the update request's retry policy and the
 * path taken when permissions are denied.
 */
package com.zenvilio.brand.activities;

import static com.zenvilio.brand.AppTestSupport.grantLaunchPermissions;
import static com.zenvilio.brand.AppTestSupport.storeProfile;
import static com.zenvilio.brand.AppTestSupport.visibleTexts;
import static com.zenvilio.brand.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.zenvilio.brand.AppTestSupport;
import com.zenvilio.brand.R;
import com.zenvilio.brand.support.Noti;
import com.zenvilio.server.RechargeServer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Launch (MainActivity) and update screen (Update, Noti). */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private RechargeServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets a fresh server, so values set with server.set in one test do not carry
        // over to the next.
        server = RechargeServer.start(AppTestSupport.PORT);
    }

    @After
    public void stopServer() {
        // Two tests stop and restart the server themselves, so the field always holds the instance
        // that is still running.
        if (server != null) {
            server.stop();
        }
    }

    /** Launches MainActivity as the launcher does, with the permissions granted. */
    private MainActivity launch() {
        // Permissions are granted before the activity is built, so the launch does not stop at a
        // permission request; deniedPermissionOffersRetry skips this step to reach that request.
        grantLaunchPermissions();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /** Waits for the next screen the activity starts and returns its intent. */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        // A one-element array lets the polling lambda store the intent it found, because a lambda
        // can only capture effectively final locals.
        Intent[] next = new Intent[1];
        assertTrue(waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 10000));
        return next[0];
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static Button button(View root, String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches by text, not by exact label, so only the first Button that is
        // also shown is returned; the result is null when none is shown.
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button && view.isShown()) {
                return (Button) view;
            }
        }
        return null;
    }

    private void offerUpdate(String allowOld) {
        // Offers version 2 against the installed version 1; allowOld "false" makes the update
        // required and "true" makes it optional.
        server.set("update", "true");
        server.set("version_code", "2");
        server.set("allow_old", allowOld);
    }

    @Test
    public void launchStoresTheFlagsAndOpensLogin() throws Exception {
        server.set("update", "true"); // the installed version 1 is offered version 1: no update
        server.set("signup", "false");
        server.set("voucher", "false");
        // The tested effect is twofold: Login opens next, and the flags from the server reply are
        // saved to the app's shared preferences as strings.
        MainActivity main = launch();
        assertEquals(LoginActivity.class.getName(), screen(nextStarted(main)));
        assertEquals(main.getString(R.string.welcome_msg), main.welcomeText.getText().toString());
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.android.google.general.config", Context.MODE_PRIVATE);
        assertEquals("false", prefs.getString("config_deep_link_state", null));
        // The transfer flag is not set in this test, yet it must be stored as "true".
        assertEquals("true", prefs.getString("config_deep_transfer_state", null));
        assertEquals("false", prefs.getString("config_deep_vc_state", null));
    }

    @Test
    public void storedProfileOpensHome() throws Exception {
        storeProfile(server, "ZNV001", "asha@example.com", "Asha Verma");
        assertEquals(SecondActivity_new.class.getName(), screen(nextStarted(launch())));
    }

    @Test
    public void requiredUpdateOpensUpdateAndALongPressGoesOnToLogin() throws Exception {
        offerUpdate("false");
        MainActivity main = launch();
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        // MainActivity must start Update for a result, with request code 11, rather than with a
        // plain start.
        assertTrue(waitFor(() -> (asked[0] = shadowOf(main).getNextStartedActivityForResult()) != null, 10000));
        assertEquals(Update.class.getName(), screen(asked[0].intent));
        assertEquals(11, asked[0].requestCode);

        // The captured intent is used to build Update directly, because Robolectric does not start
        // the next activity by itself.
        Update update = Robolectric.buildActivity(Update.class, asked[0].intent).setup().get();
        // performLongClick returns true only when a long-click listener handled the press, so this
        // also checks that one is attached.
        assertTrue(update.findViewById(R.id.update_image).performLongClick());
        assertTrue(update.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());

        // Feeds Update's RESULT_OK back to MainActivity, the way the system would on return; this
        // makes MainActivity go on to Login.
        shadowOf(main).receiveResult(asked[0].intent, shadowOf(update).getResultCode(), null);
        assertEquals(LoginActivity.class.getName(), screen(nextStarted(main)));
    }

    @Test
    public void updateButtonOpensTheStorePage() {
        // Update is built with no intent here, so the button's handoff to Noti must not need any
        // extra.
        Update update = Robolectric.buildActivity(Update.class).setup().get();
        update.findViewById(R.id.update_button).performClick();
        Intent toNoti = shadowOf(update).getNextStartedActivity();
        assertEquals(Noti.class.getName(), screen(toNoti));
        assertEquals("TRUE", toNoti.getStringExtra("UPDATE"));

        Noti noti = Robolectric.buildActivity(Noti.class, toNoti).setup().get();
        // Noti must fire the store intent and finish during setup, with no user action.
        Intent store = shadowOf(noti).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.zenvilio.brand", store.getDataString());
        assertTrue(noti.isFinishing());
    }

    @Test
    public void optionalUpdatePostsTheNotificationAndGoesOnToLoginWhichRemovesIt() throws Exception {
        offerUpdate("true");
        MainActivity main = launch();
        Intent login = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), screen(login));
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The optional update posts a notification under id 6268, titled with the welcome message,
        // and still opens Login without waiting for an answer.
        assertEquals(main.getString(R.string.welcome_msg),
                shadowOf(shadowOf(manager).getNotification(6268)).getContentTitle().toString());
        // Only creating LoginActivity is needed to remove that notification.
        Robolectric.buildActivity(LoginActivity.class, login).setup();
        assertNull(shadowOf(manager).getNotification(6268));
    }

    @Test
    public void updateAlertOffersUpdateAndCancel() throws Exception {
        offerUpdate("false");
        server.set("alert", "true");
        server.set("title", "Update required");
        server.set("error", "This version is no longer supported");
        MainActivity main = launch();
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update required", shadowOf(alert).getTitle().toString());
        assertEquals("This version is no longer supported", shadowOf(alert).getMessage().toString());
        assertEquals("Cancel", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        Button update = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Update", update.getText().toString());
        // While the alert is shown, MainActivity must not have started Update for a result yet.
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        update.performClick();
        assertEquals(Noti.class.getName(), screen(nextStarted(main)));
        // Choosing Update in the alert hands off to Noti and finishes MainActivity instead of
        // returning to it.
        assertTrue(main.isFinishing());
    }

    @Test
    public void offlineShowsNoNetworkWithTurnOn() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both network types are marked disconnected and no network is active, so every
        // connectivity check the app can make sees it offline.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = launch();
        View root = main.findViewById(R.id.snackbar);
        // The TURN-ON button is searched from the root view, not only under the snackbar view, and
        // polled because it appears only after the connectivity check.
        assertTrue(waitFor(() -> button(root.getRootView(), "TURN-ON") != null, 10000));
        assertEquals("No Network Connectivity", main.welcomeText.getText().toString());
        assertEquals(View.VISIBLE, main.retryButton.getVisibility());
        assertEquals(View.GONE, main.progressBar.getVisibility());

        button(root.getRootView(), "TURN-ON").performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        // TURN-ON must open this settings activity by its class name.
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity", screen(settings));
    }

    @Test
    public void updateRequestErrorOffersRetry() throws Exception {
        // With the server stopped before launch, the update request fails, which puts MainActivity
        // in the retry state.
        server.stop();
        MainActivity main = launch();
        assertTrue(waitFor(() -> main.retryButton.getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, main.progressBar.getVisibility());
        // Restarting on the same port before the click lets the retried request succeed and go on
        // to Login; the field is reassigned so stopServer stops this new server.
        server = RechargeServer.start(AppTestSupport.PORT);
        main.retryButton.performClick();
        assertEquals(LoginActivity.class.getName(), screen(nextStarted(main)));
    }

    @Test
    public void updateRequestWaitsLongerOnItsOneRetryThenGivesTheErrorToItsListener() throws Exception {
        MainActivity main = launch();
        Request<?>[] sent = new Request<?>[1];
        // The listener is added after launch and still sees the update request, because the
        // request only finishes once the server replies.
        main.requestQueue.addRequestFinishedListener(request -> sent[0] = request);
        assertTrue(waitFor(() -> sent[0] != null, 10000));
        RetryPolicy policy = sent[0].getRetryPolicy();
        // The request is expected to start at 50000 ms; after one retry the timeout is 100000 ms
        // and the retry count is 1.
        assertEquals(50000, policy.getCurrentTimeout());
        policy.retry(new VolleyError("first"));
        assertEquals(100000, policy.getCurrentTimeout());
        assertEquals(1, policy.getCurrentRetryCount());
        VolleyError second = new VolleyError("second");
        try {
            // A second retry must rethrow the same error object, so the policy allows one retry
            // only and the second failure reaches the request's error listener.
            policy.retry(second);
            fail("the second failure must reach the error listener");
        } catch (VolleyError thrown) {
            assertSame(second, thrown);
        }
    }

    @Test
    public void deniedPermissionOffersRetry() {
        // Built without granting permissions, so MainActivity asks for them, with request code 33.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertNotNull(asked);
        assertEquals(33, asked.requestCode);
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        // Every permission is denied in the result, which must lead to the explanation text and a
        // Retry button.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);

        View root = main.getWindow().getDecorView();
        assertTrue(visibleTexts(root).contains("Please grant Permission\nOther wise app wont work"));
        Button retry = button(root, "Retry");
        retry.performClick();
        assertFalse(main.permissionDenied);
        // Retry clears the denied flag and makes a new permission request, so the last request is
        // no longer the one answered above.
        assertNotSame(asked, shadowOf(main).getLastRequestedPermission());
    }
}
