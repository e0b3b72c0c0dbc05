/*
 * Repository for ProjetoDebito entities keyed by Long, adding one lookup by the owning Projeto.
 */
package br.com.ralronex.tributos.repository.projeto;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.projeto.Projeto;
import br.com.ralronex.tributos.domain.projeto.ProjetoDebito;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface ProjetoDebitoRepository extends CrudRepository<ProjetoDebito, Long> {

    /**
     * Derived query that returns each ProjetoDebito whose projeto equals the argument, or an empty
     * list if none match.
     */
    List<ProjetoDebito> findAllByProjeto(Projeto projeto);

}
