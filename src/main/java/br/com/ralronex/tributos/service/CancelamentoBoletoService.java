/*
 * Cancels boletos and records each attempt as a CancelamentoBoleto header holding one item per
 * boleto, either inline or by handing the work to a Spring Batch job. Inline paths create the
 * header in EM_ANDAMENTO through createCancelamentoBoleto, call the registered-boleto integration
 * for each boleto in cancelarBoletos, add a CANCELADO or ERRO item per boleto, then save the
 * header with its final situation. Some inline paths also wrap the work in an asynchronous task
 * execution and send a start notification whose UUID is passed to the closing notification. Batch
 * paths create the header, insert pending items in chunks of 1,000 in their own transaction, and
 * only then start or relaunch the job through CancelamentoBoletoEmLoteJobStarter.
 */
package br.com.ralronex.tributos.service;

import static br.com.ralronex.lib.painel.dto.NotificationStatus.COMPLETED;
import static br.com.ralronex.lib.painel.dto.NotificationStatus.FAILED;
import static br.com.ralronex.lib.painel.dto.NotificationStatus.STARTED;
import static java.lang.Boolean.FALSE;
import static java.time.LocalDate.now;
import static org.apache.commons.lang3.StringUtils.left;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.CancelamentoBoleto;
import br.com.ralronex.tributos.domain.CancelamentoBoletoItem;
import br.com.ralronex.tributos.domain.CancelamentoBoletoItemId;
import br.com.ralronex.tributos.domain.OrigemCancelamentoBoleto;
import br.com.ralronex.tributos.domain.SituacaoCancelamentoBoleto;
import br.com.ralronex.tributos.domain.SituacaoCancelamentoBoletoItem;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincrona;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.dto.FiltroBoletoDTO;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.repository.CancelamentoBoletoItemRepository;
import br.com.ralronex.tributos.repository.CancelamentoBoletoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.batch.cancelamentoboleto.CancelamentoBoletoEmLoteJobStarter;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoBoletoRegistradoReceiver;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionTemplate;

@Slf4j
@Service
@RequiredArgsConstructor
public class CancelamentoBoletoService extends CrudService<CancelamentoBoleto, Long> {

    /**
     * Message stored on every item whose boleto was cancelled without an exception, both in the
     * first run and in reprocessing.
     */
    public static final String CANCELAMENTO_DO_BOLETO_REALIZADO_COM_SUCESSO = "Cancelamento do boleto realizado com sucesso!";
    private final BloquetoService bloquetoService;
    private final IntegracaoBoletoRegistradoReceiver integracaoBoletoRegistradoReceiver;
    private final CancelamentoBoletoRepository cancelamentoBoletoRepository;
    private final CancelamentoBoletoItemRepository cancelamentoBoletoItemRepository;
    private final TarefaAssincronaService tarefaAssincronaService;
    private final NotificacaoService notificacaoService;
    private final CancelamentoBoletoEmLoteJobStarter cancelamentoBoletoEmLoteJobStarter;
    private final TransactionTemplate transactionTemplate;

    /**
     * Error messages are cut with StringUtils.left to this length, so a 300-character message
     * keeps only its first 255 characters.
     */
    private static final int MAX_CARACTERES_MENSAGEM_CANCELAMENTO = 255;
    /**
     * Chunk size for pending-item inserts: 2,500 ids become three inserts of 1,000, 1,000 and 500
     * ids.
     */
    private static final int TAMANHO_LOTE_CRIACAO_ITENS = 1_000;

    /**
     * Map.of gives an immutable map, and only these three statuses have text; notificaCliente
     * looks up its message here by status.
     */
    private static final Map<NotificationStatus, String> MESSAGES_NOTIFICACAO = Map.of(
            STARTED, "Iniciado cancelamento de boletos",
            COMPLETED, "Concluído cancelamento de boletos",
            FAILED, "Cancelamento de boletos falhou"
            );

