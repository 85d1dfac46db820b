/*
 * Offers a two-wheel province and city choice in a dialog. onCreate parses the string array into
 * mProvinces and mCities, which share one index, then binds the province wheel and fills the city
 * wheel through showCities. Every province change refills the city wheel and resets it to its
 * first city. OK reads both wheel values as indexes into those arrays, so the listener receives
 * the names, not the positions.
 */
package com.solraren.tibetandroid.frame.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import com.solraren.tibetandroid.R;

/**
 * A dialog with two wheels, a province and then its cities (R.array.city_picker_data). OK tells
 * the listener the pair shown and closes; Cancel only closes.
 */
public class CityPicker extends Dialog {

    public interface CityPickerListener {
        void onCityChoose(String province, String city);
    }

    private final CityPickerListener mListener;
    private String[] mProvinces;
    /**
     * Row i holds the cities of mProvinces[i], without the province name itself.
     */
    private String[][] mCities;
    private NumberPicker mProvincePicker;
    private NumberPicker mCityPicker;

    public CityPicker(Context context, CityPickerListener listener) {
        super(context, R.style.CityPickerDialogStyle);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_city_picker);

        // Each item is a province followed by its cities, split by spaces.
        String[] data = getContext().getResources().getStringArray(R.array.city_picker_data);
        mProvinces = new String[data.length];
        mCities = new String[data.length][];
        for (int i = 0; i < data.length; i++) {
            // For an item "A B C" the province is "A" and the cities are {"B", "C"}; copying from
            // index 1 leaves the province name out of the city row.
            String[] parts = data[i].split(" ");
            mProvinces[i] = parts[0];
            mCities[i] = new String[parts.length - 1];
            System.arraycopy(parts, 1, mCities[i], 0, parts.length - 1);
        }

        mProvincePicker = (NumberPicker) findViewById(R.id.provincepicker);
        mCityPicker = (NumberPicker) findViewById(R.id.citypicker);
        mProvincePicker.setDisplayedValues(mProvinces);
        mProvincePicker.setMinValue(0);
        mProvincePicker.setMaxValue(mProvinces.length - 1);
        // Filled once before the listener is set, so the city wheel matches the first province
        // even if the province wheel is never moved.
        showCities(0);
        mProvincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showCities(newVal);
            }
        });

        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int province = mProvincePicker.getValue();
                // Both wheels run from 0 and show names through displayed values, so getValue is
                // an index straight into the arrays.
                mListener.onCityChoose(mProvinces[province], mCities[province][mCityPicker.getValue()]);
                dismiss();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Fills the city wheel with the province's cities, starting at the first.
     */
    private void showCities(int province) {
        // The old names go first, or a shorter list than the current range is refused.
        mCityPicker.setDisplayedValues(null);
        mCityPicker.setMinValue(0);
        mCityPicker.setMaxValue(mCities[province].length - 1);
        // The names are set after the range, so they cover it exactly: a province with three
        // cities gives a range of 0 to 2 and three names.
        mCityPicker.setDisplayedValues(mCities[province]);
        mCityPicker.setValue(0);
    }
}
