/*
 * Builds a CompoundButton whose checkmark drawable comes from the android:button attribute or,
 * failing that, from a state list of two images, and makes it clickable so taps toggle it.
 */
package com.solraren.tibetandroid.frame.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.solraren.tibetandroid.R;

/**
 * An on/off switch for the settings screen: a click toggles it and tells the
 * OnCheckedChangeListener. It shows android:button, or by default settings_button_on when checked
 * and settings_button_off when not.
 */
public class SettingsSwitcher extends CompoundButton {

    public SettingsSwitcher(Context context) {
        this(context, null);
    }

    public SettingsSwitcher(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsSwitcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Reads the framework's android:button through the app's own styleable, so values from
        // defStyle apply too.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CompoundButton, defStyle, 0);
        Drawable button = a.getDrawable(R.styleable.CompoundButton_android_button);
        a.recycle();
        if (button == null) {
            StateListDrawable states = new StateListDrawable();
            // StateListDrawable uses the first state that matches, so the checked state comes
            // first; the empty set matches anything and serves as the fallback.
            states.addState(new int[] { android.R.attr.state_checked },
                    getResources().getDrawable(R.drawable.settings_button_on));
            states.addState(new int[0], getResources().getDrawable(R.drawable.settings_button_off));
            button = states;
        }
        setButtonDrawable(button);
        // Without this a tap would not reach performClick, where CompoundButton toggles and
        // notifies its listener.
        setClickable(true);
    }
}
