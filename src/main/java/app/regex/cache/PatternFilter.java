/*
 * Contract for testing a character sequence against a PhoneNumberDesc rule.
 */
package app.regex.cache;

import com.google.i18n.phonenumbers.Phonemetadata.PhoneNumberDesc;

public interface PatternFilter {
  boolean accept(CharSequence text, PhoneNumberDesc rule, boolean find);
}
