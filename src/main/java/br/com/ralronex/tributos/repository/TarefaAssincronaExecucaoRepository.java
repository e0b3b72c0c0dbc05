/*
 * Spring Data repository for task executions that adds one JPQL query returning every execution
 * whose situacao equals the PROCESSANDO constant, compared directly to the enum rather than
 * through a bound parameter.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface TarefaAssincronaExecucaoRepository extends CrudRepository<TarefaAssincronaExecucao, Long> {

    @Query("select execucao from TarefaAssincronaExecucao execucao " +
            "where execucao.situacao = br.com.ralronex.tributos.domain.tarefaassincrona.SituacaoTarefaAssincrona.PROCESSANDO ")
    List<TarefaAssincronaExecucao> findExecucoesProcessando();
}
