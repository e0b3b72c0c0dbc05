/*
 * Inherits CRUD operations for ParamParcelamentoOutrasTaxas entities keyed by Long, with no
 * queries of its own.
 */
package br.com.ralronex.tributos.repository.parcelamento;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamentoOutrasTaxas;

public interface ParamParcelamentoOutrasTaxasRepository extends CrudRepository<ParamParcelamentoOutrasTaxas, Long>{

	
}
