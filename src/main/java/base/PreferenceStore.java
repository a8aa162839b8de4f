/*
 * Reads and writes strings in one named private SharedPreferences file; putList and getMap use a
 * separate file per list name. Writes use apply, which updates memory at once and saves to disk in
 * the background.
 */
package base;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.Map;

/**
 * SharedPreferences 存取
 */
public class PreferenceStore {

    private final Context context;
    private final SharedPreferences prefs;

    public PreferenceStore(Context context, String name) {
        this.context = context;
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String get(String key) {
        // A missing key reads as the empty string.
        return prefs.getString(key, "");
    }

    public String get(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }

    /**
     * 列表单独存为名为 name 的文件，每项以序号为键
     */
    public void putList(String name, List<String> list) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        // Clearing first drops entries left from a longer earlier list. A 3-item list written
        // after a 5-item one leaves only keys "0", "1" and "2".
        editor.clear();
        for (int i = 0; i < list.size(); i++) {
            editor.putString(String.valueOf(i), list.get(i));
        }
        editor.apply();
    }

    public Map<String, ?> getMap(String name) {
        // The keys are the index strings written by putList; callers rebuild the list order from
        // them.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll();
    }
}
