package com.mitato.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.mitato.R;

/**
 * Informs the user that they should end the current workout before disconnecting
 * their Google Fit account.
 */
public class EndWorkoutBeforeDisconnectingGoogleFitDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button has no listener, so tapping it only dismisses the dialog and nothing else
        // runs.
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.end_current_workout_before_)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
