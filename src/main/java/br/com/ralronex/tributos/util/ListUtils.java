/*
 * List helpers: merging by identifier, collecting repeated elements, iterating with a counter and
 * parsing comma-separated longs.
 */
package br.com.ralronex.tributos.util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class ListUtils {

  /**
   * The result follows the order of newElements. A match is the first current element whose
   * identifier equals the new one; it is updated through merge and returned in its place. Current
   * elements with no counterpart are left out. A null identifier on a current element throws.
   */
  public static <T> List<T> merge(final List<T> currentElements, final List<T> newElements, Function<T, Object> getIdentifier, BiConsumer<T,T> merge) {
    return newElements.stream().map(newElement -> {

      var elementToEdit = currentElements.stream()
          .filter(currentElement -> getIdentifier.apply(currentElement).equals(getIdentifier.apply(newElement)))
          .findFirst();

      if(elementToEdit.isPresent()) {
        merge.accept(elementToEdit.get(), newElement);
        return elementToEdit.get();
      }

      return newElement;

    }).collect(Collectors.toList());
  }


  /**
   * Every occurrence after the first is returned, so [1,2,1,1] gives [1,1]. This depends on equals
   * and hashCode.
   */
  public static <T> List<T> findDuplicateItems(List<T> list) {
    Set<T> items = new HashSet<>();
    return list.stream()
        .filter(n -> !items.add(n))
        .collect(Collectors.toList());
  }

	/**
	 * The counter starts at 0 and grows by 1 per item.
	 */
	public static <T> void forEachWithCounter(final Iterable<T> source, final BiConsumer<Long, T> consumer) {
		Long i = 0L;
		for (T item : source) {
			consumer.accept(i++, item);
		}
	}

  /**
   * Parts are not trimmed, so "1, 2" throws NumberFormatException, and so does an empty string.
   * toList returns an unmodifiable list.
   */
  public static List<Long> getListFromStringWithComma(String text) {
   return Stream.of(text.split(","))
                  .map(Long::parseLong)
                  .toList();
  }

}
