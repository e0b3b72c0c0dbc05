/*
 * Describes a selection across pages, as explicit selected keys or all keys minus unselected ones,
 * and turns it into a filter expression.
 */
package br.com.ralronex.tributos.dto.paginatedselect;

import java.util.Set;

public interface PaginatedSelect<K> {
	boolean isAllSelected();
	Set<K> getSelected();
	Set<K> getUnselected();
	String parseFilterSelected(String field);
	String parseFilterUnselected(String field);
	
	boolean hasIndicatedItem();
	
	/**
	 * Empty means hasIndicatedItem is false, so it follows whichever set the all-selected mode
	 * consults.
	 */
	default boolean isEmpty() {
		return !hasIndicatedItem();
	}
	
	String parseFilter();
	
	void useAliasForReference(String alias);
}
