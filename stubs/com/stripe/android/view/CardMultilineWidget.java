/*
 * Stand-in for the Stripe Android SDK's CardMultilineWidget (see com.stripe.android.Stripe): three
 * fields (card number, expiry MM/YY, CVC); getCard() gives the Card, or null while the form is
 * incomplete or invalid.
 */
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

public class CardMultilineWidget extends LinearLayout {
    private final EditText numberField, expiryField, cvcField;

    public CardMultilineWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        numberField = field(context, "Card number", InputType.TYPE_CLASS_NUMBER);
        expiryField = field(context, "MM/YY", InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        cvcField = field(context, "CVC", InputType.TYPE_CLASS_NUMBER);
    }

    private EditText field(Context context, String hint, int inputType) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setInputType(inputType);
        addView(field, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return field;
    }

    public Card getCard() {
        String[] expiry = expiryField.getText().toString().trim().split("/");
        // A four-digit year is also accepted here, unlike the SDK's expiry field, which takes only
        // MM/YY.
        if (expiry.length != 2 || !expiry[0].matches("\\d{1,2}") || !expiry[1].matches("\\d{2}|\\d{4}")) return null;
        Card card = new Card(numberField.getText().toString(), Integer.valueOf(expiry[0]),
                Integer.valueOf(expiry[1]), cvcField.getText().toString());
        return card.validateCard() ? card : null;
    }
}
