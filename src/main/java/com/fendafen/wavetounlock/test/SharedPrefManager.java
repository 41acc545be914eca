/*
 * Stores and reads one integer theme value under the key themeValue in the private preferences
 * file named by SHARED_PREF_NAME.
 */
package com.fendafen.wavetounlock.test;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefManager {

    private static final String SHARED_PREF_NAME = "wavetounlock";

    /**
     * apply() writes asynchronously, so the returned true never reports whether the value reached
     * disk.
     */
    public static boolean setThemeValue(int themeValue, Context context) {
        SharedPreferences shared = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        shared.edit().putInt("themeValue", themeValue).apply();
        return true;
    }
    
    
    public static int getThemeValue(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // Returns 0 when nothing has been stored yet, so callers see 0 before any setThemeValue
        // call.
        return sharedPreferences.getInt("themeValue", 0);
    }
    
    
}
