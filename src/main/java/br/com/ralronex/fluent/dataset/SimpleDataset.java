/*
 * Holds the records of a dataset, built only through the two factories, and exposes them through
 * Lombok getters as a read-only list.
 */
package br.com.ralronex.fluent.dataset;

import java.util.Collections;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * A {@link Dataset} over a list of records held in memory.
 */
@Getter
@ToString
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SimpleDataset<T> implements Dataset<T> {

    private final List<T> records;

    private final Class<T> recordType;

    public static <T> SimpleDataset<T> of(List<T> records, Class<T> recordType) {
        // The list is a read-only view, not a copy, so later changes to the caller's list show
        // through.
        return new SimpleDataset<>(Collections.unmodifiableList(records), recordType);
    }

    public static <T> SimpleDataset<T> single(T record, Class<T> recordType) {
        // A null record gives a one-element list holding null.
        return new SimpleDataset<>(Collections.singletonList(record), recordType);
    }
}
