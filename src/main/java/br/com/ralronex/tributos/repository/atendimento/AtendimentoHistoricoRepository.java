/*
 * Spring Data CRUD repository for AtendimentoHistorico with one derived finder.
 */
package br.com.ralronex.tributos.repository.atendimento;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.atendimento.AtendimentoHistorico;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface AtendimentoHistoricoRepository extends CrudRepository<AtendimentoHistorico, Long> {

    /**
     * Derived query that returns up to three rows for the cadastro, highest id first.
     */
    List<AtendimentoHistorico> findTop3ByCadastroGeralIdOrderByIdDesc(Long idCadastro);
}
