package com.mitato;

import android.content.Context;

import com.mitato.database.ItemExistsException;
import com.mitato.database.WorkoutHelper;

final class WorkoutHelperAccess {
    static void insertCustom(Context context, String name) {
        try {
            WorkoutHelper.getInstance(context).insertCustomExercise(name);
        } catch (ItemExistsException e) {
            throw new AssertionError(e);
        }
    }
}
