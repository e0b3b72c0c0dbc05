/*
 * Immutable set of search parameters built through Lombok's builder: entity type, a free-text term
 * with its fields, extra term groups, exact filters, a registration type, an active-only flag,
 * paging, and a map from sort property names to paths.
 */
package br.com.ralronex.tributos.service.hibernatesearch.fallback;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.TipoCadastro;

import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;

import org.springframework.data.domain.Pageable;

@Getter
@Builder(toBuilder = true)
public class CadastroSearchCriteria {

	private final Class<? extends CadastroGeral> entityType;

	private final String termo;

	@Singular("campoTermo")
	private final List<CampoBusca> camposTermo;

	@Singular("grupoAdicional")
	private final List<GrupoTermo> gruposAdicionais;

	/**
	 * Stays true unless the builder explicitly sets it to false.
	 */
	@Builder.Default
	private final boolean apenasAtivos = true;

	private final TipoCadastro tipoCadastro;

	@Singular("filtroExato")
	private final List<FiltroExato> filtrosExatos;

	private final Pageable pageable;

	@Singular("sortMapping")
	private final Map<String, String> sortPropertyToPath;

}
