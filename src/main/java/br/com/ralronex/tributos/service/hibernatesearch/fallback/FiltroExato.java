package br.com.ralronex.tributos.service.hibernatesearch.fallback;

import lombok.Data;

/**
 * Filtro exato da busca avançada: caminho na entidade JPA, valor informado e tipo do campo, que
 * decide como o valor é comparado.
 */
@Data
public final class FiltroExato {

	private final String path;
	private final String valor;
	private final TipoCampoBusca tipo;
}
