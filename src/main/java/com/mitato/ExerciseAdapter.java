/*
 * List adapter that joins up to two cursors, predictions followed by all exercises, into one flat
 * list, with a header row per category once both are present, and fast-scroll sections. Each
 * category takes up its row count plus one header row when titles are shown; the position methods
 * walk the categories in insertion order to find a header or a cursor row. The section methods
 * place an untitled section for predictions and for the titled "All" block ahead of the
 * AlphabetIndexer's letters. Cursors passed in are closed by clearCategories.
 */
package com.mitato;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.mitato.models.ExerciseEquipment;
import com.mitato.utils.Assert;
import com.mitato.utils.WordUtils;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class ExerciseAdapter extends BaseAdapter implements SectionIndexer {
    private final Context mContext;
    /**
     * Insertion order puts predictions ahead of all exercises, which every position calculation
     * depends on; the keys are the header titles.
     */
    private final LinkedHashMap<String, Cursor> mCategories;
    private Cursor mPredictionsCursor;
    private Cursor mAllCursor;
    private AlphabetIndexer mAlphabetIndexer;
    /**
     * True only when both categories are present.
     */
    private boolean mShowCategoryTitles;
 
    public ExerciseAdapter(Context context) {
        mContext = context;
        mCategories = new LinkedHashMap<String, Cursor>();
    }

    public void addAllExercisesCategory(Cursor cursor) {
        if (cursor != null) {
            Assert.assertTrue(-1 != cursor.getColumnIndex("exercise_name"));
        }
        // The indexer groups rows of the all-exercises cursor by the first letter of
        // exercise_name, A to Z.
        mAlphabetIndexer = new AlphabetIndexer(
            cursor,
            cursor.getColumnIndex("exercise_name"),
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
        );
        mAllCursor = cursor;
        // Rebuilt after every change so the category order and header flag stay current.
        generateCategories();
    }
    public void addPredictionsCategory(Cursor cursor) {
        mPredictionsCursor = cursor;
        generateCategories();
    }

    private void generateCategories() {
        mCategories.clear();
        if (mPredictionsCursor != null) {
            mCategories.put(mContext.getString(R.string.predictions), mPredictionsCursor);
        }
        if (mAllCursor != null) {
            mCategories.put(mContext.getString(R.string.all), mAllCursor);
        }

        mShowCategoryTitles = mCategories.size() > 1;
    }

    public void clearCategories() {
        if (mPredictionsCursor != null) {
            mPredictionsCursor = null;
        }
        if (mAllCursor != null) {
            mAllCursor = null;
        }
        // The fields are already null, but the map still holds the cursors, so each one is closed
        // here before generateCategories empties the map.
        for (Cursor cursor : mCategories.values()) {
            if (cursor != null) {
                cursor.close();
            }
        }

        generateCategories();
        notifyDataSetChanged();
    }

    public boolean hasPredictions() {
        return mPredictionsCursor != null && mPredictionsCursor.getCount() > 0;
    }

    public boolean isPrediction(int position) {
        // With headers, position 0 is the predictions header and 1..count are its rows, so the
        // comparison is <=; for example, with 3 predictions, positions 0 to 3 count as
        // predictions.
        return mPredictionsCursor != null && position <= mPredictionsCursor.getCount();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Cursor cursor : mCategories.values()) {
            // For example, 3 predictions and 10 exercises with titles give 3+1+10+1 = 15 rows.
            count += cursor.getCount() + (mShowCategoryTitles ? 1 : 0);
        }
        return count;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are disabled so they can't be selected.
        return getItemViewTypeObject(position) == ViewType.ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemViewTypeObject(position).ordinal();
    }

    private ViewType getItemViewTypeObject(int position) {
        int count = 0;
        for (Cursor cursor : mCategories.values()) {
            // A category spans count to count+size inclusive because of its header; for example,
            // with 3 predictions, position 3 is an item and position 4 is the "All" header.
            if (count + cursor.getCount() >= position) {
                return (mShowCategoryTitles && count == position) ? ViewType.HEADER : ViewType.ITEM;
            }
            count += cursor.getCount() + (mShowCategoryTitles ? 1 : 0);
        }
        Assert.fail();
        return ViewType.NONE;
    }

    @Override
    public Object getItem(int position) {
        int count = 0;
        for (Map.Entry<String, Cursor> entry : mCategories.entrySet()) {
            Cursor cursor = entry.getValue();
            if (count + cursor.getCount() < position) {
                count += cursor.getCount() + (mShowCategoryTitles ? 1 : 0);
            } else {
                if (mShowCategoryTitles && count == position) {
                    return entry.getKey();
                } else {
                    // Skips the header row; with titles, position 2 reads cursor row 1.
                    cursor.moveToPosition(position - count - (mShowCategoryTitles ? 1 : 0));
                    return new ExerciseEquipment(cursor);
                }
            }
        }
        Assert.fail();
        return null;
    }

    /**
     * Returns -1 if the exercise doesn't exist in this adapter.
     */
    public int getExercisePosition(String exerciseName) {
        // Names are compared case-insensitively and without surrounding whitespace.
        String lowerCaseExerciseName = exerciseName.trim().toLowerCase();
        Assert.assertNotEmpty(lowerCaseExerciseName);
        Assert.assertNotNull(mAllCursor);
        if (TextUtils.isEmpty(lowerCaseExerciseName) || mAllCursor == null) {
            return -1;
        }

        String name;
        // Rewound first because getItem moves the same cursor.
        mAllCursor.moveToPosition(-1);
        while (mAllCursor.moveToNext()) {
            name = mAllCursor.getString(mAllCursor.getColumnIndex("exercise_name"));
            Assert.assertNotEmpty(name);
            if (TextUtils.equals(lowerCaseExerciseName, name.trim().toLowerCase())) {
                int offset = 0;
                if (mPredictionsCursor != null) {
                    // Both category headers plus the predictions precede the full list
                    offset += mPredictionsCursor.getCount() + 2;
                }
                // For example, with 3 predictions a match on row 5 lands at 5+3+2 = 10: header 0,
                // predictions 1–3, "All" header 4, rows from 5.
                return mAllCursor.getPosition() + offset;
            }
        }

        return -1;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }
 
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The layout is chosen only when inflating; reuse relies on the list passing back a
            // view of the same type from getItemViewType.
            ViewType viewType = getItemViewTypeObject(position);
            boolean isHeader = viewType.equals(ViewType.HEADER);
            // Inflated with no parent, which is why the lint warning is suppressed.
            convertView = LayoutInflater.from(mContext).inflate(isHeader
                ? R.layout.exercise_list_header
                : R.layout.exercise_list_item
            , null);

            if (isHeader) {
                holder = new HeaderHolder(convertView);
            } else {
                holder = new ItemHolder(convertView);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        switch (getItemViewTypeObject(position)) {
            case HEADER:
                ((HeaderHolder)holder).title.setText((String)getItem(position));
                break;

            case ITEM:
                ExerciseEquipment exerciseEquipment = (ExerciseEquipment)getItem(position);
                ((ItemHolder)holder).exerciseName.setText(WordUtils.capitalize(exerciseEquipment.exercise.name));
                ((ItemHolder)holder).equipmentName.setText(WordUtils.capitalize(exerciseEquipment.equipment.name));
                break;

            default:
                Assert.fail();
                break;
        }


        return convertView;
    }

    @Override
    public Object[] getSections() {
        // Predictions, and a titled "All", each contribute an untitled section ahead of the letters.
        Object[] alphabetSections = mAlphabetIndexer.getSections();
        // Sized for every letter plus one per category, then trimmed to the slots actually filled.
        Object[] sections = new Object[alphabetSections.length + mCategories.size()];
        int index = 0;
        if (mPredictionsCursor != null) {
            // An empty string gives the section no fast-scroll label.
            sections[index++] = "";
        }

        if (mShowCategoryTitles && mAllCursor != null) {
            sections[index++] = "";
        }

        for (Object obj : alphabetSections) {
            sections[index++] = obj;
        }
        return Arrays.copyOf(sections, index);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionIndex == 0) {
            return 0;
        }

        if (mPredictionsCursor != null) {
            int predictionsCount = mPredictionsCursor.getCount();
            if (sectionIndex == 1) {
                // Section 1 is the "All" header; letter sections are shifted by the two leading
                // sections, so with 3 predictions, section 2 maps to 5 plus the indexer's position
                // for its first letter.
                return predictionsCount + 1;
            }
            return predictionsCount + 2 + mAlphabetIndexer.getPositionForSection(sectionIndex - 2);
        }

        // Without predictions, letter sections move only by the header row when titles are shown.
        int offset = mShowCategoryTitles ? 1 : 0;
        return offset + mAlphabetIndexer.getPositionForSection(sectionIndex - offset);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (mPredictionsCursor != null) {
            int predictionsCount = mPredictionsCursor.getCount();
            // The predictions header and all prediction rows belong to section 0.
            if (position <= predictionsCount) {
                return 0;
            }
            if (position == predictionsCount + 1) {
                return 1;
            }
            // Converts to a row of the all-exercises cursor, then shifts by the two untitled
            // sections.
            return mAlphabetIndexer.getSectionForPosition(position - predictionsCount - 2) + 2;
        }

        int offset = mShowCategoryTitles ? 1 : 0;
        if (position == 0) {
            return 0;
        }
        return mAlphabetIndexer.getSectionForPosition(position - offset) + offset;
    }

    /**
     * HEADER and ITEM ordinals 0 and 1 are the view types counted by getViewTypeCount; NONE is
     * only the fallback after a failed lookup.
     */
    private enum ViewType {
        HEADER,
        ITEM,
        NONE;
    }

    /**
     * Common base so a single view tag can hold either holder type.
     */
    private static class ViewHolder {}

    private static class HeaderHolder extends ViewHolder {
        public final TextView title;

        public HeaderHolder(View view) {
            this.title = (TextView)view.findViewById(R.id.title);
        }
    }

    private static class ItemHolder extends ViewHolder {
        public final TextView exerciseName;
        public final TextView equipmentName;

        public ItemHolder(View view) {
            this.exerciseName = (TextView)view.findViewById(R.id.exercise_name);
            this.equipmentName = (TextView)view.findViewById(R.id.equipment_name);
        }
    }
}
