/*
 * Builds a help preference screen from R.xml.help and wires two entries to open the barbell and
 * dumbbell help screens, passing null where an exercise would go.
 */
package com.mitato;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

public class HelpFragment extends PreferenceFragment {

    private final Preference.OnPreferenceClickListener mBarbellHelpClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            BarbellsLogHelpActivity.start(getActivity(), null);
            return true;
        }
    };

    private final Preference.OnPreferenceClickListener mDumbbellsHelpClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            DumbbellsLogHelpActivity.start(getActivity(), null);
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.help);

        // Preferences are found by keys read from string resources, so those keys must match the
        // entries in R.xml.help, or findPreference returns null.
        findPreference(getString(R.string.pref_help_log_barbell)).setOnPreferenceClickListener(mBarbellHelpClickListener);
        findPreference(getString(R.string.pref_help_log_dumbbell)).setOnPreferenceClickListener(mDumbbellsHelpClickListener);
    }
}
