/*
 * Spring Data repository for AutoInfracao that adds a check for linked debts and lookups of an
 * infraction by its contencioso or by a debt id.
 */
package br.com.ralronex.tributos.repository.autoinfracao;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Contencioso;
import br.com.ralronex.tributos.domain.autoinfracao.AutoInfracao;

import java.util.Optional;

import org.springframework.data.jpa.repository.Query;

public interface AutoInfracaoRepository extends CrudRepository<AutoInfracao, Long> {
    /**
     * The inner join drops infractions with no debts, so an id with no linked debito, or an
     * unknown id, counts zero and yields false.
     */
    @Query("select case when count(ai) > 0 then true else false end "
            + " from AutoInfracao ai "
            + " inner join ai.debitos "
            + " where ai.id = :idAutoInfracao ")
    boolean existsDebito(Long idAutoInfracao);

    Optional<AutoInfracao> findByContencioso(Contencioso contencioso);

    @Query(" select ai from AutoInfracao ai inner join ai.debito d where d.id = :idDebito")
    Optional<AutoInfracao> findByDebito(Long idDebito);
}
