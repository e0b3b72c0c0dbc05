/*
 * Spring Data repository for asynchronous tasks that also exposes the JDBC methods of
 * TarefaAssincronaCustomRepository. Its two JPQL queries look only at tasks that have an execution
 * in the PROCESSANDO situation, joining that task's parameters and executions.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincrona;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaParametro;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoTarefaAssincrona;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;

public interface TarefaAssincronaRepository extends CrudRepository<TarefaAssincrona, Long>, TarefaAssincronaCustomRepository {

    /**
     * Returns the parameters keyed CHAVE_DATA_INTEGRACAO_CONTABIL whose value is in datas, from
     * tasks with a processing execution; since executions are joined, a parameter appears once per
     * matching execution of its task.
     */
    @Query(value =
            "select parametro from TarefaAssincrona tarefaassincrona " +
                    "join tarefaassincrona.parametros parametro " +
                    "join tarefaassincrona.execucoes execucao " +
                    "where execucao.situacao = br.com.ralronex.tributos.domain.tarefaassincrona.SituacaoTarefaAssincrona.PROCESSANDO " +
                    "and parametro.chave = br.com.ralronex.tributos.domain.tarefaassincrona.ChaveParametroTarefaAssincrona.CHAVE_DATA_INTEGRACAO_CONTABIL " +
                    "and parametro.valor in :datas"
    )
    List<TarefaAssincronaParametro> getParametrosTarefaIntegracaoContabilProcessandoComMesmaData(@Param("datas") List<String> datas);

    /**
     * Returns processing executions of tasks of the given tipo that have a parameter with exactly
     * this chave and valor; an empty list means no such task is in PROCESSANDO.
     */
    @Query("select execucao from TarefaAssincrona tarefaassincrona " +
            "join tarefaassincrona.parametros parametro " +
            "join tarefaassincrona.execucoes execucao " +
            "where execucao.situacao = br.com.ralronex.tributos.domain.tarefaassincrona.SituacaoTarefaAssincrona.PROCESSANDO " +
            "and tarefaassincrona.tipo = :tipo " +
            "and parametro.chave = :chave " +
            "and parametro.valor = :valor ")
    List<TarefaAssincronaExecucao> getTarefaAssincronaEmProcessamento(@Param("tipo") TipoTarefaAssincrona tipo,
                                                                       @Param("chave") String chave,
                                                                       @Param("valor") String valor);
}
