/*
 * Sends Google Analytics events for user actions such as workouts, exercise selection, saved sets,
 * Google Fit and custom exercises. Each public method builds an EventBuilder from a category,
 * action and label, optionally adds custom dimensions and metrics keyed by the index constants,
 * then passes it to a sendEvent overload. The category and action are always string resources; the
 * label is a resource or a literal. Activity and Service callers send through the Tracker that
 * NextApplication returns, while plain Context callers get a new Tracker from getTracker per
 * event. Flags are sent as the strings yes or no.
 */
package com.mitato.utils;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mitato.R;
import com.mitato.base.NextApplication;
import com.mitato.models.ExerciseEquipment;
import com.mitato.models.Set;

public class TrackerUtils {

  /**
   * Every boolean dimension is written as one of these two strings rather than true or false.
   */
  private static final String DIMENSION_VALUE_YES = "yes";
  private static final String DIMENSION_VALUE_NO = "no";
  /**
   * Custom dimension indices; each number names a slot in the analytics property, so renumbering
   * sends values to a different dimension.
   */
  private static final int CUSTOM_DIMENSION_EXERCISE_NAME = 1;
  private static final int CUSTOM_DIMENSION_IS_PREDICTION = 2;
  private static final int CUSTOM_DIMENSION_SET_NUMBER = 3;
  private static final int CUSTOM_DIMENSION_SEARCH_STRING = 4;
  private static final int CUSTOM_DIMENSION_HAD_PREDICTIONS = 5;
  private static final int CUSTOM_DIMENSION_IS_REP_COUNT_PREDICTION = 6;
  private static final int CUSTOM_DIMENSION_IS_WEIGHT_PREDICTION = 7;
  private static final int CUSTOM_DIMENSION_CONNECTED_TO_GOOGLE_FIT = 8;
  private static final int CUSTOM_DIMENSION_IS_SEARCH_RESULT = 9;
  private static final int CUSTOM_DIMENSION_IS_CUSTOM = 10;
  /**
   * Custom metric indices, numbered apart from the dimensions, so metric 3 and dimension 3 are
   * different slots.
   */
  private static final int CUSTOM_METRIC_WEIGHT = 1;
  private static final int CUSTOM_METRIC_REP_COUNT = 2;
  private static final int CUSTOM_METRIC_SET_NUMBER = 3;
  private static final int CUSTOM_METRIC_SET_WEIGHT_DIFF_FROM_PREDICTION = 4;
  private static final int CUSTOM_METRIC_SET_REP_COUNT_DIFF_FROM_PREDICTION = 5;
  private static final int CUSTOM_METRIC_SET_WEIGHT_ABS_DIFF_FROM_PREDICTION = 6;
  private static final int CUSTOM_METRIC_SET_REP_COUNT_ABS_DIFF_FROM_PREDICTION = 7;

