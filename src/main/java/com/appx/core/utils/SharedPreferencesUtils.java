package com.appx.core.utils;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.List;

public final class SharedPreferencesUtils {
    // Stores the list as Gson JSON under the key, as the other slug lists are kept.
    public static void putStringList(List<String> list, SharedPreferences.Editor editor, String key) {
        editor.putString(key, new Gson().toJson(list)).apply();
    }
}
