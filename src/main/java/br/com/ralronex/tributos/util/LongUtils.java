/*
 * Long helpers that treat null as zero: incrementing null gives 1, and isNullOrZero is true for
 * null and for 0.
 */
package br.com.ralronex.tributos.util;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class LongUtils {

  public static long incrementAndGet(Long value) {
    if (value == null) {
      return 1L;
    }

    return value + 1;
  }

  public static boolean isNullOrZero(Long value) {
    return value == null || value == 0;
  }
}