  /**
   * Builds a new Tracker from the XML configuration on every call and turns on advertising ID
   * collection; the Context path of sendEvent calls this once per event.
   */
  public static Tracker getTracker(Context context) {
    Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.google_analytics_tracker);
    tracker.enableAdvertisingIdCollection(true);
    return tracker;
  }

  // Workout

  public static void sendStartWorkout(Activity activity) {
    sendEvent(activity, R.string.workout_category, R.string.button_press_action, R.string.start_label);
  }

  public static void sendContinueWorkout(Activity activity) {
    sendEvent(activity, R.string.workout_category, R.string.button_press_action, R.string.continue_label);
  }

  public static void sendEndWorkout(Activity activity) {
    sendEvent(activity, R.string.workout_category, R.string.button_press_action, R.string.end_label);
  }

  /**
   * All end events share the workout category and label and differ only in action, so the button,
   * options menu and notification sources can be told apart.
   */
  public static void sendEndWorkoutFromOptionsMenu(Activity activity) {
    sendEvent(activity, R.string.workout_category, R.string.options_menu_press_action, R.string.end_label);
  }

  /**
   * Takes a Context so callers without an Activity, such as a notification action, resolve to the
   * Context overload of sendEvent.
   */
  public static void sendEndWorkoutFromNotification(Context context) {
    sendEvent(context, R.string.workout_category, R.string.notification_action_press_action, R.string.end_label);
  }

  // Exercise

  public static void sendSelectExercise(Activity activity, ExerciseEquipment exerciseEquipment,
      boolean hadPredictions, boolean exerciseIsPrediction, String searchString) {
    Assert.assertNotNull(exerciseEquipment);
    Assert.assertNotNull(exerciseEquipment.exercise);
    Assert.assertNotNull(exerciseEquipment.equipment);

    // The label is the exercise name itself, not a resource, so this uses the String-label
    // builder.
    HitBuilders.EventBuilder eventBuilder = getEventBuilder(activity,
        R.string.exercise_category, R.string.list_item_press_action, exerciseEquipment.exercise.name);
    // These two dimensions go on every selection event; the rest depend on the inputs below.
    eventBuilder.setCustomDimension(CUSTOM_DIMENSION_HAD_PREDICTIONS,
        hadPredictions ? DIMENSION_VALUE_YES : DIMENSION_VALUE_NO)
        .setCustomDimension(CUSTOM_DIMENSION_IS_CUSTOM, exerciseEquipment.equipment.isCustom()
            ? DIMENSION_VALUE_YES : DIMENSION_VALUE_NO);
    // Whether the pick was a prediction only has meaning when predictions were shown, so the
    // dimension is left unset otherwise.
    if (hadPredictions) {
      eventBuilder.setCustomDimension(CUSTOM_DIMENSION_IS_PREDICTION,
          exerciseIsPrediction ? DIMENSION_VALUE_YES : DIMENSION_VALUE_NO);
    }
    // TextUtils.isEmpty treats null and empty alike, so only a non-empty search adds the
    // search-result flag and the raw query.
    if (!TextUtils.isEmpty(searchString)) {
      eventBuilder.setCustomDimension(CUSTOM_DIMENSION_IS_SEARCH_RESULT, DIMENSION_VALUE_YES)
          .setCustomDimension(CUSTOM_DIMENSION_SEARCH_STRING, searchString);
    }
    sendEvent(activity, eventBuilder);
  }

  public static void sendChangeExercise(Activity activity) {
    sendEvent(activity, R.string.exercise_category, R.string.button_press_action, R.string.change_label);
  }

  // Set

  public static void sendSaveSet(Activity activity, ExerciseEquipment exerciseEquipment,
      Set predictedSet, Set actualSet, int setNumber) {
    Assert.assertNotNull(exerciseEquipment);
    Assert.assertNotNull(exerciseEquipment.exercise);
    Assert.assertNotNull(exerciseEquipment.equipment);

    HitBuilders.EventBuilder eventBuilder = getEventBuilder(activity,
        R.string.set_category, R.string.button_press_action, R.string.save_label);
    // The set number goes out as a string dimension, while the actual weight and reps are numeric
    // metrics; actualSet is dereferenced here, so it must not be null.
    eventBuilder.setCustomDimension(CUSTOM_DIMENSION_EXERCISE_NAME, exerciseEquipment.exercise.name)
        .setCustomDimension(CUSTOM_DIMENSION_SET_NUMBER, String.valueOf(setNumber))
        .setCustomDimension(CUSTOM_DIMENSION_HAD_PREDICTIONS, predictedSet != null ? DIMENSION_VALUE_YES
            : DIMENSION_VALUE_NO).setCustomDimension(CUSTOM_DIMENSION_IS_CUSTOM,
        exerciseEquipment.equipment.isCustom() ? DIMENSION_VALUE_YES : DIMENSION_VALUE_NO)
        .setCustomMetric(CUSTOM_METRIC_WEIGHT, actualSet.weight)
        .setCustomMetric(CUSTOM_METRIC_REP_COUNT, actualSet.reps);
    // Without a predicted set only the base fields are sent. Otherwise, e.g. predicted weight 50
    // and 8 reps against actual 52.5 and 8: reps match, weight does not, so the prediction flag is
    // no, the diffs are 2.5 and 0 and the absolute diffs 2.5 and 0; a drop to 6 reps would give -2
    // and 2.
    if (predictedSet != null) {
      boolean isRepCountPrediction = predictedSet.reps == actualSet.reps;
      // Weights are compared with exact equality, so any difference at all counts as a miss.
      boolean isWeightPrediction = predictedSet.weight == actualSet.weight;
      boolean isPrediction = isRepCountPrediction && isWeightPrediction;
      float weightDiff = actualSet.weight - predictedSet.weight;
      int repCountDiff = actualSet.reps - predictedSet.reps;
      eventBuilder.setCustomDimension(CUSTOM_DIMENSION_IS_PREDICTION, isPrediction ? DIMENSION_VALUE_YES
          : DIMENSION_VALUE_NO).setCustomDimension(CUSTOM_DIMENSION_IS_REP_COUNT_PREDICTION,
          isRepCountPrediction ? DIMENSION_VALUE_YES : DIMENSION_VALUE_NO)
          .setCustomDimension(CUSTOM_DIMENSION_IS_WEIGHT_PREDICTION,
          isWeightPrediction ? DIMENSION_VALUE_YES : DIMENSION_VALUE_NO)
          .setCustomMetric(CUSTOM_METRIC_SET_WEIGHT_DIFF_FROM_PREDICTION, weightDiff)
          .setCustomMetric(CUSTOM_METRIC_SET_REP_COUNT_DIFF_FROM_PREDICTION, repCountDiff)
          .setCustomMetric(CUSTOM_METRIC_SET_WEIGHT_ABS_DIFF_FROM_PREDICTION, Math.abs(weightDiff))
          .setCustomMetric(CUSTOM_METRIC_SET_REP_COUNT_ABS_DIFF_FROM_PREDICTION, Math.abs(repCountDiff));
    }
    sendEvent(activity, eventBuilder);
  }

  // Google Fit

  public static void sendStartConnectGoogleFit(Activity activity) {
    sendEvent(activity, R.string.google_fit_category, R.string.button_press_action, R.string.connect_label);
  }

  public static void sendSkipGoogleFit(Activity activity) {
    sendEvent(activity, R.string.google_fit_category, R.string.options_menu_press_action, R.string.skip_label);
  }

  public static void sendConnectToGoogleFit(Activity activity) {
    HitBuilders.EventBuilder eventBuilder = getEventBuilder(activity,
        R.string.google_fit_category, R.string.connected_action, R.string.done_label);
    // The disconnect event below sets this same dimension to no.
    eventBuilder.setCustomDimension(CUSTOM_DIMENSION_CONNECTED_TO_GOOGLE_FIT, DIMENSION_VALUE_YES);
    sendEvent(activity, eventBuilder);
  }

  public static void sendDisconnectGoogleFit(Activity activity) {
    HitBuilders.EventBuilder eventBuilder = getEventBuilder(activity,
        R.string.google_fit_category, R.string.checkbox_press_action, R.string.disconnect_label);
    eventBuilder.setCustomDimension(CUSTOM_DIMENSION_CONNECTED_TO_GOOGLE_FIT, DIMENSION_VALUE_NO);
    sendEvent(activity, eventBuilder);
  }

  // Search

  public static void sendSearchFromOptionsMenu(Activity activity) {
    sendEvent(activity, R.string.exercise_category, R.string.options_menu_press_action, R.string.search_label);
  }

  public static void sendSearchString(Service service, String searchString) {
    // Uses the Service overload and sends the raw search string as the label.
    sendEvent(service, R.string.exercise_category, R.string.search_action, searchString);
  }

  // Custom Exercise

  public static void sendStartAddCustomExercises(Activity activity) {
    sendEvent(activity, R.string.exercise_category, R.string.options_menu_press_action, R.string.add_label);
  }

  public static void sendAddCustomExercises(Activity activity, String exerciseEquipmentName) {
    // The guard still runs because Assert does not stop the call; a null or empty name sends
    // nothing, and others are trimmed and lowercased, so " Bench Press " is sent as "bench press".
    Assert.assertNotEmpty(exerciseEquipmentName);
    if (!TextUtils.isEmpty(exerciseEquipmentName)) {
      exerciseEquipmentName = exerciseEquipmentName.trim().toLowerCase();
      sendEvent(activity, R.string.exercise_category, R.string.add_action, exerciseEquipmentName);
    }
  }

  public static void sendStartDeleteCustomExercises(Activity activity) {
    sendEvent(activity, R.string.exercise_category, R.string.options_menu_press_action, R.string.delete_label);
  }

  public static void sendDeleteCustomExercises(Activity activity) {
    sendEvent(activity, R.string.exercise_category, R.string.delete_action, R.string.done_label);
  }

  // Helper Methods

  private static void sendEvent(Activity activity, int category, int action, int label) {
    // Int and String labels pick the matching getEventBuilder overload; all Activity variants end
    // in the builder overload below.
    sendEvent(activity, getEventBuilder(activity, category, action, label));
  }

  private static void sendEvent(Activity activity, int category, int action, String label) {
    sendEvent(activity, getEventBuilder(activity, category, action, label));
  }

  private static void sendEvent(Activity activity, HitBuilders.EventBuilder eventBuilder) {
    // The cast requires the application object to be a NextApplication; its shared Tracker sends
    // the hit.
    NextApplication application = (NextApplication) activity.getApplication();
    Tracker tracker = application.getTracker();
    tracker.send(eventBuilder.build());
  }

  private static void sendEvent(Service service, int category, int action, int label) {
    sendEvent(service, getEventBuilder(service, category, action, label));
  }

  private static void sendEvent(Service service, int category, int action, String label) {
    sendEvent(service, getEventBuilder(service, category, action, label));
  }

  private static void sendEvent(Service service, HitBuilders.EventBuilder eventBuilder) {
    // Same as the Activity path, reached through the Service's application.
    NextApplication application = (NextApplication) service.getApplication();
    Tracker tracker = application.getTracker();
    tracker.send(eventBuilder.build());
  }

  private static void sendEvent(Context context, int category, int action, int label) {
    // Overloads are chosen by static type, so an Activity or Service passed as a Context lands
    // here; these checks mark that case, then a fresh Tracker sends the event.
    Assert.assertFalse(context instanceof Activity);
    Assert.assertFalse(context instanceof Service);
    Tracker tracker = getTracker(context);
    tracker.send(getEventBuilder(context, category, action, label).build());
  }

  private static HitBuilders.EventBuilder getEventBuilder(Context context, int category, int action, int label) {
    HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
    // All three ids resolve through context.getString, so each must be a string resource.
    eventBuilder.setCategory(context.getString(category))
        .setAction(context.getString(action))
        .setLabel(context.getString(label));
    return eventBuilder;
  }

  private static HitBuilders.EventBuilder getEventBuilder(Context context, int category, int action, String label) {
    HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
    // Only category and action are resources here; the label is used as given.
    eventBuilder.setCategory(context.getString(category))
        .setAction(context.getString(action))
        .setLabel(label);
    return eventBuilder;
  }
}
