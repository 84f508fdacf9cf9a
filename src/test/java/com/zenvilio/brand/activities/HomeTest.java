/*
 * Checks the home screen against a local recharge server that holds one stored profile. setUp
 * starts the server and stores the profile before each test, and tearDown stops it afterwards. The
 * single test reads the drawer header, then clicks each of the eight drawer rows in turn. For each
 * click it checks the screen that opens: the four recharge rows open the tabbed screen on the
 * matching page, the next three open their own screens, and the last shows a dialog that must be
 * closed through its OK button.
 */
package com.zenvilio.brand.activities;

import static com.zenvilio.brand.AppTestSupport.appFragment;
import static com.zenvilio.brand.AppTestSupport.openStarted;
import static com.zenvilio.brand.AppTestSupport.visibleTexts;
import static com.zenvilio.brand.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.view.ViewGroup;

import com.zenvilio.brand.AppTestSupport;
import com.zenvilio.brand.datacard.DataCardFragment;
import com.zenvilio.brand.datacard.DthRechargeFragment;
import com.zenvilio.brand.datacard.MobileFragment;
import com.zenvilio.brand.datacard.PostpaidFragment;
import com.zenvilio.server.RechargeServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's header and drawer list. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private RechargeServer server;

    @Before
    public void setUp() throws Exception {
        // The server listens on the shared fixed port, so it is started before the activity is
        // built and stopped in tearDown, which frees the port for the next test.
        server = RechargeServer.start(AppTestSupport.PORT);
        // The balance text asserted in the test comes from this stored profile and server account,
        // not from the activity.
        AppTestSupport.storeProfile(server, "ZNV001", "asha@example.com", "Asha Verma");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The header shows the stored user; each row opens its screen (the recharge rows on their tab), About its dialog. */
    @Test
    public void drawerOpensEveryScreen() throws Exception {
        SecondActivity_new home = Robolectric.buildActivity(SecondActivity_new.class).setup().get();
        assertTrue(visibleTexts(home.getWindow().getDecorView()).containsAll(Arrays.asList("Asha Verma", "Balance: 5000.00",
                "Mobile", "Postpaid", "DTH", "Data Card", "Wallet", "Transactions", "Agents", "About")));
        // The drawer list's first child is the group that holds the rows; the child indexes 0 to 7
        // below follow the order of the labels checked above.
        ViewGroup rows = (ViewGroup) home.drawerList.getChildAt(0);
        assertTrue(rows.getChildAt(0).isSelected()); // the first row stays highlighted while the others are bound

        Class<?>[] forms = {MobileFragment.class, PostpaidFragment.class, DthRechargeFragment.class, DataCardFragment.class};
        // Rows 0 to 3 are the recharge rows; each is expected to pass its own index as the
        // TabIndex string extra, so row 2 (DTH) must open the tabs with "2" and show the
        // DthRechargeFragment page.
        for (int row = 0; row < 4; row++) {
            rows.getChildAt(row).performClick();
            // openStarted is called once per click, so each click must start exactly the screen
            // checked for it.
            Activity tabs = openStarted(home);
            assertEquals(ScrollableTabsActivity.class, tabs.getClass());
            assertEquals(String.valueOf(row), tabs.getIntent().getStringExtra("TabIndex"));
            assertEquals(forms[row], appFragment(shownPage(tabs)).getClass());
        }
        Class<?>[] screens = {WalletActivity.class, Transaction_Activity.class, Agents.class};
        // Rows 4 to 6 map to screens[row - 4], so row 5 must start Transaction_Activity.
        for (int row = 4; row < 7; row++) {
            rows.getChildAt(row).performClick();
            assertEquals(screens[row - 4], openStarted(home).getClass());
        }

        rows.getChildAt(7).performClick();
        // The dialog may appear after the click returns, so the test polls for up to 10000 ms
        // instead of reading it at once.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(about.getWindow().getDecorView()).contains("support@rechargeportal.example"));
        // Only the last clicked row stays highlighted.
        assertTrue(rows.getChildAt(7).isSelected());
        assertFalse(rows.getChildAt(0).isSelected());
        // The dialog is closed through its own OK button, and the wait confirms that this button
        // dismisses it.
        about.findViewById(com.zenvilio.brand.R.id.about_ok).performClick();
        assertTrue(waitFor(() -> !about.isShowing(), 10000));
    }

    @SuppressWarnings("deprecation")
    private static Fragment shownPage(Activity tabs) {
        // Returns the first fragment that is added and not hidden, which is taken to be the page
        // on screen; it returns null when no fragment qualifies.
        for (Fragment page : tabs.getFragmentManager().getFragments()) {
            if (page.isAdded() && !page.isHidden()) {
                return page;
            }
        }
        return null;
    }
}
