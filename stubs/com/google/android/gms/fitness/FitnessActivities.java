/*
 * Stand-in for Google Play services, which no registry serves: own code with only the members
 * that the app calls. It keeps what the app hands it in memory, so a run can read it.
 */
package com.google.android.gms.fitness;

public class FitnessActivities {
    public static final String WEIGHTLIFTING = "weightlifting";
}
