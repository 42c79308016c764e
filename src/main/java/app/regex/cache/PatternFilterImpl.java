/*
 * Accepts text when it matches the national number pattern of a PhoneNumberDesc, compiling each
 * pattern through a cache that holds at most 100 of them. The match must begin at the start of the
 * text.
 */
package app.regex.cache;

import com.google.i18n.phonenumbers.Phonemetadata.PhoneNumberDesc;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PatternFilterImpl implements PatternFilter {
  private final PatternCache cache = new PatternCache(100);

  private PatternFilterImpl() {}

  public static PatternFilter create() {
    return new PatternFilterImpl();
  }

  private static boolean matchesPattern(
      final CharSequence text, final Pattern pattern, final boolean find) {
    Matcher m = pattern.matcher(text);
    if (!m.lookingAt()) {
      return false;
    }

    // A full match always passes; a prefix-only match passes only when find is set.
    return m.matches() ? true : find;
  }

  @Override
  public boolean accept(final CharSequence text, final PhoneNumberDesc rule, final boolean find) {
    final String pattern = rule.getNationalNumberPattern();

    // An empty pattern rejects every text, so nothing is compiled or cached for it.
    if (pattern.length() == 0) {
      return false;
    }

    return matchesPattern(text, cache.getPattern(pattern), find);
  }
}
