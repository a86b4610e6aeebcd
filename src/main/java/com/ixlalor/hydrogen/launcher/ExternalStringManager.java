/*
 * Keeps a process-wide singleton that maps untranslated default folder names to their translations
 * for the current resource locale. initInstance must run once before getInstance is used.
 * changeLocale rebuilds the map from two string arrays paired by index, and lookups return null
 * for any name not in the map.
 */
package com.ixlalor.hydrogen.launcher;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import junit.framework.Assert;

public class ExternalStringManager {

    private static final String LOG_TAG = ExternalStringManager.class.getSimpleName();

    private static ExternalStringManager s_instance;

    private Context m_Context;
    private Locale m_Locale = Locale.getDefault();

    String[] m_strOriginalFolderName;
    String[] m_strTranslatedFolderName;
    Map<String, String> m_mapTranslationsForDefaultFolder;

    private ExternalStringManager(Context context) {
        this.m_Context = context;
        // The map is built during construction, so lookups work as soon as initInstance returns.
        changeLocale(this.m_Context);
    }

    public static void initInstance(Context context) {
        // A second call keeps the first instance and its Context and only logs a warning.
        if(s_instance != null) {
            Log.w(LOG_TAG, "ExternalStringManager.initInstance() should not be called before");
        } else {
            s_instance = new ExternalStringManager(context);
        }
    }

    public static ExternalStringManager getInstance() {
        // junit's Assert.assertNotNull throws an AssertionFailedError when initInstance has not
        // run.
        Assert.assertNotNull("ExternalStringManager.initInstance() should be called before", s_instance);
        if(s_instance == null) {
            Log.w(LOG_TAG, "ExternalStringManager.initInstance() should be called before");
        }

        return s_instance;
    }

    /**
     * Rebuilds the map from the current resources of the Context stored at construction.
     */
    public void changeLocale() {
        changeLocale(this.m_Context);
    }

    private void changeLocale(Context context) {
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        m_Locale = conf.locale;
        Log.i(LOG_TAG, "changeLocale(): " + m_Locale);

        // A fresh map replaces the old one, so entries from the previous locale do not linger.
        m_mapTranslationsForDefaultFolder = new HashMap<String, String>();

        m_strOriginalFolderName = res.getStringArray(R.array.oem_default_folder_untranslated_names);
        m_strTranslatedFolderName = res.getStringArray(R.array.oem_default_folder_name);

        // Pairs by index up to the shorter array: 5 originals and 4 translations give 4 entries,
        // and the fifth original has no mapping. A repeated original keeps the translation from
        // its later index.
        int pairCount = Math.min(m_strOriginalFolderName.length, m_strTranslatedFolderName.length);
        for(int i = 0; i < pairCount; i++){
            String strOriginal = m_strOriginalFolderName[i];
            String strTranslated = m_strTranslatedFolderName[i];

            m_mapTranslationsForDefaultFolder.put(strOriginal, strTranslated);
        }
    }

    public String getTranslatedFolderFromLocalResources(String strOriginalFolderName) {
        Log.d(LOG_TAG, "getTranslatedFolderFromLocalResources() " + strOriginalFolderName);
        // Returns null for any name missing from the current map.
        return m_mapTranslationsForDefaultFolder.get(strOriginalFolderName);
    }
}
