/*
 * Stand-in for Google Play services, which no registry serves: own code with only the members
 * that the app calls. It keeps what the app hands it in memory, so a run can read it.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/** A failed connection; the signed-in stand-in account never fails, so none has a resolution. */
public class ConnectionResult {
    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("No resolution");
    }
}
