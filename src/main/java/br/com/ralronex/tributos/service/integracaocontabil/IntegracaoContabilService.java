/*
 * Turns daily tax movements and payment batches into accounting and asset integration records and
 * publishes each one as a CREATED outbox message. integrarLote handles one payment batch. It
 * rejects open batches and batches already sent, unless the earlier send was reversed, then a
 * general parameter chooses how accounting batches are generated. The date flow starts from
 * integrarDatasEmTarefaAssincrona or its retry, which create a task execution and a STARTED
 * notification. integrarDatas then checks the daily movements, runs asset integration once, and
 * runs five financial steps per date; on any exception it reverts the movements, marks the
 * execution failed and updates the same notification. republish resends an existing accounting
 * batch that is waiting or failed.
 */
package br.com.ralronex.tributos.service.integracaocontabil;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.outbox.domain.OutboxActions;
import br.com.ralronex.outbox.publisher.Publisher;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.integracaocontabil.IntegracaoPatrimonial;
import br.com.ralronex.tributos.domain.integracaocontabil.IntegracaoPatrimonialProvisao;
import br.com.ralronex.tributos.domain.integracaocontabil.ItemIntegracaoPatrimonial;
import br.com.ralronex.tributos.domain.integracaocontabil.LoteIntegracaoContabil;
import br.com.ralronex.tributos.domain.movimentacaodiaria.MovimentacaoDiaria;
import br.com.ralronex.tributos.domain.movimentacaodiaria.SituacaoMovimentacaoDiaria;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.SituacaoPagamentoLote;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincrona;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoParametro;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.IntegracaoContabilPayload;
import br.com.ralronex.tributos.dto.integracaocontabil.IntegracaoPatrimonialPayload;
import br.com.ralronex.tributos.dto.integracaocontabil.LoteIntegracaoContabilDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.LoteItemIntegracaoContabilDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.SituacaoIntegracaoContabil;
import br.com.ralronex.tributos.dto.integracaocontabil.SolicitacaoIntegracaoDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.TipoMovimento;
import br.com.ralronex.tributos.projection.PagamentoLoteMesmaSequenciaProjection;
import br.com.ralronex.tributos.repository.PagamentoLoteRepository;
import br.com.ralronex.tributos.service.MovimentacaoDiariaService;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.PagamentoLoteService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.TarefaAssincronaService;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.NotImplementedException;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@AllArgsConstructor
public class IntegracaoContabilService {

    /**
     * Used only to show the movement date in the open-batch error message, for example 5/3 of a
     * year rendered with two-digit day and month.
     */
    private static final DateTimeFormatter formatterUserDate = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    /**
     * Formats a batch as number/exercise, for example lot 12 of exercise 7 gives "12/7"; open
     * batches are joined with commas using this format.
     */
    private static final String ID_ANO = "%d/%d";
    /**
     * Caps how many duplicate-sequence descriptions go into the exception message; the warning log
     * still lists all of them.
     */
    private static final int MAX_LOTES_NA_MENSAGEM = 20;

    private final MovimentacaoDiariaService movimentacaoDiariaService;
    private final LoteIntegracaoContabilService loteIntegracaoContabilService;
    private final LoteItemIntegracaoContabilService loteItemIntegracaoContabilService;
    private final PagamentoLoteService pagamentoLoteService;
    private final Publisher publisher;
    private final IntegracaoPatrimonialService integracaoPatrimonialService;
    private final TarefaAssincronaService tarefaAssincronaService;
    private final NotificacaoService notificacaoService;
    private final ParametroGeralService parametroGeralService;
    private final PagamentoLoteRepository pagamentoLoteRepository;

    /**
     * Fails with a validation exception when the id does not exist. Items are fetched using both
     * the id and the batch's stored type. The DTO's type is then overwritten with the type meant
     * for sending to accounting, so the returned type can differ from the one used to look up the
     * items.
     */
    public LoteIntegracaoContabilDTO loadInformacoesLote(Long id) {
        LoteIntegracaoContabil lote = loteIntegracaoContabilService.findById(id)
            .orElseThrow(() -> new EloValidationException(String.format("Lote %d não encontrado.", id)));

        List<LoteItemIntegracaoContabilDTO> itens = loteItemIntegracaoContabilService
            .findItensIntegracao(id, lote.getTipoLote());
        LoteIntegracaoContabilDTO loteIntegracao = lote.toDTO();

        loteIntegracao.setTipoLote(lote.getTipoLoteParaEnvioContabilidade());
        loteIntegracao.setItens(itens);
        return loteIntegracao;
    }

