package lib.text.match.rules;

/** A rule that text is matched against: its regular expression. */
public interface PatternRule {
    String getPattern();
}
