package com.mivavel.pdd.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Key-value store of the app (token, user info, city, base_url ...), kept in the default
 * SharedPreferences. prefHolder hands out one shared instance. A key never stored reads as "" or false.
 */
public interface IPreference {

    PrefHolder prefHolder = new PrefHolder();

    void put(String key, String value);

    void put(String key, boolean value);

    String getString(String key);

    boolean getBoolean(String key);

    class PrefHolder {
        private Pref preference;

        // One instance per application (a new Application, as in each test run, gets its own).
        public synchronized IPreference getPreference(Context context) {
            Context app = context.getApplicationContext();
            if (preference == null || preference.context != app) {
                preference = new Pref(app);
            }
            return preference;
        }
    }

    class Pref implements IPreference {
        private final Context context;
        private final SharedPreferences sp;

        Pref(Context context) {
            this.context = context;
            this.sp = PreferenceManager.getDefaultSharedPreferences(context);
        }

        @Override
        public void put(String key, String value) {
            sp.edit().putString(key, value).apply();
        }

        @Override
        public void put(String key, boolean value) {
            sp.edit().putBoolean(key, value).apply();
        }

        @Override
        public String getString(String key) {
            return sp.getString(key, "");
        }

        @Override
        public boolean getBoolean(String key) {
            return sp.getBoolean(key, false);
        }
    }
}
