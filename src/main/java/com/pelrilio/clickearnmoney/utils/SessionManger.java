package com.pelrilio.clickearnmoney.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the signed-in user's token and cached details in shared preferences.
 */
public class SessionManger {

    private final SharedPreferences preferences;

    public SessionManger(Context context) {
        preferences = context.getSharedPreferences("rewardsapp_session", Context.MODE_PRIVATE);
    }

    public void storeValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    // Gives "" when nothing is stored under the key.
    public String getStoredValue(String key) {
        return preferences.getString(key, "");
    }

    public void wipeOffAllData() {
        preferences.edit().clear().apply();
    }
}
