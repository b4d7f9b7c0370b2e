package androidx.datastore.preferences.protobuf;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.List;

public final class K_2 {
    // Stores the list as Gson JSON under the key, as the other slug lists are kept.
    public static void y(List<String> list, SharedPreferences.Editor editor, String key) {
        editor.putString(key, new Gson().toJson(list)).apply();
    }
}