    /**
     * Cancels inline with no asynchronous task and no notification; the error flag is created here
     * and then discarded, so callers cannot tell whether any boleto failed.
     */
    public void cancelarBoletos(List<Long> idBoletos, OrigemCancelamentoBoleto origem) {
        List<Bloqueto> boletos = bloquetoService.findByBloquetoIds(idBoletos);
        CancelamentoBoleto cancelamentoBoleto = createCancelamentoBoleto(origem);
        cancelarBoletos(boletos, cancelamentoBoleto, new AtomicBoolean(false));
    }

    /**
     * Returns the failed boletos as "number/exercise" pairs joined by ", ", for example "15/3,
     * 22/3" for two failures, or an empty string when every boleto was cancelled.
     */
    public String cancelarBoletosPorProtesto(List<Long> idBoletos, OrigemCancelamentoBoleto origem) {
        log.info("Iniciando cancelamento de {} boleto(s) vinculado(s) a protesto", idBoletos.size());
        log.debug("Cancelamento de Protesto - Ids dos boletos para cancelamento: {}", idBoletos);

        List<Bloqueto> boletos = bloquetoService.findByBloquetoIds(idBoletos);
        CancelamentoBoleto cancelamentoBoleto = createCancelamentoBoleto(origem);
        AtomicBoolean isCancelamentoComErro = new AtomicBoolean(false);

        cancelarBoletos(boletos, cancelamentoBoleto, isCancelamentoComErro);

        // Reads the items from the new header, so only items added by the cancelarBoletos call
        // above are filtered here.
        String boletosComErro = cancelamentoBoleto.getBoleto().stream()
                .filter(item -> SituacaoCancelamentoBoletoItem.ERRO.equals(item.getSituacao()))
                .map(item -> item.getId().getBoleto())
                .map(boleto -> String.format("%d/%d", boleto.getBloqueto(), boleto.getExercicioBloqueto()))
                .collect(Collectors.joining(", "));

        // The flag logged here is the one cancelarBoletos overwrote from the header's items, not
        // only the exceptions it caught.
        log.info("Finalizado cancelamento de boletos de protesto. Cancelamento {} concluído com erro(s): {}", cancelamentoBoleto.getId(), isCancelamentoComErro.get());

        return boletosComErro;
    }

    /**
     * The header is created first because the task supplier needs its generated id; the task
     * itself is created only when processarCancelamentoBoletosPorIds calls the supplier.
     */
    public void cancelarBoletoId(List<Long> idBoletos, UserSecurityDTO user, OrigemCancelamentoBoleto origem) {
        final CancelamentoBoleto cancelamentoBoleto = createCancelamentoBoleto(origem);
        Supplier<TarefaAssincronaExecucao> tarefaSupplier = () -> startTarefaAssincrona(cancelamentoBoleto.getId());
        processarCancelamentoBoletosPorIds(idBoletos, cancelamentoBoleto, tarefaSupplier, user);
    }

    /**
     * Shorthand that always records the cancellation with origin NEGOCIACAO_JUDICIAL.
     */
    public void cancelarBoleto(Bloqueto boleto, String mensagem) {
        cancelarBoleto(boleto, mensagem, OrigemCancelamentoBoleto.NEGOCIACAO_JUDICIAL);
    }

    /**
     * Marks a single boleto as cancelled directly, without calling the registered-boleto
     * integration, so the item is always CANCELADO and carries the caller's message.
     */
    public void cancelarBoleto(Bloqueto boleto, String mensagem, OrigemCancelamentoBoleto origem) {
        final CancelamentoBoleto cancelamento = createCancelamentoBoleto(origem);

        boleto.setCancelado(Boolean.TRUE);
        Bloqueto saved = bloquetoService.save(boleto);
        // The item points at the instance returned by save rather than the argument.
        createCancelamentoBoletoItem(saved, cancelamento, mensagem, SituacaoCancelamentoBoletoItem.CANCELADO);

        cancelamento.setIsError(Boolean.FALSE);
        cancelamento.setSituacao(SituacaoCancelamentoBoleto.CANCELADO);
        // The header is saved twice: once in EM_ANDAMENTO when it is created, and here with its
        // final situation and the new item added to it.
        cancelamentoBoletoRepository.save(cancelamento);
    }

