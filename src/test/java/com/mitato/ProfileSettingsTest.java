/*
 * Checks the profile's history list and parts of the settings screen. It covers how logged sets
 * are listed and dated, how the weight unit is taken from the locale and then kept, and that the
 * help, contact and terms entries open their targets. The row helper flattens one adapter row into
 * a single string, so each assertion compares one value.
 */
package com.mitato;

import android.app.Activity;
import android.content.Intent;
import android.preference.ListPreference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mitato.managers.SettingsManager;
import com.mitato.utils.WeightUtils;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileSettingsTest extends AppSandbox {

    private String row(ProfileActivity profile, int position) {
        ListView list = profile.findViewById(android.R.id.list);
        View view = list.getAdapter().getView(position, null, list);
        TextView date = view.findViewById(R.id.date);
        // The bracketed date prefix appears only when the row's date view is visible, so a row
        // without one shares its day with the row above.
        return (date.getVisibility() == View.VISIBLE ? "[" + date.getText() + "] " : "")
                + ((TextView) view.findViewById(R.id.exercise)).getText() + ": "
                + ((TextView) view.findViewById(R.id.set)).getText();
    }

    @Test
    public void theProfileListsLoggedSetsNewestFirstWithTheDateOncePerDay() {
        startWorkout();
        saveSet(1, 2, 8, 20f);
        advanceMinutes(10);
        saveSet(10, 1, 10, 0f);
        // Advancing a full day puts the third set on a new date.
        advanceMinutes(24 * 60);
        saveSet(10, 1, 5, 10f);

        ProfileActivity profile = launch(ProfileActivity.class);
        assertEquals(3, ((ListView) profile.findViewById(android.R.id.list)).getAdapter().getCount());
        // Newest first: the next day's set leads with its date, and a push up with 0 weight reads
        // BODYWEIGHT. The bench press shares a day with the row above, so it has no date.
        assertEquals("[18 December] Push Up: 5 x +10kgs", row(profile, 0));
        assertEquals("[17 December] Push Up: 10 x BODYWEIGHT", row(profile, 1));
        assertEquals("Bench Press: 8 x 20kgs", row(profile, 2));

        profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theWeightUnitDefaultsByLocaleAndChangesWhatIsShown() {
        // Locale.setDefault changes the default for the whole JVM. The unit follows it only while
        // no unit is stored, as the later check shows.
        Locale.setDefault(Locale.US);
        startWorkout();
        saveSet(1, 2, 8, 20f);

        SettingsActivity settings = launch(SettingsActivity.class);
        ListPreference unit = (ListPreference) fragment(settings).findPreference(app.getString(R.string.pref_weight_unit));
        assertEquals("imperial", unit.getValue());
        ProfileActivity profile = launch(ProfileActivity.class);
        // 20 kg shows as 44.09 lbs (20 x 2.2046 ≈ 44.09), and the date uses the US month-then-day
        // order.
        assertEquals("[December 17] Bench Press: 8 x 44.09lbs", row(profile, 0));

        // Another locale no longer changes the stored unit; choosing one does.
        Locale.setDefault(Locale.GERMANY);
        assertEquals(WeightUtils.Unit.IMPERIAL, SettingsManager.getWeightUnit(app));
        unit.setValue("metric");
        profile = launch(ProfileActivity.class);
        // Choosing metric shows 20kgs again, with the date formatted for the German locale.
        assertEquals("[17. Dezember] Bench Press: 8 x 20kgs", row(profile, 0));
        assertEquals("20 kgs", WeightUtils.getWeightString(app, 20f) + " " + WeightUtils.getWeightUnitString(app));
    }

    @Test
    public void onlyTheUsLiberiaAndMyanmarDefaultToImperial() {
        // The empty country code gives a locale with no country, which falls back to metric.
        String[][] countries = {{"US", "IMPERIAL"}, {"LR", "IMPERIAL"}, {"MM", "IMPERIAL"}, {"GB", "METRIC"}, {"", "METRIC"}};
        for (String[] country : countries) {
            Locale.setDefault(new Locale("en", country[0]));
            // The country code is the assertion message, so a failure names its row.
            assertEquals(country[0], country[1], SettingsManager.getWeightUnit(app).name());
        }
    }

    @Test
    public void helpContactUsAndTermsOpenFromTheSettings() {
        SettingsActivity settings = launch(SettingsActivity.class);

        clickPreference(settings, R.string.pref_help);
        HelpActivity help = (HelpActivity) follow(settings);
        clickPreference(help, R.string.pref_help_log_barbell);
        Activity barbells = follow(help);
        assertTrue(barbells instanceof BarbellsLogHelpActivity);
        // The got-it button finishes the help page.
        click(barbells, R.id.got_it_button);
        assertTrue(barbells.isFinishing());
        clickPreference(help, R.string.pref_help_log_dumbbell);
        assertTrue(follow(help) instanceof DumbbellsLogHelpActivity);

        clickPreference(settings, R.string.pref_contact_us);
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        // checkActivities(true) makes Robolectric refuse intents that no installed activity can
        // handle, so the second tap reaches the no-email-client toast. It is switched back off
        // afterwards.
        shadowOf(app).checkActivities(true);
        clickPreference(settings, R.string.pref_contact_us);
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);

        clickPreference(settings, R.string.pref_terms_and_conditions);
        Activity terms = follow(settings);
        assertTrue(terms instanceof TermsAndConditionsActivity);
        assertEquals("Terms and conditions", ((TermsAndConditionsActivity) terms).getSupportActionBar().getTitle().toString());
    }
}
