package app.regex.cache;

import lib.text.match.rules.PatternRule;

public interface PatternFilter {
  /**
   * Returns whether text matches the rule's pattern from its start; find also admits a match of a
   * leading part only.
   */
  boolean accept(CharSequence text, PatternRule rule, boolean find);
}
