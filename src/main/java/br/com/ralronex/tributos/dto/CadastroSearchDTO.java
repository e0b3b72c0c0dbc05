/*
 * Carries one page of results of type T plus facet categories keyed by name, kept in insertion
 * order.
 */
package br.com.ralronex.tributos.dto;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;

import org.springframework.data.domain.Page;

@Data
public class CadastroSearchDTO<T> {

	private Map<String, FacetCategoriaDTO> facets = new LinkedHashMap<>();

	private Page<T> cadastros;
}
