/*
 * Maps the stored font-size preference, kept as a position string "0" to "29", onto text sizes:
 * getEntries labels position i as i + 10 and getFontValue adds the same 10, so the label the user
 * picks equals the size applied.
 */
package com.fenneno;

import android.content.Context;
import android.preference.PreferenceManager;

public class MyPref {

    public static int getFontValue(Context mContext) {
        int value;
        try {
            // With no stored value the default "5" gives 5 + 10 = 15; a stored "7" gives 17.
            value = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(mContext).getString(mContext.getString(R.string.loc_settings), "5"));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return value + 10;

    }

    public static int getFontIndex(Context mContext) {
        // Unlike getFontValue this has no catch, so a non-numeric stored value throws here.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(mContext).getString(mContext.getString(R.string.loc_settings), "5"));
    }

    public static CharSequence[] getEntries() {
        CharSequence[] entries = new CharSequence[30];
        for (int i = 10; i < 40; i++) {
            entries[i - 10] = "" + i;
        }

        return entries;
    }

    public static CharSequence[] getEntriesValues() {
        CharSequence[] entriesvalues = new CharSequence[30];
        for (int i = 0; i < 30; i++) {
            entriesvalues[i] = "" + i;
        }

        return entriesvalues;
    }
}
