/*
 * Binds the recap screen's views into a WorkoutRecapActivity: inject looks up each required view
 * by id, casts it into the matching target field and wires the OK button to onOk, while reset
 * clears the three view fields again.
 */
package com.mitato;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class WorkoutRecapActivity$$ViewInjector<T extends com.mitato.WorkoutRecapActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description if the id is absent, so every listed view
    // must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.weight, "field 'mWeightView'");
    target.mWeightView = finder.castView(view, R.id.weight, "field 'mWeightView'");
    view = finder.findRequiredView(source, R.id.weight_unit, "field 'mWeightUnitView'");
    target.mWeightUnitView = finder.castView(view, R.id.weight_unit, "field 'mWeightUnitView'");
    view = finder.findRequiredView(source, R.id.description, "field 'mDescriptionView'");
    target.mDescriptionView = finder.castView(view, R.id.description, "field 'mDescriptionView'");
    // The OK button is not kept in a field; only its click listener is set, so reset has nothing
    // to clear for it.
    view = finder.findRequiredView(source, R.id.ok_button, "method 'onOk'");
    // The debouncing listener routes clicks through doClick, which forwards the clicked view to
    // onOk.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onOk(p0);
        }
      });
  }

  @Override public void reset(T target) {
    target.mWeightView = null;
    target.mWeightUnitView = null;
    target.mDescriptionView = null;
  }
}
