/*
 * Declares one custom query method that turns FiltroDebitoParams into a list of
 * FiltroDebitoAbertoDTO, mixed into ParamParcelamentoRepository.
 */
package br.com.ralronex.tributos.repository.parcelamento;

import br.com.ralronex.tributos.dto.parcelamento.FiltroDebitoAbertoDTO;
import br.com.ralronex.tributos.params.FiltroDebitoParams;

import java.util.List;

public interface ParamParcelamentoRepositoryCustom {

    List<FiltroDebitoAbertoDTO> testeScriptFiltroDebito(FiltroDebitoParams filtroDebitoParams);

}
