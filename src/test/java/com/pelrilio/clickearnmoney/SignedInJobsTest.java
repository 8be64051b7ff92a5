/*
 * Robolectric tests of Dashboard and its four bottom-navigation tabs against a local server; setUp
 * registers a new user for each test. loggedIn gets a Dashboard controller through
 * TestSupport.logIn and waits until the balance shows the new user's zero amount, which marks the
 * first details reply as applied. Tab switches, dialogs and button presses go through small
 * helpers that idle the main looper. Waits poll with waitFor because replies arrive on request
 * threads. Each path that ends the session finishes with the same check: the token is gone,
 * LoginActivity was started and Dashboard is finishing.
 */
package com.pelrilio.clickearnmoney;

import static com.pelrilio.clickearnmoney.TestSupport.text;
import static com.pelrilio.clickearnmoney.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.pelrilio.clickearnmoney.activities.Dashboard;
import com.pelrilio.clickearnmoney.activities.LoginActivity;
import com.pelrilio.clickearnmoney.activities.WebViewTaskActivity;
import com.pelrilio.clickearnmoney.fragments.EarningsFrag;
import com.pelrilio.clickearnmoney.fragments.Frag_Home;
import com.pelrilio.clickearnmoney.fragments.Frag_Refer;
import com.pelrilio.clickearnmoney.fragments.Profile;
import com.pelrilio.clickearnmoney.utils.SessionManger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Dashboard and its tabs, logged in from LoginActivity against the server. */
@RunWith(RobolectricTestRunner.class)
public class SignedInJobsTest {

