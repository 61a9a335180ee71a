/*
 * Formats each value of the inherited picker: zero shows as the localized bodyweight label, and
 * any other value shows as its toString() behind a superscript plus.
 */
package com.mitato.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.mitato.R;

public class BodyWeightPicker extends WeightPicker {

  public BodyWeightPicker(Context context) {
    super(context);
  }

  public BodyWeightPicker(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected String format(Number value) {
    // Comparing floatValue() lets 0, 0L and 0.0 all show as bodyweight.
    return value.floatValue() == 0
        ? getContext().getString(R.string.bodyweight_caps) : "⁺" + value.toString();
  }
}