    /**
     * Saves the header at once, dated today, owned by the user from SecurityUtils.getUserAise,
     * with no error and situation EM_ANDAMENTO.
     */
    private CancelamentoBoleto createCancelamentoBoleto(OrigemCancelamentoBoleto origem) {
        CancelamentoBoleto cancelamentoBoleto = new CancelamentoBoleto();
        cancelamentoBoleto.setDataCancelamento(now());

        cancelamentoBoleto.setUsuario(SecurityUtils.getUserAise());

        cancelamentoBoleto.setIsError(FALSE);
        cancelamentoBoleto.setOrigem(origem);
        cancelamentoBoleto.setSituacao(SituacaoCancelamentoBoleto.EM_ANDAMENTO);

        // Callers must use the returned instance, since it carries the generated id used for
        // tasks, jobs and pending items.
        return cancelamentoBoletoRepository.save(cancelamentoBoleto);
    }

    /**
     * The task is started and the start notification sent before the boletos are loaded, so a
     * lookup failure still closes the task as FAILED and sends a notification with the exception
     * message.
     */
    private void processarCancelamentoBoletosPorIds(List<Long> idBoletos, CancelamentoBoleto cancelamentoBoleto, Supplier<TarefaAssincronaExecucao> tarefaSupplier, UserSecurityDTO user) {
        final var tarefaEmExecucao = tarefaSupplier.get();
        final var idNotificacao = notificaInicioTarefaAssincrona(tarefaEmExecucao, user);

            try {
                List<Bloqueto> boletos = bloquetoService.findByBloquetoIds(idBoletos);
                // Failures during cancellation are caught inside processarCancelamentoBoletos, so
                // the catch below handles only errors from loading the boletos.
                processarCancelamentoBoletos(boletos, cancelamentoBoleto, () -> tarefaEmExecucao, user, idNotificacao);
            } catch (Exception e) {
                log.error("Erro ao buscar boletos para cancelamento", e);
                stopTarefaAssincrona(tarefaEmExecucao, idNotificacao, user, FAILED, e);
            }
    }

    /**
     * Starts the task and sends the start notification itself, then hands the already-created
     * execution to the five-argument overload through a constant supplier.
     */
    private void processarCancelamentoBoletos(List<Bloqueto> boletos, CancelamentoBoleto cancelamentoBoleto, Supplier<TarefaAssincronaExecucao> tarefaSupplier, UserSecurityDTO user) {
        final var tarefaEmExecucao = tarefaSupplier.get();
        final var idNotificacao = notificaInicioTarefaAssincrona(tarefaEmExecucao, user);

        processarCancelamentoBoletos(boletos, cancelamentoBoleto, () -> tarefaEmExecucao, user, idNotificacao);
    }

    /**
     * Runs the cancellation and closes the task: FAILED when any item ended in ERRO, COMPLETED
     * otherwise, and FAILED with the exception when cancelarBoletos or the closing step throws.
     */
    private void processarCancelamentoBoletos(
        List<Bloqueto> boletos,
        CancelamentoBoleto cancelamentoBoleto,
        Supplier<TarefaAssincronaExecucao> tarefaEmExecucaoSupplier,
        UserSecurityDTO user,
        Optional<UUID> idNotificacao
    ) {
        // Logs the boleto entities themselves, not only their ids.
        log.debug("Preparando ambiente de cancelamento de boletos com os seguintes IDs {}", boletos);
        final var tarefaEmExecucao = tarefaEmExecucaoSupplier.get();
        AtomicBoolean isCancelamentoComErro = new AtomicBoolean(false);

        try {
            cancelarBoletos(boletos, cancelamentoBoleto, isCancelamentoComErro);
            finalizarTarefaAssincrona(isCancelamentoComErro, tarefaEmExecucao, idNotificacao, user);
        } catch (final Exception e) {
            log.error("Erro ao realizar rotina de cancelamentos de boletos", e);
            stopTarefaAssincrona(tarefaEmExecucao, idNotificacao, user, FAILED, e);
        }
    }