    /**
     * Only PAGAMENTO requests are handled; any other movement type throws NotImplementedException.
     * Because the method is transactional, a validation exception thrown here happens before any
     * accounting batch is generated or published.
     */
    @Transactional
    public void integrarLote(SolicitacaoIntegracaoDTO solicitacaoIntegracaoDTO) {
        if (TipoMovimento.PAGAMENTO.equals(solicitacaoIntegracaoDTO.getTipo())) {
            PagamentoLote pagamentoLote = pagamentoLoteService.findByPagamentoLote(solicitacaoIntegracaoDTO.getEntidade(), solicitacaoIntegracaoDTO.getExercicio(), solicitacaoIntegracaoDTO.getLote());

            // An ABERTO payment batch is still receiving payments, so it is rejected before any
            // accounting batch exists.
            if (SituacaoPagamentoLote.ABERTO.equals(pagamentoLote.getSituacao())) {
                throw new EloValidationException(String.format("Não é possível integrar lote em aberto %d/%d.", pagamentoLote.getId().getLote(), pagamentoLote.getId().getExercicio()));
            }

            LoteIntegracaoContabil loteIntegracaoContabil = loteIntegracaoContabilService.findLoteIntegracaoByPagamentoLoteId(pagamentoLote);
            // A batch already linked to an integration blocks a new one. The one exception is
            // ESTORNADO_CONTABILIDADE: once accounting has reversed the batch, it may be
            // integrated again. A null result means it was never integrated.
            if (Objects.nonNull(loteIntegracaoContabil) && !SituacaoIntegracaoContabil.ESTORNADO_CONTABILIDADE.equals(loteIntegracaoContabil.getSituacaoIntegracaoContabil())) {
                throw new EloValidationException(String.format("Não é possível integrar lote %d/%d já enviado para a contabilidade.", loteIntegracaoContabil.getLote(), loteIntegracaoContabil.getExercicio()));
            }

            // Boolean.TRUE.equals treats a null parameter value as false, so a missing parameter
            // falls back to the single-batch path.
            Boolean contabilizaRegimeDataPagamento = parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.CONTABILIZA_REGIME_DATA_PAGAMENTO);

            if (Boolean.TRUE.equals(contabilizaRegimeDataPagamento)) {
                solicitaIntegracaoLotePagamentoRegimeDataPagamento(pagamentoLote);
            } else {
                solicitaIntegracaoLotePagamento(pagamentoLote);
            }
        } else {
            throw new NotImplementedException(String.format("Integração para o tipo de movimento %s não implementada.", solicitacaoIntegracaoDTO.getTipo().getDescricao()));
        }
    }

    /**
     * Spring runs this on its async executor only when called through the bean proxy, so the
     * caller gets control back before the integration finishes; the work itself is the synchronous
     * variant.
     */
    @Async
    @Transactional
    public void integrarDatasAssincrono(List<LocalDate> datasSelecionadas, UserSecurityDTO userSecurityDTO) {
        integrarDatasEmTarefaAssincrona(datasSelecionadas, userSecurityDTO);
    }

    @Transactional
    public void integrarDatasEmTarefaAssincrona(List<LocalDate> datasSelecionadas, UserSecurityDTO userSecurityDTO) {
        // Creates the task and its first execution from the selected dates; the task id appears in
        // every notification title of this run.
        TarefaAssincronaExecucao execucao = tarefaAssincronaService.criarTarefaAssincronaIntegracaoContabil(datasSelecionadas);
        Long tarefa = execucao.getTarefaAssincrona().getId();
        // Dates are rendered in ISO form and joined with ", ", for example "2 dates" become "d1,
        // d2" in the notification detail.
        String datasString = datasSelecionadas.stream().map(LocalDate::toString).collect(Collectors.joining(", "));
        String detalhe = String.format("Datas selecionadas para integração: %s", datasString);
        // Sent with an empty id so a new notification is created. The returned id is passed down
        // so the later FAILED or COMPLETED send updates this same notification instead of creating
        // another.
        Optional<UUID> notificationId = notificacaoService.send(
            String.format("Iniciada a integração contábil de dias da tarefa %s", tarefa),
            detalhe,
            execucao.getTarefaAssincrona(),
            Optional.empty(),
            userSecurityDTO,
            NotificationStatus.STARTED
        );
        integrarDatas(datasSelecionadas, execucao, userSecurityDTO, notificationId);
    }

    @Async
    @Transactional
    public void retryIntegrarDatasAssincrono(Long tarefa, UserSecurityDTO userSecurityDTO) {
        retryIntegrarDatasEmTarefaAssincrona(tarefa, userSecurityDTO);
    }

    @Transactional
    public void retryIntegrarDatasEmTarefaAssincrona(Long tarefa, UserSecurityDTO userSecurityDTO) {
        // Reuses the stored task and opens a new execution for it, so each attempt is recorded
        // separately under the same task.
        TarefaAssincrona tarefaAssincrona = tarefaAssincronaService.findOne(tarefa);
        TarefaAssincronaExecucao execucao = tarefaAssincronaService.criarNovaExecucao(tarefaAssincrona);
        // Rebuilds the date list from the task's parameters, keeping only those with key
        // DATA_INTEGRACAO and type DATA. Any other parameter is ignored, and the dates keep the
        // order in which the parameters are returned.
        List<LocalDate> datas = tarefaAssincrona
            .getParametros()
            .stream()
            .filter(parametro -> "DATA_INTEGRACAO".equals(parametro.getChave()) && TipoParametro.DATA.equals(parametro.getTipo()))
            .map(parametro -> DateUtils.stringToLocalDate(parametro.getValor()))
            .collect(Collectors.toList());
        String datasString = datas.stream().map(LocalDate::toString).collect(Collectors.joining(", "));
        String detalhe = String.format("Datas selecionadas para integração: %s", datasString);
        // Same notification flow as the first run, with a retry title; the new id ties this
        // attempt's final status to its own notification.
        Optional<UUID> notificationId = notificacaoService.send(
            String.format("Iniciada nova tentativa da integração contábil de dias da tarefa %s", tarefa),
            detalhe,
            execucao.getTarefaAssincrona(),
            Optional.empty(),
            userSecurityDTO,
            NotificationStatus.STARTED
        );
        integrarDatas(datas, execucao, userSecurityDTO, notificationId);
    }

    /**
     * The try block covers the whole run, so any exception from verification, asset integration or
     * any date's steps ends in the failure branch. In that branch the exception is not rethrown.
     */
    @Transactional
    public void integrarDatas(List<LocalDate> datasSelecionadas, TarefaAssincronaExecucao execucao, UserSecurityDTO userSecurityDTO, Optional<UUID> notificationId) {
        log.info("Início da integração contábil de dias");
        Long tarefa = execucao.getTarefaAssincrona().getId();
        // Starts empty so the catch block can pass it to the status update even when verification
        // itself throws; in that case no movement is reverted.
        List<MovimentacaoDiaria> movimentacoesDiarias = new ArrayList<>();

        try {
            // Checks that the days can be integrated for this user and returns their daily
            // movements, which are updated at the end of the run or reverted on failure.
            movimentacoesDiarias = movimentacaoDiariaService.verificaSituacaoParaIntegracaoContabil(datasSelecionadas, userSecurityDTO.getPreferredUsername());

            // Read once and reused for every date, so all dates in one run follow the same
            // accounting regime.
            Boolean contabilizaRegimeDataPagamento = parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.CONTABILIZA_REGIME_DATA_PAGAMENTO);
            // Asset integration runs once for the full date list, before any financial step,
            // rather than once per date.
            solicitaIntegracaoPatrimonial(datasSelecionadas);
            log.debug("Iniciando integração financeira");
            // For each date the steps run in a fixed order: payments, payment reversals, refunds,
            // payment reinstatements, credit reversals. An exception on one date stops the
            // remaining steps and dates.
            datasSelecionadas.forEach(data -> {
                log.debug("Iniciando integração financeira do dia {}", data);
                integrarPagamentos(data, contabilizaRegimeDataPagamento);
                log.debug("Realizada integração de pagamentos do dia {}", data);
                solicitaIntegracaoEstornoPagamento(data);
                log.debug("Realizada integração de estornos de pagamentos do dia {}", data);
                solicitaIntegracaoRestituicao(data);
                log.debug("Realizada integração das restituições do dia {}", data);
                solicitaIntegracaoReabilitacaoPagamento(data);
                log.debug("Realizada integração de reabilitação de pagamentos do dia {}", data);
                solicitaIntegracaoLoteEstornoCredito(data);
                log.debug("Realizada integração de estornos de creditos do dia {}", data);
            });
            // Movements are marked integrated only after every date finished all five steps
            // without an exception.
            movimentacaoDiariaService.integrarData(movimentacoesDiarias);
        } catch (Exception exception) {
            // Only the exception message is logged, and the same message becomes the execution
            // error and the notification detail.
            log.error("Erro na integração contábil de dias: {}", exception.getMessage());
            // Moves the movements back to TRIBUTACAO after a failure, so they can be selected
            // again later.
            movimentacaoDiariaService.updateSituacaoMovimentacoesDiarias(movimentacoesDiarias, SituacaoMovimentacaoDiaria.TRIBUTACAO);
            tarefaAssincronaService.marcarExecucaoComErro(execucao, exception.getMessage());
            notificacaoService.send(
                String.format("Ocorreu um erro na integração contábil de dias da tarefa %s", tarefa),
                exception.getMessage(),
                execucao.getTarefaAssincrona(),
                notificationId,
                userSecurityDTO,
                NotificationStatus.FAILED
            );
            // Returning here skips finishing the execution and the COMPLETED notification, which
            // run only on success.
            return;
        }
        tarefaAssincronaService.finalizarExecucao(execucao);
        notificacaoService.send(
            String.format("Finalizada a integração contábil de dias da tarefa %s", tarefa),
            "Todos os dias foram integrados com sucesso",
            execucao.getTarefaAssincrona(),
            notificationId,
            userSecurityDTO,
            NotificationStatus.COMPLETED
        );
        log.info("Término da integração contábil de dias");
    }

    /**
     * Only batches in AGUARDANDO_CONTABILIZACAO or ERRO_CONTABILIZACAO can be resent; any other
     * status throws before anything is changed or published.
     */
    public void republish(Long idLote) {
        LoteIntegracaoContabil lote = loteIntegracaoContabilService.findById(idLote)
                .orElseThrow(() -> new EloValidationException(String.format("Lote %d não encontrado.", idLote)));
        SituacaoIntegracaoContabil situacao = lote.getSituacaoIntegracaoContabil();

        if (!SituacaoIntegracaoContabil.AGUARDANDO_CONTABILIZACAO.equals(situacao)
            && !SituacaoIntegracaoContabil.ERRO_CONTABILIZACAO.equals(situacao)) {
            throw new EloValidationException(
                String.format(
                    "Apenas lotes com status %s ou %s podem ser reenviados.",
                    SituacaoIntegracaoContabil.AGUARDANDO_CONTABILIZACAO.getDescricao(),
                    SituacaoIntegracaoContabil.ERRO_CONTABILIZACAO.getDescricao()
                )
            );
        }

        // A failed batch is first reset to waiting with its error message cleared and saved, so
        // the status matches the message about to be published. A batch already waiting is
        // published unchanged.
        if (SituacaoIntegracaoContabil.ERRO_CONTABILIZACAO.equals(situacao)) {
            lote.setSituacaoIntegracaoContabil(SituacaoIntegracaoContabil.AGUARDANDO_CONTABILIZACAO);
            lote.setMensagemErro(null);
            loteIntegracaoContabilService.save(lote, null);
        }

        // Unlike the generation paths, which build a payload with just id and status, this
        // publishes the batch's own toPayload() result.
        publisher.publish(OutboxActions.CREATED, lote.toPayload());
    }

    /**
     * With no batches there is nothing to query, so the check passes at once.
     */
    private void verificaLotesComPagamentosNaMesmaSequencia(List<PagamentoLote> lotes) {
        if (lotes.isEmpty()) {
            return;
        }
        // Groups lot numbers by a two-element key of entity and exercise. For example, entity 1
        // lots 10 and 11 plus entity 2 lot 5, all in exercise 7, give keys [1,7] mapped to [10,11]
        // and [2,7] mapped to [5].
        Map<List<Long>, List<Long>> lotesPorEntidadeExercicio = lotes
            .stream()
            .collect(
                Collectors.groupingBy(
                    lote -> List.of(
                        lote.getId().getEntidade(),
                        lote.getId().getExercicio()
                    ),
                    Collectors.mapping(
                        lote -> lote.getId().getLote(),
                        Collectors.toList()
                    )
                )
            );
        List<PagamentoLoteMesmaSequenciaProjection> pagamentosDuplicadosErrados = new ArrayList<>();

        // Runs one repository query per entity/exercise group and collects every reported
        // payment-sequence conflict into a single list.
        lotesPorEntidadeExercicio
            .forEach((entidadeExercicio, numerosLote) ->
                pagamentosDuplicadosErrados.addAll(
                    pagamentoLoteRepository.findPagamentosNaMesmaSequenciaDosLotes(
                        entidadeExercicio.get(0), entidadeExercicio.get(1), numerosLote
                    )
                )
            );

        if (!pagamentosDuplicadosErrados.isEmpty()) {
            // Identical descriptions are collapsed with distinct, so repeated projection rows
            // count once toward the cap.
            List<String> descricoes = pagamentosDuplicadosErrados.stream()
                .map(this::descreveLoteComSequenciaDuplicada)
                .distinct()
                .collect(Collectors.toList());

            log.warn(
                "Pagamentos na mesma sequência impedindo a integração contábil: {}",
                String.join("; ", descricoes)
            );
            // Keeps at most 20 descriptions in the message. For example, 25 distinct descriptions
            // give the first 20 joined by "; " followed by "; ... e mais 5".
            String lotesComErro = descricoes.stream().limit(MAX_LOTES_NA_MENSAGEM).collect(Collectors.joining("; "));
            if (descricoes.size() > MAX_LOTES_NA_MENSAGEM) {
                lotesComErro += String.format("; ... e mais %d", descricoes.size() - MAX_LOTES_NA_MENSAGEM);
            }
            // Any conflict aborts the integration for the date before any payment batch is
            // generated or published.
            throw new EloValidationException(
                String.format("Existem lotes com pagamentos duplicados na mesma sequência: %s", lotesComErro)
            );
        }
    }

    /**
     * Builds one line per conflicting lot: entity, lot/exercise, file sequence and the
     * projection's list of payments.
     */
    private String descreveLoteComSequenciaDuplicada(PagamentoLoteMesmaSequenciaProjection lote) {
        return String.format(
            "entidade %d - lote %d/%d - sequência %d (pagamentos: %s)",
            lote.getEntidade(),
            lote.getLote(),
            lote.getExercicioLote(),
            lote.getSequenciaArquivo(),
            lote.getPagamentos()
        );
    }

    /**
     * Loads the date's not-yet-integrated payment batches. It fails if any is still open, checks
     * for duplicate sequences, and then generates and publishes accounting batches for each
     * payment batch using the regime chosen by the caller.
     */
    private void integrarPagamentos(LocalDate data, Boolean contabilizaRegimeDataPagamento) {
        log.info("Integrando pagamentos {}", data);

        List<PagamentoLote> lotes = pagamentoLoteService.findAllNotIntegradoByDataMovimentoAndSituacao(data);
        // Collects open batches as number/exercise joined by commas, for example "12/7,13/7"; an
        // empty string means none are open.
        String lotesAbertos = lotes.stream()
            .filter(lote -> SituacaoPagamentoLote.ABERTO.equals(lote.getSituacao()))
            .map(lote -> String.format(ID_ANO, lote.getId().getLote(), lote.getId().getExercicio()))
            .collect(Collectors.joining(","));

        // Fails on the first check, before the sequence query runs, listing every open batch of
        // the date.
        if (!lotesAbertos.isEmpty()) {
            throw new EloValidationException(String.format("Data %s possuí lote(s) em aberto %s.", data.format(formatterUserDate), lotesAbertos));
        }

        // Runs only after the open-batch check, so the sequence query never sees open batches.
        verificaLotesComPagamentosNaMesmaSequencia(lotes);

        log.debug("Foram encontrados {} lotes abertos no dia {}", lotes.size(), data);

        // Boolean.TRUE.equals again treats null as false, sending payment batches to the
        // single-batch generator.
        if (Boolean.TRUE.equals(contabilizaRegimeDataPagamento)) {
            lotes.forEach(this::solicitaIntegracaoLotePagamentoRegimeDataPagamento);
        } else {
            lotes.forEach(this::solicitaIntegracaoLotePagamento);
        }
    }

    /**
     * Under the payment-date regime, one payment batch can yield several accounting batches; each
     * gets its own message with only its id and status.
     */
    private void solicitaIntegracaoLotePagamentoRegimeDataPagamento(PagamentoLote pagamentoLote) {
        List<LoteIntegracaoContabil> lotes = loteIntegracaoContabilService.geraLotesIntegracaoPagamentoRegimeDataPagamento(pagamentoLote);

        lotes.forEach(lote -> {
            IntegracaoContabilPayload integracaoContabilPayload = new IntegracaoContabilPayload();
            integracaoContabilPayload.setId(lote.getId());
            integracaoContabilPayload.setSituacao(lote.getSituacaoIntegracaoContabil());
            publisher.publish(OutboxActions.CREATED, integracaoContabilPayload);
            log.info("Payload de Integração Contábil (Pagamento Regime Data Pagamento) enviado para publicação - ID {}", integracaoContabilPayload.getId());
        });
    }

    /**
     * Standard regime: exactly one accounting batch is generated per payment batch and published
     * with its id and status.
     */
    private void solicitaIntegracaoLotePagamento(PagamentoLote pagamentoLote) {
        LoteIntegracaoContabil loteIntegracaoContabil = loteIntegracaoContabilService.geraLoteIntegracaoPagamento(pagamentoLote);
        IntegracaoContabilPayload integracaoContabilPayload = new IntegracaoContabilPayload();
        integracaoContabilPayload.setId(loteIntegracaoContabil.getId());
        integracaoContabilPayload.setSituacao(loteIntegracaoContabil.getSituacaoIntegracaoContabil());
        publisher.publish(OutboxActions.CREATED, integracaoContabilPayload);
        log.info("Payload de Integração Contábil (Pagamento) enviado para publicação - ID {}", integracaoContabilPayload.getId());
    }

    /**
     * Generates the accounting batches for payment reversals of the date and publishes one
     * id-and-status message per batch; an empty list publishes nothing.
     */
    private void solicitaIntegracaoEstornoPagamento(LocalDate dataEstorno) {
        log.info("Integrando estorno de pagamentos " + dataEstorno);

        List<LoteIntegracaoContabil> lotesIntegracaoContabil = loteIntegracaoContabilService.geraIntegracaoEstornoPagamento(dataEstorno);

        lotesIntegracaoContabil.forEach(loteIntegracaoContabil -> {
            IntegracaoContabilPayload integracaoContabilPayload = new IntegracaoContabilPayload();
            integracaoContabilPayload.setId(loteIntegracaoContabil.getId());
            integracaoContabilPayload.setSituacao(loteIntegracaoContabil.getSituacaoIntegracaoContabil());
            publisher.publish(OutboxActions.CREATED, integracaoContabilPayload);
            log.info("Payload de Integração Contábil (Estorno Pagamento) enviado para publicação - ID {}", integracaoContabilPayload.getId());
        });
    }

    /**
     * Same pattern for refunds of the date: generate the batches, then publish each one's id and
     * current status.
     */
    private void solicitaIntegracaoRestituicao(LocalDate dataRestituicao) {
        log.info("Integrando restituições {}", dataRestituicao);

        List<LoteIntegracaoContabil> lotesIntegracaoContabil = loteIntegracaoContabilService.geraIntegracaoRestituicao(dataRestituicao);

        lotesIntegracaoContabil.forEach(loteIntegracaoContabil -> {
            IntegracaoContabilPayload integracaoContabilPayload = new IntegracaoContabilPayload();
            integracaoContabilPayload.setId(loteIntegracaoContabil.getId());
            integracaoContabilPayload.setSituacao(loteIntegracaoContabil.getSituacaoIntegracaoContabil());
            publisher.publish(OutboxActions.CREATED, integracaoContabilPayload);
            log.info("Payload de Integração Contábil (Restituição) enviado para publicação - ID {}", integracaoContabilPayload.getId());
        });
    }

    /**
     * Same pattern for payment reinstatements of the date; each generated batch is published
     * individually.
     */
    private void solicitaIntegracaoReabilitacaoPagamento(LocalDate dataReabilitacao) {
        log.info("Integrando reabilitacao de pagamento " + dataReabilitacao);

        List<LoteIntegracaoContabil> lotesIntegracaoContabil = loteIntegracaoContabilService.geraIntegracaoReabilitacaoPagamento(dataReabilitacao);

        lotesIntegracaoContabil.forEach(loteIntegracaoContabil -> {
            IntegracaoContabilPayload integracaoContabilPayload = new IntegracaoContabilPayload();
            integracaoContabilPayload.setId(loteIntegracaoContabil.getId());
            integracaoContabilPayload.setSituacao(loteIntegracaoContabil.getSituacaoIntegracaoContabil());
            publisher.publish(OutboxActions.CREATED, integracaoContabilPayload);
            log.info("Payload de Integração Contábil (Reabilitação Pagamento) enviado para publicação - ID {}", integracaoContabilPayload.getId());
        });
    }

    /**
     * Same pattern for credit reversals of the date. This is the last step per date, so it runs
     * only if the four earlier steps succeeded.
     */
    private void solicitaIntegracaoLoteEstornoCredito(LocalDate dataEstorno) {
        log.info("Integrando estorno de credito " + dataEstorno);

        List<LoteIntegracaoContabil> lotesIntegracaoContabil = loteIntegracaoContabilService.geraIntegracaoEstornoCredito(dataEstorno);

        lotesIntegracaoContabil.forEach(loteIntegracaoContabil -> {
            IntegracaoContabilPayload integracaoContabilPayload = new IntegracaoContabilPayload();
            integracaoContabilPayload.setId(loteIntegracaoContabil.getId());
            integracaoContabilPayload.setSituacao(loteIntegracaoContabil.getSituacaoIntegracaoContabil());
            publisher.publish(OutboxActions.CREATED, integracaoContabilPayload);
            log.info("Payload de Integração Contábil (Estorno Crédito) enviado para publicação - ID {}", integracaoContabilPayload.getId());
        });
    }

    /**
     * Generates asset integrations for all dates at once and publishes each through its own
     * toPayload(). When the per-entity parameter is on, it then builds and publishes an extra
     * provision record for each integration.
     */
    private void solicitaIntegracaoPatrimonial(List<LocalDate> datasMovimento) {
        log.info("Iniciando integracao patrimonial");

        List<IntegracaoPatrimonial> integracoesPatrimoniais = integracaoPatrimonialService.geraIntegracaoPatrimonial(datasMovimento);

        log.debug("Iniciando envio das mensagens da integração patrimonial para a fila");
        // Every generated integration is published before any per-entity processing, so the main
        // messages go out even when no provision is created.
        integracoesPatrimoniais.forEach(integracaoPatrimonial -> publisher.publish(OutboxActions.CREATED, integracaoPatrimonial.toPayload()));
        log.debug("Finalizou envio das mensagens da integração patrimonial da entidade principal para a fila");

        // The per-entity branch runs only when this general parameter reports true.
        if (integracaoPatrimonialService.getParametroIntegracaoEntidade(ParametroGeralEnum.INTEGRACAO_PATRIMONIAL_POR_ENTIDADE)) {
            integracoesPatrimoniais.forEach(integracaoPatrimonial -> {
                // Items are updated by entity first, and only then queried, so the query sees the
                // updated items.
                integracaoPatrimonialService.updateItensPatrimonialPorEntidade(integracaoPatrimonial.getId());
                List<ItemIntegracaoPatrimonial> itensEntidadesSecundarias = integracaoPatrimonialService.itensIntegracaoPatrimonial(integracaoPatrimonial.getId(), 1L);
                // A provision is generated and published only when the query returns items; an
                // empty result skips that integration.
                if (!itensEntidadesSecundarias.isEmpty()) {
                    IntegracaoPatrimonialProvisao integracaoPatrimonialProvisao = integracaoPatrimonialService.geraIntegracaoPatrimonialProvisao(itensEntidadesSecundarias);
                    // The provision is published as a fresh payload carrying just its id and
                    // asset-integration status, not through a toPayload() call.
                    IntegracaoPatrimonialPayload integracaoPatrimonialPayload = new IntegracaoPatrimonialPayload();
                    integracaoPatrimonialPayload.setId(integracaoPatrimonialProvisao.getId());
                    integracaoPatrimonialPayload.setSituacao(integracaoPatrimonialProvisao.getSituacaoIntegracaoPatrimonial());
                    publisher.publish(OutboxActions.CREATED, integracaoPatrimonialPayload);
                    log.debug("Envio para a fila a integração patrimonial provisão para o lote {}", integracaoPatrimonialPayload.getId());
                }
            });
        }
        log.info("Finalizado integracao patrimonial");
    }

}
