package com.bumptech.glide.load;

import java.security.MessageDigest;

public final class Options implements Key {
  private final a.b.f.h.a_2<Option<?>, Object> values = new b.d.a.t.b_2<>();

  private static <T> void update(Option<T> option, Object value, MessageDigest digest) {
    // The unchecked cast holds because set() only stores values typed to their own option.
    option.update((T) value, digest);
  }

  public <T> Options set(Option<T> option, T value) {
    this.values.put(option, value);
    return this;
  }

  public <T> T get(Option<T> option) {
    // containsKey is checked so that an option explicitly set to null returns null rather than its
    // default.
    return this.values.containsKey(option)?(T) this.values.get(option):option.getDefaultValue();
  }

  public void putAll(Options other) {
    this.values.a(other.values);
  }

  @Override
  public void updateDiskCacheKey(MessageDigest digest) {
    // Every stored option adds its value to the digest in index order.
    for(int index = 0; index < this.values.size(); ++index) {
      update(this.values.b(index), this.values.d(index), digest);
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