    /**
     * Each boleto's failure is caught on its own, so one failing integration call still lets the
     * remaining boletos be processed; the header's state is then derived from its items.
     */
    public void cancelarBoletos(List<Bloqueto> boletos, CancelamentoBoleto cancelamentoBoleto, AtomicBoolean isCancelamentoComErro) {
        log.debug("Iniciando cancelamento de Boletos");
        boletos.forEach(boleto -> {
            try {
                // The integration call runs first, so an item is marked CANCELADO only when this
                // call does not throw.
                integracaoBoletoRegistradoReceiver.receiveCancelamento(boleto);

                createCancelamentoBoletoItem(boleto, cancelamentoBoleto, CANCELAMENTO_DO_BOLETO_REALIZADO_COM_SUCESSO, SituacaoCancelamentoBoletoItem.CANCELADO);
            } catch (final Exception e) {
                // Error items get this prefix plus the exception message, truncated to 255
                // characters.
                String mensagemErro = ("Erro ao cancelar o boleto: " + e.getMessage());
                createCancelamentoBoletoItem(boleto, cancelamentoBoleto, left(mensagemErro, MAX_CARACTERES_MENSAGEM_CANCELAMENTO), SituacaoCancelamentoBoletoItem.ERRO);
                isCancelamentoComErro.set(true);
            }
        });
        log.debug("Finalizado rotina de cancelamentos de boletos");

        // The outcome is recomputed from every item in the header's collection rather than from
        // the flag set in the loop.
        boolean comErro = cancelamentoBoleto.getBoleto().stream()
                .anyMatch(item -> SituacaoCancelamentoBoletoItem.ERRO.equals(item.getSituacao()));

        cancelamentoBoleto.setIsError(comErro);
        cancelamentoBoleto.setSituacao(comErro ? SituacaoCancelamentoBoleto.ERRO : SituacaoCancelamentoBoleto.CANCELADO);
        cancelamentoBoletoRepository.save(cancelamentoBoleto);

        // Overwrites the caller's flag with the recomputed value, which is what callers such as
        // finalizarTarefaAssincrona read afterwards.
        isCancelamentoComErro.set(comErro);
    }

    /**
     * Passes a null exception in both branches, so a failure closed here gets the default error
     * text from stopTarefaAssincrona.
     */
    public void finalizarTarefaAssincrona(final AtomicBoolean canceladoComErro, final TarefaAssincronaExecucao tarefaEmExecucao, final Optional<UUID> idNotificacao, final UserSecurityDTO user) {
        if (canceladoComErro.get()) {
            stopTarefaAssincrona(tarefaEmExecucao, idNotificacao, user, FAILED, null);
        } else {
            stopTarefaAssincrona(tarefaEmExecucao, idNotificacao, user, COMPLETED, null);
        }
    }

    /**
     * Only adds the item to the header's collection in memory; it is not saved here, so the header
     * must be saved afterwards as cancelarBoletos and cancelarBoleto do.
     */
    private static void createCancelamentoBoletoItem(final Bloqueto boleto, final CancelamentoBoleto cancelamentoBoleto,
            final String mensagem, final SituacaoCancelamentoBoletoItem situacao) {
        var cancelamentoBoletoItem = new CancelamentoBoletoItem();
        // The item's composite id combines the header and the boleto.
        cancelamentoBoletoItem.setId(new CancelamentoBoletoItemId(cancelamentoBoleto, boleto));
        cancelamentoBoletoItem.setMensagem(mensagem);
        cancelamentoBoletoItem.setSituacao(situacao);
        cancelamentoBoleto.getBoleto().add(cancelamentoBoletoItem);
    }

