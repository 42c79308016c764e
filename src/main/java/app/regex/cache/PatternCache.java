/*
 * Compiles regular expressions on demand and keeps the compiled Pattern objects in a bounded map
 * keyed by pattern string, evicting the least recently used entry when full, so repeated lookups
 * skip recompiling.
 */
package app.regex.cache;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class PatternCache {

  private LruMap<String, Pattern> lruMap;

  public PatternCache(int cacheSize) {
    lruMap = new LruMap<>(cacheSize);
  }

  public Pattern getPattern(String patternStr) {
    Pattern pat = lruMap.get(patternStr);

    // On a miss the string is compiled and stored; an invalid expression throws from
    // Pattern.compile before anything is cached.
    if (pat == null) {
      pat = Pattern.compile(patternStr);
      lruMap.put(patternStr, pat);
    }

    return pat;
  }

  private static class LruMap<K, V> {

    private int maxSize;
    private LinkedHashMap<K, V> map;

    public LruMap(int maxSize) {
      this.maxSize = maxSize;
      // Access-ordered map that drops the least recently used entry once maxSize is exceeded.
      map = new LinkedHashMap<K, V>(maxSize * 4 / 3 + 1, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
          return size() > LruMap.this.maxSize;
        }
      };
    }

    public synchronized V get(K key) {
      return map.get(key);
    }

    public synchronized void put(K key, V value) {
      map.put(key, value);
    }
  }
}
