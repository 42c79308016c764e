/*
 * Stand-in for CountryCodePicker (com.rilixtech.widget.countrycodepicker), not served by any
 * registry: shows the chosen phone code as "+<code>". The screens set the code from the profile
 * and keep the picker frozen (setClickable(false)), so it offers no list of its own.
 */
package com.rilixtech.widget.countrycodepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A plain TextView, where the library's picker is a layout that opens a country list.
 */
public class CountryCodePicker extends TextView {
    private String selectedCode = "";

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Chooses the country with this phone code (e.g. 91). */
    public void setCountryForPhoneCode(int phoneCode) {
        selectedCode = String.valueOf(phoneCode);
        setText("+" + selectedCode);
    }

    /** The chosen phone code without "+", e.g. "91"; "" before one is chosen. */
    public String getSelectedCountryCode() {
        return selectedCode;
    }
}
