/*
 * Checks that formatAmount gives two decimals and a point under a German default locale, that
 * formatting its own output changes nothing, and that the result parses with Double.parseDouble.
 */
package packages;

import static org.junit.Assert.assertEquals;

import app.util.AppUtils;

import org.junit.Test;

import java.util.Locale;

/** The amount handed from package details through checkout to the card payment is formatted and parsed again on the way. */
public class AmountRulesTest {
    @Test
    public void formattedAmountsFormatAgainAndParseInAnyLocale() {
        // The default locale is restored in finally, so other tests keep theirs even when an
        // assertion fails.
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // The double sum carries binary rounding error, which formatting to two places
            // removes.
            String once = AppUtils.formatAmount(String.valueOf(3999.00 - 399.9 + 719.82));
            assertEquals("4318.92", once);
            assertEquals(once, AppUtils.formatAmount(once));
            assertEquals(4318.92, Double.parseDouble(once), 0);
            assertEquals("12345.00", AppUtils.formatAmount("12345"));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
