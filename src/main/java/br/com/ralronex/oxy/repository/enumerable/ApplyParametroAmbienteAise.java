/*
 * Computes one environment parameter's value from an EntidadeDTO and the list of FiltroDTO
 * filters.
 */
package br.com.ralronex.oxy.repository.enumerable;

import br.com.ralronex.console.dto.EntidadeDTO;
import br.com.ralronex.oxy.repository.dto.FiltroDTO;

import java.util.List;

@FunctionalInterface
interface ApplyParametroAmbienteAise {
	Object apply(EntidadeDTO entidade, List<FiltroDTO> filtros);
}
