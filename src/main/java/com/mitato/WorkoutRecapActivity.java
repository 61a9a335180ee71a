/*
 * Shows the total weight lifted in the most recent workout and compares it with the workout before
 * it. onCreate inflates the layout, injects views and sets fonts, then a background task reads
 * both totals from the workout helper and fills the labels on the UI thread. The OK button leads
 * on to the home screen.
 */
package com.mitato;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.mitato.base.NextActivity;
import com.mitato.database.WorkoutHelper;
import com.mitato.utils.WeightUtils;

public class WorkoutRecapActivity extends NextActivity
{
	@InjectView(R.id.weight) public TextView mWeightView;
	@InjectView(R.id.weight_unit) public TextView mWeightUnitView;
	@InjectView(R.id.description) public TextView mDescriptionView;

	/**
	 * Starts the recap with a fade transition; setupBackTransition uses the same fade when
	 * leaving.
	 */
	public static void start(final Activity aParent)
	{
		Intent anIntent = new Intent(aParent, WorkoutRecapActivity.class);
		aParent.startActivity(anIntent);
		aParent.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void setupBackTransition()
	{
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	protected void onCreate(final Bundle aSavedInstanceState)
	{
		super.onCreate(aSavedInstanceState);

		getSupportActionBar().setTitle(R.string.workout_recap);
		setContentView(R.layout.activity_workout_recap);
		// Must run after setContentView so the injected lookups find the layout's views.
		ButterKnife.inject(this);
		mWeightView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/din_condensed_bold.ttf"));
		mWeightUnitView.setTypeface(Typeface.create("sans-serif-condensed-light", Typeface.NORMAL));

		new SetupTask().execute();
	}

	private class SetupTask extends AsyncTask< Void, Void, Void >
	{
		/**
		 * -1 marks a total that was never loaded; onPostExecute relies on it to skip the
		 * comparison.
		 */
		private float aWeightLiftedDuringLastWorkout = -1f;
		private float aWeightLiftedDuringSecondToLastWorkout = -1f;

		@Override
		protected void onPreExecute()
		{
			// Runs on the UI thread before the query, so the unit label is set even while the
			// totals load.
			mWeightUnitView.setText(WeightUtils.getWeightUnitString(WorkoutRecapActivity.this).toUpperCase());
		}

		@Override
		protected Void doInBackground(Void... aParams)
		{
			aWeightLiftedDuringLastWorkout = WorkoutHelper.getInstance(WorkoutRecapActivity.this).getWeightLiftedDuringLastWorkout();
			// A zero total goes straight on to the home screen and leaves the second-to-last total
			// at -1.
			if (aWeightLiftedDuringLastWorkout == 0f)
			{
				next();
			}
			else
			{
				aWeightLiftedDuringSecondToLastWorkout = WorkoutHelper.getInstance(WorkoutRecapActivity.this).getWeightLiftedDuringSecondToLastWorkout();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void aVoid)
		{
			// Runs after doInBackground even when next() was already called, so the weight label
			// is still filled.
			mWeightView.setText(WeightUtils.getWeightString(WorkoutRecapActivity.this, aWeightLiftedDuringLastWorkout));

			// Example: 120 last and 100 before gives 20, so the "more" text shows 20; 100 then 120
			// gives -20, shown as 20 in the "less" text.
			float aDiff = aWeightLiftedDuringLastWorkout - aWeightLiftedDuringSecondToLastWorkout;
			if (aWeightLiftedDuringSecondToLastWorkout != -1f && aDiff >= 1f)
			{
				mDescriptionView.setText(String.format(getString(R.string.thats_x_more_than_your_last_workout), WeightUtils.getWeightString(WorkoutRecapActivity.this, aDiff)));
			}
			else if (aWeightLiftedDuringSecondToLastWorkout != -1f && aDiff <= -1f)
			{
				mDescriptionView.setText(String.format(getString(R.string.thats_x_less_than_your_last_workout), WeightUtils.getWeightString(WorkoutRecapActivity.this, Math.abs(aDiff))));
			}
			else
			{
				mDescriptionView.setText(R.string.keep_logging_workouts_to_see_your_progress);
			}
		}
	}

	@OnClick(R.id.ok_button)
	public void onOk(View aView)
	{
		next();
	}

	private void next()
	{
		HomeActivity.start(WorkoutRecapActivity.this);
	}
}
