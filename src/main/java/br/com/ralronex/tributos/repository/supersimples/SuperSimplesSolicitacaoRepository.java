/*
 * CRUD repository for Super Simples requests, with a lookup by hash.
 */
package br.com.ralronex.tributos.repository.supersimples;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacao;

import java.util.Optional;

import org.springframework.stereotype.Repository;

@Repository
public interface SuperSimplesSolicitacaoRepository extends CrudRepository<SuperSimplesSolicitacao, Long> {
    
    /**
     * Returns an empty Optional when no request has that hash. Spring Data throws if more than one
     * matches.
     */
    Optional<SuperSimplesSolicitacao> findByHash(String hash);
}
