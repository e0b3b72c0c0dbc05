/*
 * Stores selected and unselected keys in hash sets and turns them into SQL-style in/not in text;
 * parseFilter needs an alias set first.
 */
package br.com.ralronex.tributos.dto.paginatedselect.impl;

import br.com.ralronex.tributos.dto.paginatedselect.PaginatedSelect;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Data;

@Data
public class PaginatedSelectImpl<K> implements PaginatedSelect<K> {
	private boolean allSelected = Boolean.FALSE;
	private Set<K> selected = new HashSet<>();
	private Set<K> unselected = new HashSet<>();
	private String alias;

	@Override
	public String parseFilterSelected(String field) {
		String ids = selected.stream()
				.map(String::valueOf)
				.collect(Collectors.joining(","));
		// Selected {3,7} with field "id" gives "id in (3,7)", in hash-set order; an empty set
		// gives "id in ()".
		return String.format("%s in (%s)", field, ids);
	}

	@Override
	public String parseFilterUnselected(String field) {
		String ids = unselected.stream()
				.map(String::valueOf)
				.collect(Collectors.joining(","));
		return String.format("%s not in (%s)", field, ids);
	}

	@Override
	public boolean hasIndicatedItem() {
		// In all-selected mode, only unselected keys count, so all-selected with no exclusions
		// returns false.
		return allSelected ?
			!unselected.isEmpty() :
			!selected.isEmpty();
	}


	@Override
	public String parseFilter() {
		Objects.requireNonNull(alias, "Não foi apresentado um campo de referência para utilizar os ids");
		// With allSelected true and unselected {5}, alias "id" yields "id not in (5)".
		return allSelected ?
			parseFilterUnselected(alias) :
			parseFilterSelected(alias);

	}

	@Override
	public void useAliasForReference(String alias) {
		this.alias = alias;
	}
}
