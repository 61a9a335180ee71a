package com.mitato.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.mitato.R;
import com.mitato.managers.SettingsManager;
import com.mitato.utils.Assert;
import com.mitato.utils.WeightUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Number picker with values representing fractional weights within a range.
 * The underlying data uses Float.
 */
public class WeightPicker extends NumberPicker {
    private static final int MAX_IMPERIAL_WEIGHT = 600;
    private static final int MAX_METRIC_WEIGHT = 300;
    private final ArrayList<Number> mValues = new ArrayList<>();
    private WeightUtils.Unit mUnit;

    public WeightPicker(Context context) {
        super(context);
        init(context);
    }

    public WeightPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    private void init(Context context) {
        // The unit is read once here, and the value list and every conversion keep using it even
        // if the setting changes later.
        mUnit = SettingsManager.getWeightUnit(context);
        setLabel(WeightUtils.getWeightUnitString(context));
        
        if (mUnit == WeightUtils.Unit.METRIC) {
            // Metric steps are 0.5 kg up to 2.5 kg, then 1 kg up to 5 kg. The list mixes Integer
            // and Float, so compare entries with floatValue().
            Collections.addAll(mValues, 0, 0.5f, 1, 1.5f, 2, 2.5f, 3, 4, 5);
            
            // Then every 2 kg from 6 to 300 inclusive, which keeps the list ascending.
            for (int i = 6; i <= MAX_METRIC_WEIGHT; i += 2) {
                mValues.add(i);
            }
        } else {
            Collections.addAll(mValues, 0, 1, 2, 5, 8, 10, 12);
            // Then every 5 lb from 15 to 600 inclusive, all above the fixed values.
            for (int i = 15; i <= MAX_IMPERIAL_WEIGHT; i += 5) {
                mValues.add(i);
            }
        }
    }

    /**
     * Retrieve selected weight in kilograms.
     */
    public float getSelectedWeight() {
        return (mUnit == WeightUtils.Unit.METRIC) ?
                getSelectedValue().floatValue() :
                WeightUtils.convertPoundsToKilograms(getSelectedValue().floatValue());
    }

    /**
     * Update selected value. This must be in kilograms.
     */
    public void setSelectedWeight(float value) {
        super.setSelectedValue((mUnit == WeightUtils.Unit.METRIC) ?
                value : WeightUtils.convertKilogramsToPounds(value));
    }

    /**
     * Scrolls to represent weight given in kilogram.
     */
    public void scrollToWeight(float value) {
        // Calls super directly because the override below refuses all calls.
        super.scrollToValue((mUnit == WeightUtils.Unit.METRIC) ?
                value : WeightUtils.convertKilogramsToPounds(value));
    }

    @Override
    public void scrollToValue(Number value) {
        // Blocks unit-less scrolling, so every caller goes through the kilogram conversion.
        Assert.fail("Use scrollToWeight(float) instead");
    }

    @Override
    protected String getTitle() {
        return String.format(getContext().getString(R.string.weight_x),
                WeightUtils.getWeightUnitString(getContext()));
    }

    @Override
    protected Class getValueType() {
        return Float.class;
    }

    @Override
    protected ArrayList<Number> getValues() {
        return mValues;
    }

    /**
     * Add weight and keep collection sorted.
     */
    @Override
    protected boolean addValue(Number val) throws UnsupportedOperationException {
        float floatWeight = val.floatValue();

        // The upper bound is checked on the double value, since narrowing a too-large value to
        // float would give infinity.
        if (floatWeight < 0 || val.doubleValue() > Float.MAX_VALUE) {
            return false;
        }

        // this implementation assumes that the array is always
        // sorted in ascending order.
        for (int i = 0; i < mValues.size(); i++) {
            Number tempWeight = mValues.get(i);

            // Equality is by float value, so Integer 2 and Float 2.0f count as one weight.
            if (floatWeight == tempWeight.floatValue()) {
                // we already support this value; return early
                return true;
            }

            if (floatWeight < tempWeight.floatValue()) {
                // Insert before the first larger value to keep ascending order, so 7 goes between
                // 6 and 8.
                mValues.add(i, val);
                return true;
            }
        }

        // in this case, no values in the weights array were >= val,
        // so insert into end
        mValues.add(val);

        return true;
    }
}
