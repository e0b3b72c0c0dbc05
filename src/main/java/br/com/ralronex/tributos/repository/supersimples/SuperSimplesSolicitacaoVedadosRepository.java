/*
 * CRUD repository for the barred records of a Super Simples request, keyed by a composite id.
 */
package br.com.ralronex.tributos.repository.supersimples;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoVedados;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoVedadosId;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface SuperSimplesSolicitacaoVedadosRepository extends
        CrudRepository<SuperSimplesSolicitacaoVedados, SuperSimplesSolicitacaoVedadosId> {

    /**
     * Derived query that narrows by request id, sequence and the cnpj property together. It
     * returns an empty list when nothing matches.
     */
    List<SuperSimplesSolicitacaoVedados> findByIdSolicitacaoIdAndIdSequenciaAndCnpj(
            Long solicitacaoId, Long sequencia, String cnpj);
}
