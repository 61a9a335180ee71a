/*
 * Converts between kilograms and pounds and formats a weight given in kilograms for the unit
 * chosen in SettingsManager, converting only when that unit is not METRIC.
 */
package com.mitato.utils;

import android.content.Context;

import com.mitato.managers.SettingsManager;

import java.text.DecimalFormat;

public class WeightUtils {

  private static final float KILOGRAMS_TO_POUNDS_FACTOR = 2.20462f;

  public static float convertKilogramsToPounds(float kilograms) {
    return KILOGRAMS_TO_POUNDS_FACTOR * kilograms;
  }

  public static float convertPoundsToKilograms(float pounds) {
    return pounds / KILOGRAMS_TO_POUNDS_FACTOR;
  }

  public static String getWeightUnitString(Context context) {
    // Any unit other than METRIC yields lbs.
    return SettingsManager.getWeightUnit(context) == WeightUtils.Unit.METRIC ? "kgs" : "lbs";
  }

  public static String getWeightString(Context context, float kilograms) {
    double pounds = WeightUtils.convertKilogramsToPounds(kilograms);
    // The pattern keeps at most two decimals and drops trailing zeros: 10 kilograms shows as 10 in
    // metric and 22.05 in imperial, from 22.0462.
    return new DecimalFormat("#.##").format(SettingsManager.getWeightUnit(context) ==
        WeightUtils.Unit.METRIC ? kilograms : pounds);
  }

  public static String getWeightStringWithUnit(Context context, float kilograms) {
    return SettingsManager.getWeightUnit(context) == WeightUtils.Unit.METRIC
        ? new DecimalFormat("#.##").format(kilograms) + "kgs"
        : new DecimalFormat("#.##").format(WeightUtils.convertKilogramsToPounds(kilograms)) + "lbs";
  }

  public enum Unit {
    METRIC, IMPERIAL
  }
}
