/*
 * Repository for TipoFiscal with a check that keeps descriptions unique.
 */
package br.com.ralronex.tributos.repository.autoinfracao;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.autoinfracao.TipoFiscal;

import org.springframework.data.jpa.repository.Query;

public interface TipoFiscalRepository extends CrudRepository<TipoFiscal, Long> {
    /**
     * Exact match on descricao. A null id counts every row, while a given id excludes that record
     * so it can keep its own description on update.
     */
    @Query("select case when count(tf) > 0 then true else false end "
            + " from TipoFiscal tf "
            + " where (:id is null or tf.id != :id) "
            + " and tf.descricao = :descricao")
    boolean existsComConflito(Long id, String descricao);
}
