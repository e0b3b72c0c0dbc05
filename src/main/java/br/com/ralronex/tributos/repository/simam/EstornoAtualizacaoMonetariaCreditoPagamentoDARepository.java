/*
 * Persistence interface for EstornoAtualizacaoMonetariaPagamentoDA rows, addressed by the
 * composite EstornoAtualizacaoMonetariaPagamentoDAId key; it declares nothing beyond the inherited
 * CrudRepository operations.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaPagamentoDA;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaPagamentoDAId;

import org.springframework.stereotype.Repository;

@Repository
public interface EstornoAtualizacaoMonetariaCreditoPagamentoDARepository extends
        CrudRepository<EstornoAtualizacaoMonetariaPagamentoDA,
                EstornoAtualizacaoMonetariaPagamentoDAId> {
}