    private TarefaAssincronaExecucao startTarefaAssincrona(final Long idCancelamentoBloqueto) {
        return tarefaAssincronaService.createTarefaAssincronaCancelamentoBoletos(idCancelamentoBloqueto);
    }

    /**
     * An empty notification id makes the service send a new notification, and the returned UUID is
     * passed to later calls for the same task.
     */
    private Optional<UUID> notificaInicioTarefaAssincrona(final TarefaAssincronaExecucao execucao, final UserSecurityDTO user) {
        return notificaCliente(execucao, Optional.empty(), user, STARTED);
    }

    /**
     * On FAILED the execution is marked with the exception message, or with a default text when no
     * exception is given; any other status finishes the execution normally before the client is
     * notified.
     */
    private void stopTarefaAssincrona(final TarefaAssincronaExecucao execucao, final Optional<UUID> idNotificacao, final UserSecurityDTO user,
            final NotificationStatus status, final Exception exception) {
        if (status.equals(FAILED)) {
            String mensagemErro = exception != null ? exception.getMessage()
                    : "Cancelamento de boletos finalizado com erro(s), não foi possivel realizar a baixa de alguns boleto(s).";
            tarefaAssincronaService.marcarExecucaoComErro(execucao, mensagemErro);
        } else {
            tarefaAssincronaService.finalizarExecucao(execucao);
        }

        notificaCliente(execucao, idNotificacao, user, status);
    }

    /**
     * The title is fixed and the body comes from MESSAGES_NOTIFICACAO by status; the notification
     * is linked to the task owning the execution.
     */
    private Optional<UUID> notificaCliente(final TarefaAssincronaExecucao execucao, final Optional<UUID> idNotificacao,
            final UserSecurityDTO user, final NotificationStatus status) {
        final String titulo = "Cancelamento de Boletos";
        final String message = MESSAGES_NOTIFICACAO.get(status);

        final TarefaAssincrona tarefa = execucao.getTarefaAssincrona();
        return notificacaoService.send(titulo, message, tarefa, idNotificacao, user, status);
    }

    // ==========================================
    // Métodos para cancelamento em lote via Spring Batch
    // ==========================================

    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public JobExecution iniciarCancelamentoLotePorIds(final List<Long> idBoletos, final UserSecurityDTO user)
            throws JobExecutionAlreadyRunningException, JobParametersInvalidException,
            JobRestartException, JobInstanceAlreadyCompleteException {
        // Runs outside any caller transaction, so the header and pending items commit in their own
        // transactions before the job is started; the same path as the filter variant.
        return iniciarCancelamentoLotePorTela(idBoletos);
    }

    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public JobExecution iniciarCancelamentoLotePorFiltro(final FiltroBoletoDTO filtro, final UserSecurityDTO user)
            throws JobExecutionAlreadyRunningException, JobParametersInvalidException,
            JobRestartException, JobInstanceAlreadyCompleteException {
        // Ids are resolved from the filter before anything is created; an empty result is rejected
        // by iniciarCancelamentoLotePorTela with a validation error.
        List<Long> idsBoletos = bloquetoService.findAllIdsByFiltro(filtro);
        return iniciarCancelamentoLotePorTela(idsBoletos);
    }

