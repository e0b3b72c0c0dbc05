/*
 * Callback that adds entries to the shared map turned into GELF additional fields.
 */
package br.com.ralronex.logging.mdc;

import java.util.Map;

@FunctionalInterface
public interface LogFieldsCustomizer {
	void customize(Map<String, String> fields);
}
