/*
 * Carries the output of a cadastro search: the matched entities, the overall total and facet
 * categories keyed by name. The constructor swaps a null facets map for an empty one, and
 * semFacets builds a result with no facets.
 */
package br.com.ralronex.tributos.service.hibernatesearch.fallback;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.dto.FacetCategoriaDTO;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Resultado tipado da busca de cadastro: entidades, total e facets (mapa vazio quando não informados).
 */
public class CadastroSearchResult<T extends CadastroGeral> {

	private final List<T> entidades;
	private final long total;
	private final Map<String, FacetCategoriaDTO> facets;

	public CadastroSearchResult(List<T> entidades, long total, Map<String, FacetCategoriaDTO> facets) {
		this.entidades = entidades;
		this.total = total;
		// A non-null facets map is stored as given, not copied, so getFacets never returns null.
		this.facets = facets == null ? Collections.emptyMap() : facets;
	}

	public static <T extends CadastroGeral> CadastroSearchResult<T> semFacets(List<T> entidades, long total) {
		return new CadastroSearchResult<>(entidades, total, Collections.emptyMap());
	}

	public List<T> getEntidades() {
		return entidades;
	}

	public long getTotal() {
		return total;
	}

	public Map<String, FacetCategoriaDTO> getFacets() {
		return facets;
	}
}
