package br.com.ralronex.fluent.dataset;

/**
 * Marks the classes whose instances are the records of a report dataset.
 */
public interface DatasetRecord {
}
