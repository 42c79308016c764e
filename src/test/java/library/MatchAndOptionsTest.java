/*
 * Checks three library pieces on their own: the phone-pattern filter's whole-match and prefix
 * modes, the eviction order of the size-bounded pattern cache, and how Glide Options hold values
 * while writing only disk options into a cache-key digest.
 */
package library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.regex.cache.PatternCache;
import app.regex.cache.PatternFilter;
import app.regex.cache.PatternFilterImpl;

import com.bumptech.glide.load.Option;
import com.google.i18n.phonenumbers.Phonemetadata.PhoneNumberDesc;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.request.RequestOptions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;

public class MatchAndOptionsTest {

    @Test
    public void filterPassesFullMatchesAndPrefixesOnlyWithFind() {
        PatternFilter filter = PatternFilterImpl.create();
        // Without find the whole input must match, so "12345-6" fails against five digits. The
        // same input passes in prefix mode, but that mode still anchors at the start, so "a12345"
        // fails.
        assertTrue(filter.accept("12345", rule("\\d{5}"), false));
        assertFalse(filter.accept("12345-6", rule("\\d{5}"), false));
        assertTrue(filter.accept("12345-6", rule("\\d{5}"), true));
        assertFalse(filter.accept("a12345", rule("\\d{5}"), true));
        // Empty input is refused even against an empty pattern, so an empty match never counts.
        assertFalse(filter.accept("", rule(""), true));
    }

    private static PhoneNumberDesc rule(String pattern) {
        return new PhoneNumberDesc().setNationalNumberPattern(pattern);
    }

    @Test
    public void cacheKeepsTheMostRecentlyUsedPatterns() {
        // With room for two, reading a again leaves b least recently used. Adding c then evicts b,
        // so the next request for b compiles a new instance while a is kept.
        PatternCache cache = new PatternCache(2);
        java.util.regex.Pattern a = cache.getPattern("a");
        java.util.regex.Pattern b = cache.getPattern("b");
        assertSame(a, cache.getPattern("a"));
        cache.getPattern("c");
        assertSame(a, cache.getPattern("a"));
        assertNotSame(b, cache.getPattern("b"));
    }

    /**
     * A disk option with default 7 whose writer feeds "key=value" into the digest; MODE is
     * memory-only and so never reaches it.
     */
    private static final Option<Integer> SIZE = Option.disk("size", 7,
            (key, value, digest) -> digest.update((new String(key, StandardCharsets.UTF_8) + "=" + value).getBytes(StandardCharsets.UTF_8)));
    private static final Option<String> MODE = Option.memory("mode");

    @Test
    public void optionsHoldValuesAndFeedTheDiskCacheKey() throws Exception {
        Options options = new Options();
        assertEquals(Integer.valueOf(7), options.get(SIZE));
        options.set(SIZE, 3).set(MODE, null);
        assertEquals(Integer.valueOf(3), options.get(SIZE));

        Options copy = new Options();
        copy.putAll(options);
        assertEquals(options, copy);
        assertEquals(options.hashCode(), copy.hashCode());
        copy.set(SIZE, 4);
        assertNotEquals(options, copy);

        // The null MODE is memory-only, so SIZE alone is written and the digest must equal SHA-256
        // of "size=3".
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        options.updateDiskCacheKey(digest);
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest("size=3".getBytes(StandardCharsets.UTF_8)), digest.digest());
    }

    @Test
    public void glideRunsThroughTheTreesOptions() throws Exception {
        // the tree's copy names its value writer "update"; Glide's own copy does not
        Options.class.getDeclaredMethod("update", Option.class, Object.class, MessageDigest.class);
        // A value set through RequestOptions lands in the same Options class, so 9 comes back from
        // getOptions.
        assertEquals(Integer.valueOf(9), new RequestOptions().set(SIZE, 9).getOptions().get(SIZE));
    }
}
