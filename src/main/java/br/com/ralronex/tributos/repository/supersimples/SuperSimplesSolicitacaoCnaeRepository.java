/*
 * CRUD repository for CNAE rows of a Super Simples request, keyed by a composite id.
 */
package br.com.ralronex.tributos.repository.supersimples;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoCnae;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoCnaeId;

import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Repository;

@Repository
public interface SuperSimplesSolicitacaoCnaeRepository extends CrudRepository<SuperSimplesSolicitacaoCnae, SuperSimplesSolicitacaoCnaeId> {

    /**
     * Derived query on id.solicitacao.id and id.sequencia, which selects the CNAEs of one
     * request's CNPJ entry. The caller's Sort sets the order.
     */
    List<SuperSimplesSolicitacaoCnae> findByIdSolicitacaoIdAndIdSequencia(
            Long solicitacaoId, Long sequencia, Sort sort);
}
