/*
 * Static, stateless helpers used across the screens: a network check, input checks for the login
 * forms, pulling a server error message out of a JSON body, alert dialogs, and intents that hand
 * work to other apps (browser, mail, share sheet, store). The session-expired dialog is the one
 * helper that changes state. Its OK button clears the stored session through SessionManger and
 * then puts LoginActivity in place of the calling activity.
 */
package com.pelrilio.clickearnmoney.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.pelrilio.clickearnmoney.R;
import com.pelrilio.clickearnmoney.activities.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Helpers shared by the screens: connectivity, field checks, dialogs and outgoing intents.
 */
public class AppUtils {

    public static boolean checkConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both yield false here, instead of failing
        // on null.
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    // fieldType names the field being checked: 1 = mobile, 2 = password.
    public static boolean isFieldEmpty(String value, int fieldType) {
        return value == null || value.trim().isEmpty();
    }

    // A mobile number is ten digits.
    public static boolean isMobileValid(String mobile) {
        // matches needs the whole trimmed string to be digits. So "9876543210" passes, while nine
        // digits, eleven digits or "98765-3210" fail. Surrounding spaces are tolerated because of
        // trim.
        return mobile != null && mobile.trim().matches("[0-9]{10}");
    }

    // The message in the JSON body of a reply with an HTTP error status, or the unknown-error text
    // when the body has none.
    public static String errorMessage(Context context, String body) {
        try {
            // optString gives an empty string when the key is absent, and that case falls through
            // to the unknown-error text. A body that isn't a JSON object throws JSONException and
            // ends up at the same fallback.
            String message = new JSONObject(body).optString(context.getString(R.string.str_api_message));
            if (!message.isEmpty()) return message;
        } catch (JSONException e) {
            e.getMessage();
        }
        return context.getString(R.string.unknownerror);
    }

    public static void showPopDialog(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Tells the user the session is over; OK wipes the session and opens the login screen in
     * place of the current activity.
     */
    public static void isSessionExpired(final Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The session is cleared before the login screen starts, so the login
                        // screen opens with no stored token.
                        new SessionManger(activity).wipeOffAllData();
                        Intent intent = new Intent(activity, LoginActivity.class);
                        // CLEAR_TOP drops any activities above an existing LoginActivity in the
                        // task. Finishing the caller afterwards leaves the login screen showing.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                })
                .show();
    }

    public static void openBrowser(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void sendFeedBack(Context context, String email) {
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " feedback");
        context.startActivity(Intent.createChooser(intent, "Send feedback"));
    }

    public static void shareRewardsApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "Earn money by simply watching ads with " + context.getString(R.string.app_name)
                + ": https://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public static void rateRewardsApp(Context context) {
        // The store link is built from getPackageName, so it follows the installed application id.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }

    // The Wi-Fi MAC address as aa:bb:cc:dd:ee:ff, or "" when it can't be read.
    public static String getMacAddr() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = networkInterface.getHardwareAddress();
                // Only the interface named wlan0 that has a readable hardware address is
                // formatted. Every other interface is skipped, and if none qualifies the method
                // returns "".
                if (!networkInterface.getName().equalsIgnoreCase("wlan0") || mac == null) continue;
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    // Each byte is printed as two lowercase hex digits followed by a colon. For a
                    // negative byte, Formatter adds 256 first, so the output always stays two
                    // digits per byte.
                    builder.append(String.format("%02x:", b));
                }
                // This trims the trailing colon: six bytes build 18 characters, cut to 17. An
                // empty hardware address returns "".
                return builder.length() > 0 ? builder.substring(0, builder.length() - 1) : "";
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return "";
    }
}
