/*
 * Holds a map from Option to value and writes each stored pair into a MessageDigest for a disk
 * cache key; equality and hashing come from that map.
 */
package com.bumptech.glide.load;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;

import com.bumptech.glide.util.CachedHashCodeArrayMap;

import java.security.MessageDigest;

public final class Options implements Key {
  private final ArrayMap<Option<?>, Object> values = new CachedHashCodeArrayMap<>();

  /**
   * The unchecked cast holds because set only stores a value of type T under an Option<T>.
   */
  private static <T> void update(Option<T> option, Object value, MessageDigest digest) {
    option.update((T) value, digest);
  }

  public <T> Options set(Option<T> option, T value) {
    this.values.put(option, value);
    return this;
  }

  public <T> T get(Option<T> option) {
    // Uses containsKey rather than a null check, so a null stored explicitly is returned instead
    // of the default.
    return this.values.containsKey(option)?(T) this.values.get(option):option.getDefaultValue();
  }

  public void putAll(Options other) {
    // Entries from other replace existing values under the same option.
    this.values.putAll((SimpleArrayMap<Option<?>, Object>) other.values);
  }

  @Override
  public void updateDiskCacheKey(MessageDigest digest) {
    // Only stored pairs update the digest, in map index order; defaults of unset options add
    // nothing.
    for(int index = 0; index < this.values.size(); ++index) {
      update(this.values.keyAt(index), this.values.valueAt(index), digest);
    }

  }

  @Override
  public boolean equals(Object o) {
    if(o instanceof Options) {
      Options other = (Options)o;
      return this.values.equals(other.values);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return this.values.hashCode();
  }

  @Override
  public String toString() {
    return "Options{values=" + this.values + '}';
  }
}
