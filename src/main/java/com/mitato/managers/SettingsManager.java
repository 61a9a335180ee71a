/*
 * Reads and writes app preferences in the default SharedPreferences: the weight unit, stored as a
 * lowercase enum name, and whether Google Fit syncing is on. getWeightUnit works out a
 * locale-based default and lets a stored value override it. setDefaults writes that default once,
 * so later reads find a stored value.
 */
package com.mitato.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mitato.R;
import com.mitato.base.NextManager;
import com.mitato.utils.WeightUtils;

import java.util.Locale;

public class SettingsManager extends NextManager {
    private static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * If the user hasn't set the default settings yet, set the default based on their
     * current locale.
     */
    public static void setDefaults(Context context) {
        String weightUnitPrefKey = context.getString(R.string.pref_weight_unit);
        // The contains check keeps any stored choice. When the key is absent, getWeightUnit can
        // only return the locale default, and that default is what gets persisted.
        if (!getSharedPreferences(context).contains(weightUnitPrefKey)) {
            setWeightUnit(context, getWeightUnit(context));
        }
    }

    /**
     * If the user hasn't set a weight unit preference, returns the default
     * preference based on the user's locale.
     */
    public static WeightUtils.Unit getWeightUnit(Context context) {
        String devicePreferredCountry = Locale.getDefault().getCountry();
        WeightUtils.Unit unit;
        // Only the country codes US, LR and MM map to IMPERIAL. Every other country falls through
        // to METRIC.
        if ("US".equals(devicePreferredCountry) ||
                "LR".equals(devicePreferredCountry) ||
                "MM".equals(devicePreferredCountry)) {
            unit = WeightUtils.Unit.IMPERIAL;
        } else {
            unit = WeightUtils.Unit.METRIC;
        }
        String weightUnitPreferenceKey = context.getString(R.string.pref_weight_unit);
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        if (sharedPreferences.contains(weightUnitPreferenceKey)) {
            String weightUnitPreference
                    = sharedPreferences.getString(weightUnitPreferenceKey,
                    WeightUtils.Unit.METRIC.name());
            // A stored "imperial" is upper-cased with Locale.US to "IMPERIAL" to match the enum
            // constant. A stored value that names no constant makes valueOf throw.
            unit = WeightUtils.Unit.valueOf(weightUnitPreference.toUpperCase(Locale.US));
        }
        return unit;
    }

    private static void setWeightUnit(Context context, WeightUtils.Unit unit) {
        String weightUnitPreferenceKey = context.getString(R.string.pref_weight_unit);
        // Writes unit.name() in lowercase, the form that getWeightUnit upper-cases again. commit()
        // writes synchronously before returning.
        getSharedPreferences(context)
                .edit()
                .putString(weightUnitPreferenceKey, unit.name().toLowerCase(Locale.US))
                .commit();
    }

    public static void setGoogleFitEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(context.getString(R.string.pref_google_fit_enabled), enabled)
                .commit();
    }

    /**
     * Google Fit syncing counts as off until setGoogleFitEnabled has stored true.
     */
    public static boolean isGoogleFitEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.pref_google_fit_enabled), false);
    }
}
