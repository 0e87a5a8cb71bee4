package com.melmetro.mypdfreader;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the user has purchased, kept in its own preferences so it outlives the activities.
 */
public class MySession {
    private final SharedPreferences prefs;

    public MySession(Context context) {
        prefs = context.getSharedPreferences("MySession", Context.MODE_PRIVATE);
    }

    public boolean isUserPurchases() {
        return prefs.getBoolean("purchased", false);
    }

    public void setUserPurchased(boolean purchased) {
        prefs.edit().putBoolean("purchased", purchased).apply();
    }
}