    /**
     * Registered in setUp. Tests also check that it appears on screen.
     */
    private String mobile;
    private Dashboard dashboard;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        mobile = TestSupport.newMobile();
        TestSupport.register(mobile);
    }

    private ActivityController<Dashboard> loggedIn() throws Exception {
        ActivityController<Dashboard> controller = TestSupport.logIn(mobile).setup();
        dashboard = controller.get();
        // ₹0.00 is the wallet amount of a new user, so seeing it means the details reply has
        // reached the views.
        waitFor(() -> text(dashboard, R.id.balanceTopBar).equals("\u20B90.00"));
        return controller;
    }

    /**
     * Counts live Volley NetworkDispatcher threads across the process, which shows whether request
     * queues have been stopped.
     */
    private static long liveDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    private Fragment show(int itemId) {
        ((BottomNavigationView) dashboard.findViewById(R.id.bottomNavigationView)).setSelectedItemId(itemId);
        shadowOf(dashboard.getMainLooper()).idle();
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private void click(int id) {
        dashboard.findViewById(id).performClick();
    }

    private Intent nextStarted() {
        return shadowOf(dashboard).getNextStartedActivity();
    }

    private void waitForDialog(int messageId) throws InterruptedException {
        String message = dashboard.getString(messageId);
        // Matches on the message text, because the latest dialog may be an earlier one or a
        // different alert.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
    }

    private void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(dashboard.getMainLooper()).idle();
    }

    private void assertBackAtLoginWithTheSessionWiped() {
        // getStoredValue returns "" once the preferences are cleared, so this asserts that the
        // token was wiped.
        assertEquals("", new SessionManger(dashboard).getStoredValue("token"));
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Kept in the history, so the Google account picker's result comes back to sign-up.
        assertEquals(0, login.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void dashboardShowsCachedBalanceRefreshesItAndOpensTheLinks() throws Exception {
        // Only create() runs here, so no request has been answered yet. The balance still has its
        // initial text, and the link button only toasts an error.
        ActivityController<Dashboard> first = TestSupport.logIn(mobile);
        dashboard = first.create().get();
        assertEquals("\u20B9\u20B9\u20B9", text(dashboard, R.id.balanceTopBar));
        click(R.id.you_tube);
        assertEquals(dashboard.getString(R.string.youtube_link_error), ShadowToast.getTextOfLatestToast());

        // Starting and resuming sends the details request. Its reply fills the balance and caches
        // name, email, mobile, gender and wallet amount in the session.
        first.start().resume();
        waitFor(() -> text(dashboard, R.id.balanceTopBar).equals("\u20B90.00"));
        SessionManger session = new SessionManger(dashboard);
        assertEquals("Asha Rao asha@example.com " + mobile + " 0 0.00", session.getStoredValue("name") + " "
                + session.getStoredValue("email") + " " + session.getStoredValue("mobile") + " "
                + session.getStoredValue("gender") + " " + session.getStoredValue("wallet_amount"));
        click(R.id.you_tube);
        assertEquals("https://www.youtube.com/", nextStarted().getDataString());
        click(R.id.balanceTopBar);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("250"));

        // The next Dashboard shows the cached amount before any reply.
        dashboard = Robolectric.buildActivity(Dashboard.class).create().get();
        assertEquals("\u20B90.00", text(dashboard, R.id.balanceTopBar));
    }

    @Test
    public void staleTokenShowsSessionExpiredOnEveryScreenAndOkLeadsToLogin() throws Exception {
        // A token the server won't accept is written to the session before Dashboard starts.
        new SessionManger(RuntimeEnvironment.getApplication()).storeValue("token", "stale");
        dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        waitForDialog(R.string.str_session_expired);
        // Because the details request was refused, the balance never changes from its "000" text
        // to an amount.
        assertEquals("000", text(dashboard, R.id.balanceTopBar));
        // Each data tab sends its own request with the token. So after the previous dialog is
        // dismissed, each tab must raise the session-expired dialog again.
        for (int item : new int[]{R.id.navigation_income, R.id.navigation_refer}) {
            ShadowDialog.getLatestDialog().dismiss();
            show(item);
            waitForDialog(R.string.str_session_expired);
        }
        ShadowDialog.getLatestDialog().dismiss();
        show(R.id.navigation_home);
        // Home's task button also sends a request with the token and runs into the same dialog.
        click(R.id.btnTask);
        waitForDialog(R.string.str_session_expired);

        press(DialogInterface.BUTTON_POSITIVE);
        assertBackAtLoginWithTheSessionWiped();
    }

    @Test
    public void bottomNavigationShowsEachTab() throws Exception {
        loggedIn();
        assertTrue(show(R.id.navigation_income) instanceof EarningsFrag);
        assertTrue(show(R.id.navigation_refer) instanceof Frag_Refer);
        assertTrue(show(R.id.navigation_profile) instanceof Profile);
        assertTrue(show(R.id.navigation_home) instanceof Frag_Home);
    }

    @Test
    public void homeTaskOpensEachUnseenAdThenSaysAllDone() throws Exception {
        ActivityController<Dashboard> controller = loggedIn();
        // Home makes a request queue at each start and ends it at each stop.
        long dispatchers = liveDispatchers();
        // A full stop and restart must end with no more live dispatcher threads than were counted
        // before it.
        controller.pause().stop().restart().resume();
        waitFor(() -> liveDispatchers() <= dispatchers);
        assertTrue(dashboard.findViewById(R.id.adView) instanceof AdView);
        assertSame(dashboard, MobileAds.getRewardedVideoAdInstance(dashboard).getRewardedVideoAdListener());

        // The first task finishes Dashboard and starts WebViewTaskActivity for the first unseen
        // ad, with adCode, adName and adLink as extras.
        click(R.id.btnTask);
        waitFor(dashboard::isFinishing);
        Intent task = nextStarted();
        assertEquals(WebViewTaskActivity.class.getName(), task.getComponent().getClassName());
        assertEquals("AD101 Daily deals", task.getStringExtra("adCode") + " " + task.getStringExtra("adName"));
        // The task screen is built from the captured intent and loads adLink into its WebView.
        // Back from it starts a new Dashboard.
        WebViewTaskActivity taskScreen = Robolectric.buildActivity(WebViewTaskActivity.class, task).setup().get();
        WebView webView = taskScreen.findViewById(R.id.webView);
        assertEquals("https://www.example.com/ads/deals", shadowOf(webView).getLastLoadedUrl());
        taskScreen.onBackPressed();
        assertEquals(Dashboard.class.getName(), shadowOf(taskScreen).getNextStartedActivity().getComponent().getClassName());

        // Two more taps each start a task, and each started intent is consumed so the next peek
        // sees only the new one. The fourth tap gets the all-tasks-done dialog.
        for (int i = 0; i < 2; i++) {
            click(R.id.btnTask);
            waitFor(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
            nextStarted();
        }
        click(R.id.btnTask);
        waitForDialog(R.string.str_tasks_completed);

        // Offline, the task button toasts no-internet before any request.
        TestSupport.disconnect();
        click(R.id.btnTask);
        assertEquals(dashboard.getString(R.string.nointernet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void earningsListTheCreditedAdsOrSayThereAreNone() throws Exception {
        loggedIn();
        // A new user has no earnings, so the empty-state text becomes visible.
        View earnings = show(R.id.navigation_income).getView();
        TextView empty = earnings.findViewById(R.id.noresultsFoundText);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(dashboard.getString(R.string.str_no_earnings), empty.getText().toString());

        show(R.id.navigation_home);
        // Opening a task credits that ad, so a new Dashboard's earnings tab lists exactly that one
        // row.
        click(R.id.btnTask);
        waitFor(dashboard::isFinishing);
        dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        RecyclerView list = show(R.id.navigation_income).getView().findViewById(R.id.earningRV);
        waitFor(() -> list.getAdapter() != null);
        // Measuring and laying out by hand makes the RecyclerView create the row at position 0, so
        // it can be read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Daily deals", ((TextView) row.findViewById(R.id.earningName)).getText().toString());
        // The credited price "0.50" appears as sent, behind the rupee sign.
        assertEquals("\u20B90.50", ((TextView) row.findViewById(R.id.earningAmount)).getText().toString());
    }

    @Test
    public void referShowsTheShortLinkAndSharesIt() throws Exception {
        loggedIn();
        TextView link = show(R.id.navigation_refer).getView().findViewById(R.id.referLink);
        // The link counts as ready once it is the shortened form on the dynamic-link domain from
        // Constants.
        waitFor(() -> link.getText().toString().startsWith("https://clickearn.page.link/"));
        click(R.id.referButton);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share goes through a chooser, and its text ends with a newline followed by the shown
        // link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + link.getText()));

        // With no connection there is no link yet, and nothing is shared.
        show(R.id.navigation_home);
        TestSupport.disconnect();
        show(R.id.navigation_refer);
        click(R.id.referButton);
        // Without a link nothing is started; a toast explains that sharing failed.
        assertNull(nextStarted());
        assertEquals("Error occured while sharing information", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileShowsTheUserOpensItsLinksAndLogsOutAfterYes() throws Exception {
        loggedIn();
        show(R.id.navigation_profile);
        assertEquals("Asha Rao", text(dashboard, R.id.userProfileName));
        assertEquals(mobile, text(dashboard, R.id.userProfileMobile));

        // Each link row starts a view intent for its URL from string resources. Feedback and share
        // go through choosers, so their inner intent is read from EXTRA_INTENT.
        click(R.id.aboutUs);
        assertEquals(dashboard.getString(R.string.aboutus_url), nextStarted().getDataString());
        click(R.id.terms_conditions);
        assertEquals(dashboard.getString(R.string.terms_conditions_url), nextStarted().getDataString());
        click(R.id.privacy_policy);
        assertEquals(dashboard.getString(R.string.privacy_policy_url), nextStarted().getDataString());
        click(R.id.feedbackLL);
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@example.com", mail.getDataString());
        click(R.id.shareLL);
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(dashboard.getPackageName()));
        click(R.id.rateUsLL);
        assertEquals("market://details?id=" + dashboard.getPackageName(), nextStarted().getDataString());

        // No keeps both the token and Dashboard. Yes then clears the session and returns to login,
        // like the session-expired path.
        click(R.id.logout);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dashboard.isFinishing());
        assertFalse(new SessionManger(dashboard).getStoredValue("token").isEmpty());
        click(R.id.logout);
        press(DialogInterface.BUTTON_POSITIVE);
        assertBackAtLoginWithTheSessionWiped();
    }

    @Test
    public void profileShowsTheAppNameWhereNothingIsCached() {
        // With no user stored, the name, email and mobile fields each fall back to the app name.
        dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        show(R.id.navigation_profile);
        String appName = dashboard.getString(R.string.app_name);
        assertEquals(appName + appName + appName, text(dashboard, R.id.userProfileName)
                + text(dashboard, R.id.userProfileEmail) + text(dashboard, R.id.userProfileMobile));
    }
}
