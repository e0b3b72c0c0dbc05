/*
 * Provides CRUD access to ParamParcelamentoEntrada rows, which are addressed by the composite key
 * ParamParcelamentoEntradaId rather than a single number.
 */
package br.com.ralronex.tributos.repository.parcelamento;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamentoEntrada;
import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamentoEntradaId;

public interface ParamParcelamentoEntradaRepository
		extends CrudRepository<ParamParcelamentoEntrada, ParamParcelamentoEntradaId> {

}
