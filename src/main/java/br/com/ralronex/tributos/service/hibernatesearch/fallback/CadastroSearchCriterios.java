/*
 * Static factories that assemble CadastroSearchCriteria for two kinds of search: a free-text term
 * over index fields translated by CadastroSearchFields, or an advanced search whose name/value
 * items become exact filters. Both paths set the entity type, registration type, paging,
 * apenasAtivos as true and the shared sort mapping, so they differ only in how the matching fields
 * are filled.
 */
package br.com.ralronex.tributos.service.hibernatesearch.fallback;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.AdvancedSearchItemDTO;

import java.util.List;

import org.springframework.data.domain.Pageable;

public final class CadastroSearchCriterios {

	private CadastroSearchCriterios() {
	}

	public static CadastroSearchCriteria porTermo(Class<? extends CadastroGeral> entityType, String termo, List<String> camposIndice,
			TipoCadastro tipoCadastro, Pageable pageable) {
		return criarPorTermo(entityType, termo, CadastroSearchFields.mapear(camposIndice), tipoCadastro, pageable);
	}

	public static CadastroSearchCriteria porTermoComCamposCadastroGeral(Class<? extends CadastroGeral> entityType, String termo,
			List<String> camposIndice, TipoCadastro tipoCadastro, Pageable pageable) {
		return criarPorTermo(entityType, termo, CadastroSearchFields.mapearComCamposCadastroGeral(camposIndice), tipoCadastro, pageable);
	}

	private static CadastroSearchCriteria criarPorTermo(Class<? extends CadastroGeral> entityType, String termo, List<CampoBusca> camposTermo,
			TipoCadastro tipoCadastro, Pageable pageable) {
		return CadastroSearchCriteria.builder()
				.entityType(entityType)
				.termo(termo)
				.camposTermo(camposTermo)
				.tipoCadastro(tipoCadastro)
				.apenasAtivos(true)
				.pageable(pageable)
				.sortPropertyToPath(CadastroSearchFields.sortMapping())
				.build();
	}

	public static CadastroSearchCriteria avancado(Class<? extends CadastroGeral> entityType, List<AdvancedSearchItemDTO> itens,
			TipoCadastro tipoCadastro, Pageable pageable) {
		CadastroSearchCriteria.CadastroSearchCriteriaBuilder builder = CadastroSearchCriteria.builder()
				.entityType(entityType)
				.tipoCadastro(tipoCadastro)
				.apenasAtivos(true)
				.pageable(pageable)
				.sortPropertyToPath(CadastroSearchFields.sortMapping());

		for (AdvancedSearchItemDTO item : itens) {
			// An item whose name mapearUnico cannot resolve gives an empty Optional and is dropped
			// without error; each resolved item adds one filter carrying the field's path and type
			// plus the item's raw value.
			CadastroSearchFields.mapearUnico(item.getName())
					.ifPresent(campo -> builder.filtroExato(new FiltroExato(campo.getPath(), item.getValue(), campo.getTipo())));
		}

		return builder.build();
	}
}
