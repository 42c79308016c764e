/*
 * Stand-in for the Stripe Android SDK's Card (see com.stripe.android.Stripe): the card's details and
 * their check (number by the Luhn sum, expiry not past, CVC of 3 or 4 digits).
 */
package com.stripe.android.model;

import java.util.Calendar;

public class Card {
    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number == null ? "" : number.replaceAll("[\\s-]", "");
        this.expMonth = expMonth;
        this.expYear = expYear != null && expYear < 100 ? expYear + 2000 : expYear;
        this.cvc = cvc == null ? "" : cvc.trim();
    }

    public String getLast4() {
        return number.length() < 4 ? number : number.substring(number.length() - 4);
    }

    public boolean validateCard() {
        // The CVC check ignores the card's brand; the SDK accepts four digits only for American
        // Express.
        return validateNumber() && validateExpiryDate() && cvc.matches("\\d{3,4}");
    }

    boolean validateNumber() {
        if (!number.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return sum % 10 == 0;
    }

    boolean validateExpiryDate() {
        if (expMonth == null || expYear == null || expMonth < 1 || expMonth > 12) return false;
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR), thisMonth = now.get(Calendar.MONTH) + 1;
        return expYear > thisYear || (expYear == thisYear && expMonth >= thisMonth);
    }
}
