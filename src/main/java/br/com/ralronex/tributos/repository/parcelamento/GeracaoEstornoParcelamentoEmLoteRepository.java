package br.com.ralronex.tributos.repository.parcelamento;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.parcelamento.GeracaoEstornoParcelamentoEmLote;

/**
 * Repositório para lotes de geração de estorno de parcelamento em lote.
 */
public interface GeracaoEstornoParcelamentoEmLoteRepository extends CrudRepository<GeracaoEstornoParcelamentoEmLote, Long> {
}
