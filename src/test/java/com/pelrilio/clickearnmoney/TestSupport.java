/*
 * Helpers for Robolectric tests that reach the local test server over real HTTP. startServer
 * brings the server up in-process, and register creates an account by posting JSON straight to
 * Constants.REGISTER. Both register and logIn use PASSWORD, so any mobile from newMobile that
 * register accepted can then sign in through the login screen. waitFor lets asynchronous replies
 * reach the activities by idling the main looper between checks. logIn drives LoginActivity's
 * fields and button and returns a controller for the Dashboard built from the intent it started.
 */
package com.pelrilio.clickearnmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrilio.clickearnmoney.activities.Dashboard;
import com.pelrilio.clickearnmoney.activities.LoginActivity;
import com.pelrilio.clickearnmoney.utils.Constants;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/** Starts the server replacement and waits for Volley's replies on the main looper. */
class TestSupport {

    static final String PASSWORD = "secret1";

    static void startServer() throws Exception {
        ApiServer.start();
    }

    /** A ten-digit mobile the server has not seen in this run. */
    static String newMobile() {
        // The result is always ten digits: the remainder lies between -999999999 and 999999999, so
        // a nanoTime ending in 456789012 gives 9456789012, and a negative one still gives at least
        // 8000000001.
        return String.valueOf(9000000000L + System.nanoTime() % 1000000000L);
    }

    /** Registers a user straight with the server, for tests of the signed-in screens. */
    static void register(String mobile) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Constants.REGISTER).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new JSONObject().put("name", "Asha Rao").put("email", "asha@example.com").put("mobile", mobile)
                    .put("password", PASSWORD).put("gender", "0").toString().getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and reads the status, so the test fails right here if
        // the server refuses the sign-up.
        assertEquals(200, connection.getResponseCode());
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each sleep, so one that already holds returns at once
        // without idling the looper.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop so that a condition made true by the 500th idle still
        // passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void disconnect() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow keeps this null value, so later calls to getActiveNetworkInfo in the same
        // test see no network.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** Logs in through LoginActivity and gives the Dashboard it opens, not yet created. */
    static ActivityController<Dashboard> logIn(String mobile) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.loginMobile, mobile);
        type(login, R.id.loginPassword, PASSWORD);
        login.findViewById(R.id.loginFAB).performClick();
        waitFor(login::isFinishing);
        // This takes the intent LoginActivity started before finishing and gives null if it
        // started none.
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(Dashboard.class, next);
    }
}
