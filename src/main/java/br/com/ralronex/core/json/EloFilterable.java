package br.com.ralronex.core.json;

/**
 * Marker for DTOs returned by filter (search) endpoints, whose JSON may be trimmed by the response
 * filter advice.
 */
public interface EloFilterable {
}
