/*
 * Stand-in for the Pinview widget (com.goodiebag.pinview), not served by any registry: a one-line
 * number field; the pin is typed or set as its text and read with getValue().
 */
package com.goodiebag.pinview;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A single EditText here, unlike the library's Pinview, which is a LinearLayout of digit boxes.
 */
public class Pinview extends EditText {

    public Pinview(Context context) {
        this(context, null);
    }

    public Pinview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /** The pin entered so far. */
    public String getValue() {
        return getText().toString();
    }
}
