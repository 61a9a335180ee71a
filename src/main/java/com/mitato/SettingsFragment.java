/*
 * Shows the app settings screen from an XML resource and handles clicks on four preferences. The
 * Google Fit switch is the only stateful one. Turning it on shows it unchecked until the connect
 * flow returns a result. Turning it off disconnects only when no workout is in progress, and
 * otherwise puts the switch back on and asks the user to end the workout first. The other entries
 * open help, an email chooser, or the terms screen.
 */
package com.mitato;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.Toast;

import com.mitato.dialogs.EndWorkoutBeforeDisconnectingGoogleFitDialogFragment;
import com.mitato.managers.GoogleFitManager;
import com.mitato.managers.SettingsManager;
import com.mitato.managers.WorkoutManager;
import com.mitato.utils.TrackerUtils;

public class SettingsFragment extends PreferenceFragment {

    /**
     * Request code for the connect flow, matched in onActivityResult.
     */
    private static final int REQUEST_GOOGLE_FIT = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults are applied before the preferences are inflated, so the switches start from
        // stored values.
        SettingsManager.setDefaults(getActivity());

        addPreferencesFromResource(R.xml.settings);

        findPreference(getString(R.string.pref_google_fit_enabled)).setOnPreferenceClickListener(mGoogleFitClickListener);
        findPreference(getString(R.string.pref_help)).setOnPreferenceClickListener(mHelpClickListener);
        findPreference(getString(R.string.pref_contact_us)).setOnPreferenceClickListener(mContactUsClickListener);
        findPreference(getString(R.string.pref_terms_and_conditions)).setOnPreferenceClickListener(mTermsAndConditionsClickListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK and canceled results change the switch. Any other result code leaves it as it
        // was.
        if (requestCode == REQUEST_GOOGLE_FIT) {
            if (resultCode == Activity.RESULT_OK) {
                ((SwitchPreference) findPreference(getString(R.string.pref_google_fit_enabled))).setChecked(true);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                ((SwitchPreference) findPreference(getString(R.string.pref_google_fit_enabled))).setChecked(false);
            }
        }
    }

    private final Preference.OnPreferenceClickListener mGoogleFitClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // The setting is read after the click has toggled it. When it reads as on, the user is
            // turning sync on, so the switch is cleared until the connect result arrives.
            final boolean enabled = SettingsManager.isGoogleFitEnabled(getActivity());

            if (enabled) {
                // stays unchecked until the connect result comes back
                ((SwitchPreference) findPreference(getString(R.string.pref_google_fit_enabled))).setChecked(false);
                ConnectToGoogleFitHelpActivity.startForResultFromSettings(SettingsFragment.this, REQUEST_GOOGLE_FIT);
            } else {
                // Disconnecting is refused while a workout runs. The switch is set back on and a
                // dialog asks the user to end the workout first.
                if (!WorkoutManager.getInstance(getActivity()).isWorkoutInProgress()) {
                    TrackerUtils.sendDisconnectGoogleFit(getActivity());
                    GoogleFitManager.disconnect(getActivity());
                } else {
                    ((SwitchPreference) findPreference(getString(R.string.pref_google_fit_enabled))).setChecked(true);
                    new EndWorkoutBeforeDisconnectingGoogleFitDialogFragment().show(getFragmentManager(), null);
                }
            }
            return true;
        }
    };

    private final Preference.OnPreferenceClickListener mHelpClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            HelpActivity.start(getActivity());
            return true;
        }
    };

    private final Preference.OnPreferenceClickListener mContactUsClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // message/rfc822 with a chooser narrows the targets to email apps. If none is
            // installed, the exception is caught and a toast is shown instead of crashing.
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@fitness-app.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");

            try {
                startActivity(Intent.createChooser(intent, "Contact Us"));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
            // Every listener here returns true to mark the click as handled.
            return true;
        }
    };

    private final Preference.OnPreferenceClickListener mTermsAndConditionsClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            TermsAndConditionsActivity.start(getActivity());
            return true;
        }
    };
}
