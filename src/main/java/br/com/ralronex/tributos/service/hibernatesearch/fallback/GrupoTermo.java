package br.com.ralronex.tributos.service.hibernatesearch.fallback;

import java.util.List;

import lombok.Data;

/**
 * Um termo da busca e a lista de campos pesquisáveis nos quais ele deve casar.
 */
@Data
public final class GrupoTermo {

	private final String termo;
	private final List<CampoBusca> campos;
}
