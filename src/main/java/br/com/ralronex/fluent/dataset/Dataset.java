package br.com.ralronex.fluent.dataset;

import java.util.List;

/**
 * The records of a report dataset and their type.
 *
 * @param <T> record type
 */
public interface Dataset<T> {

    List<T> getRecords();

    Class<T> getRecordType();
}
