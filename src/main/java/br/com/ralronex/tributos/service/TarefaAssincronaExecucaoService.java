/*
 * Tracks the lifecycle of asynchronous task executions. An execution is created as PROCESSANDO and
 * later either marked FINALIZADO or marked ERRO. Each of these steps commits in its own new
 * transaction, so the status is kept even if the caller's transaction rolls back.
 * invalidarExecucoesProcessando sets every execution still listed as processing to ERRO with an
 * end time, covering runs that were interrupted.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.tarefaassincrona.SituacaoTarefaAssincrona;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincrona;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.repository.TarefaAssincronaExecucaoRepository;

import java.time.LocalDateTime;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TarefaAssincronaExecucaoService extends CrudService<TarefaAssincronaExecucao, Long> {

    private static final Logger LOGGER = LoggerFactory.getLogger(TarefaAssincronaExecucaoService.class);

    private final TarefaAssincronaExecucaoRepository tarefaAssincronaExecucaoRepository;

    public TarefaAssincronaExecucaoService(final TarefaAssincronaExecucaoRepository tarefaAssincronaExecucaoRepository) {
        this.tarefaAssincronaExecucaoRepository = tarefaAssincronaExecucaoRepository;
    }

    /**
     * Runs in a single transaction. Every execution the repository lists is set to ERRO, given a
     * fixed retry message and the current time as its end, and saved.
     */
    @Transactional
    public void invalidarExecucoesProcessando() {
        final List<TarefaAssincronaExecucao> execucoes = tarefaAssincronaExecucaoRepository.findExecucoesProcessando();
        LOGGER.info("Foram encontradas {} execuções processando de tarefas assíncronas", execucoes.size());
        execucoes.forEach(execucao -> {
            LOGGER.info(
                    "Alteração da situação da execução {} para {} pois não foi finalizado anteriormente",
                    execucao.getId(),
                    SituacaoTarefaAssincrona.ERRO.getDescricao());
            execucao.setSituacao(SituacaoTarefaAssincrona.ERRO);
            execucao.setMensagemErro("Processamento interrompido de forma inesperada. Tente novamente.");
            execucao.setDataFim(LocalDateTime.now());
            save(execucao, null);
        });
    }

    /**
     * REQUIRES_NEW suspends any caller transaction and commits this insert on its own, so the
     * PROCESSANDO row survives a later rollback of the task's work. As with any Spring proxy
     * setting, calls from inside this same class bypass it. The method returns the instance it
     * passed to save.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public TarefaAssincronaExecucao criarNovaExecucao(final TarefaAssincrona tarefa) {
        final TarefaAssincronaExecucao execucao = new TarefaAssincronaExecucao();
        execucao.setSituacao(SituacaoTarefaAssincrona.PROCESSANDO);
        execucao.setTarefaAssincrona(tarefa);
        save(execucao, null);
        return execucao;
    }

    /**
     * Sets ERRO, the given message and the end time, and commits independently of the caller, so
     * the error is kept even when the caller's transaction fails.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public TarefaAssincronaExecucao marcarExecucaoComErro(final TarefaAssincronaExecucao execucao, final String mensagemErro) {
        execucao.setSituacao(SituacaoTarefaAssincrona.ERRO);
        execucao.setMensagemErro(mensagemErro);
        execucao.setDataFim(LocalDateTime.now());
        return save(execucao, null);
    }

    /**
     * Sets FINALIZADO and the end time; any earlier error message is not cleared.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public TarefaAssincronaExecucao finalizarExecucao(final TarefaAssincronaExecucao execucao) {
        execucao.setSituacao(SituacaoTarefaAssincrona.FINALIZADO);
        execucao.setDataFim(LocalDateTime.now());
        return save(execucao, null);
    }

}
