/*
 * Reads HibernateSearchLock records, keyed by UUID, to find an open indexing run of one cadastro
 * type and status, or whether any run with a status exists for a set of types.
 */
package br.com.ralronex.tributos.repository.hibernatesearch;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.hibernatesearch.HibernateSearchLock;
import br.com.ralronex.tributos.enums.hibernatesearch.StatusHibernateSearchIndexed;
import br.com.ralronex.tributos.enums.hibernatesearch.TipoCadastroIndexacao;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

public interface HibernateSearchLockRepository
        extends CrudRepository<HibernateSearchLock, UUID> {
    /**
     * Only rows whose dataFim is null are considered, and the one with the latest dataInicio is
     * returned; the Optional is empty when none match.
     */
    Optional<HibernateSearchLock> findFirstByTipoAndStatusAndDataFimIsNullOrderByDataInicioDesc(
            TipoCadastroIndexacao tipo,
            StatusHibernateSearchIndexed status);

    /**
     * True when at least one row has the given status and a tipo contained in the list.
     */
    boolean existsByStatusAndTipoIn(
            StatusHibernateSearchIndexed status,
            List<TipoCadastroIndexacao> tipos);
}