    /**
     * All chunks run inside one TransactionTemplate transaction, so a failure in any insert rolls
     * back every chunk and no partial item set is committed.
     */
    private void criarItensPendentesEmLote(List<Long> idsBoletos, CancelamentoBoleto cancelamentoBoleto) {
        transactionTemplate.executeWithoutResult(status -> {
            for (List<Long> lote : Lists.partition(idsBoletos, TAMANHO_LOTE_CRIACAO_ITENS)) {
                cancelamentoBoletoItemRepository.inserirItensPendentes(cancelamentoBoleto.getId(), lote);
            }
        });
    }

    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public JobExecution reprocessarCancelamentoLote(final Long idCancelamento)
            throws JobExecutionAlreadyRunningException, JobParametersInvalidException,
            JobRestartException, JobInstanceAlreadyCompleteException {

        // Fails with a validation error when the header id does not exist.
        CancelamentoBoleto cancelamentoBoleto = cancelamentoBoletoRepository.findById(idCancelamento)
                .orElseThrow(() -> new EloValidationException("Cancelamento não encontrado"));

        // A relaunch is refused while a job for this header is still running.
        if (cancelamentoBoletoEmLoteJobStarter.isJobRunning(idCancelamento)) {
            throw new EloValidationException("Já existe um job de cancelamento de boletos em lote em execução para este cancelamento. " +
                    "Aguarde a conclusão antes de reprocessar.");
        }

        // The job is relaunched before the situation changes, so if relaunchJob throws the header
        // keeps its previous situation.
        JobExecution jobExecution = cancelamentoBoletoEmLoteJobStarter.relaunchJob(idCancelamento);

        cancelamentoBoleto.setSituacao(SituacaoCancelamentoBoleto.EM_ANDAMENTO);
        cancelamentoBoletoRepository.save(cancelamentoBoleto);

        return jobExecution;
    }

    /**
     * Counts all items of the header, whatever their situation.
     */
    public long countItens(Long idCancelamento) {
        return cancelamentoBoletoItemRepository.countByCancelamentoId(idCancelamento);
    }

    /**
     * Counts only items whose situation is in
     * SituacaoCancelamentoBoletoItem.getSituacoesParaReprocessar.
     */
    public long countItensParaReprocessar(Long idCancelamento) {
        return cancelamentoBoletoItemRepository.countByCancelamentoIdAndSituacaoIn(
                idCancelamento, SituacaoCancelamentoBoletoItem.getSituacoesParaReprocessar());
    }

    public Optional<Long> findExecutionIdAtiva(Long idCancelamento) {
        return cancelamentoBoletoEmLoteJobStarter.findExecutionIdAtiva(idCancelamento);
    }

    /**
     * Retries inline, under one transaction, the items this repository query returns for situation
     * ERRO, wrapped in its own asynchronous task and notifications; items are changed in place and
     * not saved explicitly here.
     */
    @Transactional
    void reprocessarBoletosComErro(final Long idCancelamento, final UserSecurityDTO user) {
        log.debug("Preparando ambiente para reprocessar o cancelamento de boletos com erros");

        CancelamentoBoleto cancelamentoBoleto = cancelamentoBoletoRepository.findById(idCancelamento)
                .orElseThrow(() -> new EloValidationException("Cancelamento não encontrado"));

        final TarefaAssincronaExecucao tarefaEmExecucao = startTarefaAssincrona(cancelamentoBoleto.getId());
        final Optional<UUID> idNotificacao = notificaInicioTarefaAssincrona(tarefaEmExecucao, user);
        AtomicBoolean isCancelamentoComErro = new AtomicBoolean(false);

        try {
            log.debug("Iniciando rotina de reprocessamento de cancelamento de Boletos com erro ");

            // Only items the repository returns for this header and ERRO are retried; items left
            // out keep their ERRO situation.
            List<CancelamentoBoletoItem> boletosComErro = cancelamentoBoletoItemRepository.findByCancelamentoIdAndSituacaoAndBoletoNaoPago(
                    idCancelamento, SituacaoCancelamentoBoletoItem.ERRO);

            boletosComErro.forEach(boletoItem -> {
                try {
                    integracaoBoletoRegistradoReceiver.receiveCancelamento(boletoItem.getId().getBoleto());

                    boletoItem.setSituacao(SituacaoCancelamentoBoletoItem.CANCELADO);
                    boletoItem.setMensagem(CANCELAMENTO_DO_BOLETO_REALIZADO_COM_SUCESSO);
                } catch (final Exception e) {
                    // A failed retry keeps ERRO but replaces the message with a new prefix and
                    // truncates it to 255 characters.
                    boletoItem.setSituacao(SituacaoCancelamentoBoletoItem.ERRO);
                    String mensagemErro = "Erro ao cancelar o boleto com erro: " + e.getMessage();
                    boletoItem.setMensagem(left(mensagemErro, MAX_CARACTERES_MENSAGEM_CANCELAMENTO));
                }
            });

                log.debug("Finalizado rotina de reprocessamento de cancelamento de Boletos com erro");

                // The outcome comes from a count in the repository, so ERRO items that were not
                // retried still make the whole cancellation ERRO.
                boolean comErro = cancelamentoBoletoItemRepository.countByCancelamentoIdAndSituacao(idCancelamento, SituacaoCancelamentoBoletoItem.ERRO) > 0;

                cancelamentoBoleto.setIsError(comErro);
                cancelamentoBoleto.setSituacao(comErro ? SituacaoCancelamentoBoleto.ERRO : SituacaoCancelamentoBoleto.CANCELADO);
                cancelamentoBoletoRepository.save(cancelamentoBoleto);

                isCancelamentoComErro.set(comErro);


            // Closes the task as FAILED or COMPLETED from the recomputed flag; any exception above
            // closes it as FAILED with that exception's message instead.
            finalizarTarefaAssincrona(isCancelamentoComErro, tarefaEmExecucao, idNotificacao, user);
        } catch (final Exception e) {
            log.error("Erro ao realizar rotina de reprocessamento de cancelamento de Boletos com erro", e);
            stopTarefaAssincrona(tarefaEmExecucao, idNotificacao, user, FAILED, e);
        }
    }

