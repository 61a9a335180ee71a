/*
 * Stand-in for Google Play services, which no registry serves: own code with only the members
 * that the app calls. It keeps what the app hands it in memory, so a run can read it.
 */
package com.google.android.gms.fitness.data;

/** A field of a data point; the app sets only the activity field. */
public final class Field {
    public static final Field FIELD_ACTIVITY = new Field();

    private Field() {
    }
}
