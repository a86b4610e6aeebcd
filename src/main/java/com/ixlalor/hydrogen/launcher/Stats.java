package com.ixlalor.hydrogen.launcher;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

/**
 * The apps started from the search, one entry per package with the time it was last started.
 */
public class Stats {

    private static final String PREFERENCES = "search_app_history";

    private final SharedPreferences mPreferences;
    private final ArrayList<String> mHistoryAppPkgs = new ArrayList<String>();
    private final ArrayList<Long> mHistoryTime = new ArrayList<Long>();

    public Stats(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void recordAppHistory(String pkg, long time) {
        mPreferences.edit().putLong(pkg, time).apply();
    }

    /** Reads the history into the two parallel lists; true when there is any. */
    public boolean loadHistory() {
        mHistoryAppPkgs.clear();
        mHistoryTime.clear();
        for (Map.Entry<String, ?> entry : mPreferences.getAll().entrySet()) {
            mHistoryAppPkgs.add(entry.getKey());
            mHistoryTime.add((Long) entry.getValue());
        }
        return !mHistoryAppPkgs.isEmpty();
    }

    public ArrayList<String> getHistoryAppPkgs() {
        return mHistoryAppPkgs;
    }

    public ArrayList<Long> getHistoryTime() {
        return mHistoryTime;
    }
}
