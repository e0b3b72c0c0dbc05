package br.com.ralronex.tributos.repository.parcelamento;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.parcelamento.GeracaoEstornoParcelamentoEmLoteItem;
import br.com.ralronex.tributos.domain.parcelamento.SituacaoGeracaoEstornoParcelamentoItem;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Repositório para itens de lotes de geração de estorno de parcelamento
 * em lote.
 */
public interface GeracaoEstornoParcelamentoEmLoteItemRepository extends CrudRepository<GeracaoEstornoParcelamentoEmLoteItem, Long> {

    /**
     * Lista itens paginados de um lote.
     */
    public Page<GeracaoEstornoParcelamentoEmLoteItem> findByGeracaoId(Long geracaoId, Pageable pageable);

    /**
     * Conta itens de um lote por situação específica.
     */
    public Long countByGeracaoIdAndSituacao(Long geracaoId, SituacaoGeracaoEstornoParcelamentoItem situacao);

    /**
     * Conta itens de um lote por uma das situações informadas.
     */
    public Long countByGeracaoIdAndSituacaoIn(Long geracaoId, Collection<SituacaoGeracaoEstornoParcelamentoItem> situacoes);

    /**
     * Lista itens de um lote filtrados pela situação informada.
     */
    public List<GeracaoEstornoParcelamentoEmLoteItem> findByGeracaoIdAndSituacaoIn(Long geracaoId,
                                                                                    Collection<SituacaoGeracaoEstornoParcelamentoItem> situacoes);
}
