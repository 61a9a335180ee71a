/*
 * Explains Google Fit and connects to it, opened either at the end of a workout (with a fade) or
 * from settings for a result. The connect button builds a single GoogleApiClient and connects it;
 * a failure that has a resolution starts the sign-in flow under REQUEST_OAUTH, and
 * onActivityResult reconnects once sign-in succeeds. On connection the Fit setting is enabled, a
 * background task writes the workout session, and the screen either moves to the workout recap or
 * returns RESULT_OK. mAuthInProgress is saved across rotation so only one sign-in flow runs at a
 * time.
 */
package com.mitato;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.mitato.base.NextHelpActivity;
import com.mitato.managers.GoogleFitManager;
import com.mitato.managers.SettingsManager;
import com.mitato.managers.WorkoutManager;
import com.mitato.models.Workout;
import com.mitato.utils.TrackerUtils;

public class ConnectToGoogleFitHelpActivity extends NextHelpActivity {
	private static final String EXTRA_FROM_SETTINGS = "EXTRA_FROM_SETTINGS";
	private static final String EXTRA_AT_END_OF_WORKOUT = "EXTRA_AT_END_OF_WORKOUT";

	// A unique code for use when starting the Fit API sign-in activity.
	private static final int REQUEST_OAUTH = 1;

	// A boolean to indicate the Fit API is currently being signed in to. This boolean will have
	// been persisted across the device rotation.
	private static final String AUTH_PENDING = "auth_state_pending";
	private boolean mAuthInProgress = false;
	private GoogleApiClient mFitClient = null;

	public static void startAtEndOfWorkout(Activity activity) {
		Intent intent = new Intent(activity, ConnectToGoogleFitHelpActivity.class);
		intent.putExtra(EXTRA_AT_END_OF_WORKOUT, true);
		activity.startActivity(intent);
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public static void startForResultFromSettings(Fragment fragment, int requestCode) {
		Intent intent = new Intent(fragment.getActivity(), ConnectToGoogleFitHelpActivity.class);
		intent.putExtra(EXTRA_FROM_SETTINGS, true);
		fragment.startActivityForResult(intent, requestCode);
	}

	@Override
	protected boolean skipEnabled() {
		// Skipping is offered unless the screen was opened from settings.
		return !getIntent().getBooleanExtra(EXTRA_FROM_SETTINGS, false);
	}

	@Override
	protected boolean onSkip() {
		// Returns true only when it handled the skip itself; false leaves the base class to handle
		// it.
		if (getIntent().getBooleanExtra(EXTRA_AT_END_OF_WORKOUT, false) && izResumed()) {
			TrackerUtils.sendSkipGoogleFit(this);
			WorkoutRecapActivity.start(this);
			return true;
		}

		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setTitle(getString(R.string.google_fit));
		setContentView(R.layout.activity_help_google_fit);

		findViewById(R.id.connect_button).setOnClickListener(mConnectButtonListener);
		if (savedInstanceState != null) {
		  // Restoring the flag keeps a sign-in started before a rotation from being started a
		  // second time.
		  mAuthInProgress = savedInstanceState.getBoolean(AUTH_PENDING);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(AUTH_PENDING, mAuthInProgress);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_OAUTH) {
			// Cleared whatever the result, so a later connection failure can start sign-in again.
			mAuthInProgress = false;

			if (resultCode == RESULT_OK) {
				// Make sure the app is not already connected or attempting to connect; a client
				// dropped by a rotation is built again.
				if (mFitClient == null || !mFitClient.isConnecting() && !mFitClient.isConnected()) {
					connectToFitClient();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The client is only built once connect is requested, so it can still be null here.
		if (mFitClient != null) {
			mFitClient.disconnect();
		}
	}

	private final View.OnClickListener mConnectButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			TrackerUtils.sendStartConnectGoogleFit(ConnectToGoogleFitHelpActivity.this);
			connectToFitClient();
		};
	};

	private void connectToFitClient() {
	    // One client per activity instance; a repeated click reuses it and simply calls connect
	    // again.
	    if (mFitClient == null) {
	    	mFitClient = new GoogleApiClient.Builder(this)
				.addApi(Fitness.CONFIG_API)
				.addApi(Fitness.RECORDING_API)
				.addApi(Fitness.SESSIONS_API)
				.addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
				.addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"))
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
					@Override
					public void onConnected(Bundle bundle) {
						TrackerUtils.sendConnectToGoogleFit(ConnectToGoogleFitHelpActivity.this);
						SettingsManager.setGoogleFitEnabled(ConnectToGoogleFitHelpActivity.this, true);
						// Session writing goes through WorkoutManager and GoogleFitManager on a
						// background thread instead of this callback.
						new OnConnectToFitTask().execute();
						// At the end of a workout the user continues to the recap; otherwise the
						// settings caller receives RESULT_OK and the screen closes.
						if (getIntent().getBooleanExtra(EXTRA_AT_END_OF_WORKOUT, false) && izResumed()) {
							WorkoutRecapActivity.start(ConnectToGoogleFitHelpActivity.this);
						} else {
							setResult(RESULT_OK);
							finish();
						}
					}

					@Override
					public void onConnectionSuspended(int cause) {
						// Only these two causes set RESULT_CANCELED; any other cause keeps the
						// current result, and the screen finishes in every case.
						if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
							ConnectToGoogleFitHelpActivity.this.setResult(RESULT_CANCELED);
						} else if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
							ConnectToGoogleFitHelpActivity.this.setResult(RESULT_CANCELED);
						}
						finish();
					}
				})
				.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
				 
					@Override
					public void onConnectionFailed(ConnectionResult result) {
						if (!result.hasResolution()) {
							// With no resolution available, the Play services error dialog is
							// shown and the screen stays open.
							GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), ConnectToGoogleFitHelpActivity.this, 0).show();
						} else {
							// Only one resolution runs at a time; onActivityResult, or a failed
							// start, clears the flag.
							if (!mAuthInProgress) {
								try {
									mAuthInProgress = true;
									result.startResolutionForResult(ConnectToGoogleFitHelpActivity.this, REQUEST_OAUTH);
								} catch (IntentSender.SendIntentException e) {
									mAuthInProgress = false;
									GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), ConnectToGoogleFitHelpActivity.this, 0).show();
								}
							}
						}
					}
				})
				.build();
	    }

	    mFitClient.connect();
	}

	private class OnConnectToFitTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			WorkoutManager workoutManager = WorkoutManager.getInstance(ConnectToGoogleFitHelpActivity.this);
			// At the end of a workout the last workout is inserted as a complete session;
			// otherwise a live session is started, but only if a workout is in progress.
			if (getIntent().getBooleanExtra(EXTRA_AT_END_OF_WORKOUT, false)) {
				Workout workout = workoutManager.getLastWorkout();
				GoogleFitManager.insertSession(ConnectToGoogleFitHelpActivity.this, workout);
			} else {
				if (workoutManager.isWorkoutInProgress()) {
					Workout workout = workoutManager.getLastWorkout();
					// startedAt is multiplied by 1000 as a long (1,500 becomes 1,500,000) before
					// being passed as the session start.
					GoogleFitManager.startSession(ConnectToGoogleFitHelpActivity.this, workout.id, workout.startedAt * 1000L);
				}
			}

			return null;
		}
	}
}
