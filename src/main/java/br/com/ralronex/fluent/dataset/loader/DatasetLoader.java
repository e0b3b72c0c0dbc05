package br.com.ralronex.fluent.dataset.loader;

import br.com.ralronex.fluent.dataset.Dataset;

/**
 * Loads a report dataset when the report runs.
 *
 * @param <T> record type
 */
@FunctionalInterface
public interface DatasetLoader<T> {

    Dataset<T> load();
}
