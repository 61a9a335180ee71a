/*
 * Binds the list view and the no-results text view, found by id in the given source, into an
 * ExerciseListActivity's fields. It fails through findRequiredView if either id is absent.
 */
package com.mitato;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ExerciseListActivity$$ViewInjector<T extends ExerciseListActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
    target.mListView = finder.castView(view, android.R.id.list, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.no_results, "field 'mNoResultsView'");
    target.mNoResultsView = finder.castView(view, R.id.no_results, "field 'mNoResultsView'");
  }

  /**
   * Drops both view references, so the activity no longer holds those views once it is unbound.
   */
  @Override public void reset(T target) {
    target.mListView = null;
    target.mNoResultsView = null;
  }
}
