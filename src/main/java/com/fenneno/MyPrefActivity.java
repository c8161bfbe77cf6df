/*
 * Edits the font-size list preference and, when the size it yields differs from the one held in
 * MyFontHandler, stores the new size there and restarts the main activity so its screens are
 * rebuilt with it. The list is filled from MyPref in onCreate, and the change listener registered
 * there is removed again in onDestroy.
 */
package com.fenneno;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class MyPrefActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_preferences);

        ListPreference lp = (ListPreference) findPreference(getString(R.string.loc_settings));
        lp.setEntries(MyPref.getEntries());
        lp.setEntryValues(MyPref.getEntriesValues());
        // Entry values are "0" to "29", so the stored value doubles as the list index.
        lp.setValueIndex(MyPref.getFontIndex(getApplicationContext()));

        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // The listener fires for a change to any key; comparing the sizes means only a real font
        // change leads to a restart.
        if (MyFontHandler.fontSize != MyPref.getFontValue(GoggagaActivity.me)) {
            Toast.makeText(getApplicationContext(), "Font updating....", Toast.LENGTH_LONG).show();

            MyFontHandler.fontSize = MyPref.getFontValue(GoggagaActivity.me);

            // restart the main activity so the new font size is applied
            try {
                finish();
                GoggagaActivity.me.finish();
            } catch (Exception e) {

            }
            // The new main activity is started after the try block, so it still starts if
            // finishing throws.
            startActivity(new Intent(GoggagaActivity.me, GoggagaActivity.class));
        }

    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
}
