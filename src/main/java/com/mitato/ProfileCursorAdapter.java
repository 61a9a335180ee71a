/*
 * Binds the logged-set rows of the profile history list from a cursor. Each row shows the exercise
 * name and a reps-by-weight line. The row shows a date header only when its set falls on a
 * different day from the row above, so the list reads as groups by day. View lookups are cached
 * once per row in a holder kept as the view's tag.
 */
package com.mitato;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.mitato.models.Equipment;
import com.mitato.models.Set;
import com.mitato.utils.DateUtilsImproved;
import com.mitato.utils.WeightUtils;
import com.mitato.utils.WordUtils;

public class ProfileCursorAdapter extends CursorAdapter {

    /**
     * Built in newView and fetched in bindView through the tag, so findViewById runs once per
     * inflated row rather than on every bind.
     */
    private static class Holder {
        private final TextView date;
        private final TextView exercise;
        private final TextView set;

        public Holder(View view) {
            date = (TextView) view.findViewById(R.id.date);
            exercise = (TextView) view.findViewById(R.id.exercise);
            set = (TextView) view.findViewById(R.id.set);
        }
    }

    public ProfileCursorAdapter(Context context, Cursor c) {
        super(context, c, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View row = LayoutInflater.from(context).inflate(R.layout.profile_item, parent, false);
        final Holder holder = new Holder(row);
        row.setTag(holder);
        return row;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final Holder holder = (Holder) view.getTag();
        final Set set = new Set(cursor);

        final boolean sameDate;
        // The first row always shows its date. For other rows the cursor moves back one to read
        // the previous row's timestamp. The current row was already read into set, so nothing
        // below reads the cursor again.
        if (cursor.getPosition() == 0 || !cursor.moveToPrevious()) {
            sameDate = false;
        } else {
            long createdAt = Set.getCreatedAt(cursor);
            sameDate = DateUtilsImproved.isSameDay(createdAt, set.createdAt);
        }

        if (sameDate) {
            holder.date.setVisibility(View.GONE);
        } else {
            // createdAt is stored in seconds, so it is scaled to milliseconds for formatting.
            holder.date.setText(
                    DateUtils.formatDateTime(context, set.createdAt * 1000, 0));
            holder.date.setVisibility(View.VISIBLE);
        }

        holder.exercise.setText(WordUtils.capitalize(set.exerciseName));

        final String weightString;
        // For bodyweight equipment, a weight of 0 shows the bodyweight label. Any other weight is
        // shown as added load with a plus sign, so 8 reps at 0 reads "8 x" followed by that label.
        if (Equipment.isBodyweight(set.equipmentId)) {
            if (set.weight == 0) {
                weightString = context.getString(R.string.bodyweight_caps);
            } else {
                weightString = "+" + WeightUtils.getWeightStringWithUnit(context, set.weight);
            }
        } else {
            weightString = WeightUtils.getWeightStringWithUnit(context, set.weight);
        }
        holder.set.setText(set.reps + " x " + weightString);
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
