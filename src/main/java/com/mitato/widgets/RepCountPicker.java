/*
 * Offers whole rep counts from 1 to 50 under the fixed label "reps", and lets the long-press
 * dialog add other positive counts in sorted order.
 */
package com.mitato.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.mitato.R;

import java.util.ArrayList;

public class RepCountPicker extends NumberPicker {

  private static final int MAX_REPS = 50;

  private final ArrayList<Number> mValues = new ArrayList<>();

  public RepCountPicker(Context context, AttributeSet attrs) {
    super(context, attrs);
    setLabel("reps");
    for (int i = 1; i <= MAX_REPS; i++) {
      mValues.add(i);
    }
  }

  @Override
  protected String getTitle() {
    return getContext().getString(R.string.rep_count);
  }

  @Override
  protected Class getValueType() {
    return Integer.class;
  }

  @Override
  protected ArrayList<Number> getValues() {
    return mValues;
  }

  @Override
  public Integer getSelectedValue() {
    // Narrows the inherited Number to an Integer for callers.
    return super.getSelectedValue().intValue();
  }

  @Override
  protected boolean addValue(Number newValue) {
    int newIntValue = newValue.intValue();
    // Rejects zero, negatives and counts beyond the int range; intValue truncates, so 7.9 counts
    // as 7.
    if (newIntValue <= 0 || newValue.longValue() > Integer.MAX_VALUE) {
      return false;
    }
    // Walks the ascending list: an equal count returns true without adding a duplicate, and the
    // first larger entry gets the new value inserted before it, so with 1–50 plus 60, adding 55
    // lands between 50 and 60; past the end the value is appended.
    for (int i = 0; i < mValues.size(); i++) {
      Number value = mValues.get(i);
      if (newIntValue == value.intValue()) {
        return true;
      }
      if (newIntValue < value.intValue()) {
        mValues.add(i, newValue);
        return true;
      }
    }
    mValues.add(newValue);
    return true;
  }
}