    /**
     * Rejects an empty id list before creating anything, then creates a TELA_CANCELAMENTO header,
     * inserts its pending items and starts the job with the header id and the number of boletos.
     */
    private JobExecution iniciarCancelamentoLotePorTela(List<Long> idsBoletos)
            throws JobExecutionAlreadyRunningException, JobParametersInvalidException,
            JobRestartException, JobInstanceAlreadyCompleteException {
        if (idsBoletos.isEmpty()) {
            throw new EloValidationException("Selecione ao menos um boleto para cancelar.");
        }

        CancelamentoBoleto cancelamentoBoleto = createCancelamentoBoleto(OrigemCancelamentoBoleto.TELA_CANCELAMENTO);

        criarItensPendentesEmLote(idsBoletos, cancelamentoBoleto);

        return cancelamentoBoletoEmLoteJobStarter.startJob(
                cancelamentoBoleto.getId(),
                idsBoletos.size()
        );
    }

    /**
     * Silently does nothing for an empty list or when a job is already running for the same lote,
     * so repeated calls for one lote start at most one job while it runs.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public void iniciarCancelamentoLotePorBaixa(Long entidade, Long exercicio, Long lote, List<Long> idBoletos)
            throws JobExecutionAlreadyRunningException, JobParametersInvalidException,
            JobRestartException, JobInstanceAlreadyCompleteException {

        if (idBoletos.isEmpty()) {
            return;
        }

        // The lote key joins the three values with slashes, so entidade 1, exercicio 3 and lote 7
        // give "1/3/7".
        final String identificadorLote = String.format("%s/%s/%s", entidade, exercicio, lote);

        if (cancelamentoBoletoEmLoteJobStarter.isJobRunningForLote(identificadorLote)) {
            log.info("Cancelamento de boletos (na baixa) já está em andamento para o lote {}, não será iniciado um novo cancelamento.", identificadorLote);
            return;
        }

        CancelamentoBoleto cancelamentoBoleto = createCancelamentoBoleto(OrigemCancelamentoBoleto.BAIXA_PAGAMENTO);

        criarItensPendentesEmLote(idBoletos, cancelamentoBoleto);

        // The header is created with origin BAIXA_PAGAMENTO and the job is started with the lote
        // key so isJobRunningForLote can find it later; the returned JobExecution is not used.
        cancelamentoBoletoEmLoteJobStarter.startJob(
                cancelamentoBoleto.getId(),
                idBoletos.size(),
                identificadorLote
        );
    }

}
