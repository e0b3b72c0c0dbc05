/*
 * Marker interface with no members; FieldUtils checks against it when collecting inherited fields.
 */
package br.com.ralronex.tributos.util;

public interface FieldItem {
}
