/*
 * Computes a direct monetary update for a range of installments of one parcelamento and applies or
 * reverses it on the stored debts. calcular loads the open debt rows matched by a text filter and
 * groups them by installment and debt. For each group it adds to the chosen correction tributo the
 * increase that makes the whole installment grow by the given percentage, and records one
 * AtualizacaoDiretaItem per installment. simularAtualizacao returns that result as three summary
 * views without persisting it. gerarAtualizacaoAsync and estornarAtualizacaoAsync run as tracked
 * asynchronous tasks: each sends a start notification, applies or subtracts the item values on
 * parcel-level and debt-level tributo rows, saves, writes an observation on each touched debt,
 * then closes the task as completed or failed.
 */
package br.com.ralronex.tributos.service;

import static java.time.LocalDate.now;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoObservacao;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.DebitoTributo;
import br.com.ralronex.tributos.domain.DebitoTributoId;
import br.com.ralronex.tributos.domain.DividaTributo;
import br.com.ralronex.tributos.domain.DividaTributoPK;
import br.com.ralronex.tributos.domain.acrescimo.AtualizacaoDireta;
import br.com.ralronex.tributos.domain.acrescimo.AtualizacaoDiretaItem;
import br.com.ralronex.tributos.domain.acrescimo.AtualizacaoDiretaItemID;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincrona;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.dto.DebitoEmAbertoDTO;
import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.dto.acrescimo.AtualizacaoDiretaRequestDTO;
import br.com.ralronex.tributos.dto.acrescimo.CalculaAcrescimoBaseDTO;
import br.com.ralronex.tributos.dto.acrescimo.DebitoAtualizacaoDiretaDTO;
import br.com.ralronex.tributos.dto.acrescimo.ParcelaAtualizacaoDiretaDTO;
import br.com.ralronex.tributos.dto.acrescimo.SimulacaoAtualizacaoDiretaDTO;
import br.com.ralronex.tributos.dto.acrescimo.TributoAtualizacaoDiretaDTO;
import br.com.ralronex.tributos.repository.DebitoParcelaRepository;
import br.com.ralronex.tributos.repository.DividaTributoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@AllArgsConstructor
@Slf4j
public class AtualizacaoDiretaService extends CrudService<AtualizacaoDireta, Long> {

    private final DebitoEmAbertoService debitoEmAbertoService;
    private final ParcelamentoService parcelamentoService;
    private final DebitoParcelaTributoService debitoParcelaTributoService;
    private final DebitoTributoService debitoTributoService;
    private final DividaTributoRepository dividaTributoRepository;
    private final DebitoParcelaRepository debitoParcelaRepository;
    private final DebitoService debitoService;
    private final TarefaAssincronaService tarefaAssincronaService;
    private final NotificacaoService notificacaoService;

    /**
     * Notification text for the generation flow, keyed by status; Map.of is immutable and get
     * returns null for any status not listed here.
     */
    private static final Map<NotificationStatus, String> messagesNotificacao = Map.of(
        NotificationStatus.STARTED, "Iniciado atualização monetária direta",
        NotificationStatus.COMPLETED, "Concluído atualização monetária direta",
        NotificationStatus.FAILED, "Atualização monetária direta falhou");

    /**
     * Same three statuses as messagesNotificacao, but for the reversal flow, so the user can tell
     * the two tasks apart in notifications.
     */
    private static final Map<NotificationStatus, String> messagesNotificacaoEstorno = Map.of(
        NotificationStatus.STARTED, "Iniciado estorno de atualização monetária direta",
        NotificationStatus.COMPLETED, "Concluído estorno de atualização monetária direta",
        NotificationStatus.FAILED, "Estorno de atualização monetária direta falhou");

    /**
     * Runs the same calcular as gerarAtualizacaoAsync but skips updateValoresDebitos and save.
     * calcular still adds the increase to loaded parcel-tributo rows in memory, and this method
     * does not save them itself.
     */
    public SimulacaoAtualizacaoDiretaDTO simularAtualizacao(AtualizacaoDiretaRequestDTO dto) {
        AtualizacaoDireta atualizacaoDireta = calcular(dto);
        return buildSimulacaoAtualizacao(atualizacaoDireta);
    }

    /**
     * The task record and the STARTED notification are created before the try block, so a failure
     * anywhere in the work can still close that task and reuse the same notification id.
     */
    @Transactional
    @Async
    public void estornarAtualizacaoAsync(Long id, UserSecurityDTO user) {
        log.info("Preparando estorno de atualização monetária direta id={}", id);
        var tarefaEmExecucao = tarefaAssincronaService.createTarefaAssincronaEstornoAtualizacaoMonetariaDireta(String.valueOf(id));
        Optional<UUID> idNotificacao = notificaClienteEstorno(tarefaEmExecucao, Optional.empty(), user, NotificationStatus.STARTED);
        try {
            log.info("Iniciando estorno de atualização monetária direta id={}", id);

            AtualizacaoDireta atualizacaoDireta = this.findById(id).orElseThrow(
                () -> new EloValidationException("Atualização monetária direta não encontrada."));

            // Rejected here before any value is touched, so a second reversal of the same update,
            // or one the entity does not allow, changes no debt.
            if (!atualizacaoDireta.isEstornavel()) {
                throw new EloValidationException("O estorno só é permitido para atualizações concluídas que ainda não foram estornadas.");
            }

            // Values are reverted first, then the update is marked and saved, and observations are
            // written last. A failure at any step lands in the catch below with nothing reported
            // as completed.
            Set<Debito> debitosAlterados = reverterValoresDebitos(atualizacaoDireta);
            atualizacaoDireta.marcarEstorno(SecurityUtils.getUserAise());
            this.save(atualizacaoDireta, null);
            addObservacaoEstornoDebitos(atualizacaoDireta, debitosAlterados);

            stopTarefaAssincronaEstorno(tarefaEmExecucao, idNotificacao, user, NotificationStatus.COMPLETED, null);
            log.info("Finalizado estorno de atualização monetária direta id={}", id);
        } catch (Exception ex) {
            log.error("Erro ao realizar estorno de atualização monetária direta id={}.", id, ex);
            stopTarefaAssincronaEstorno(tarefaEmExecucao, idNotificacao, user, NotificationStatus.FAILED, ex);
            // Rethrown after the task is marked failed and the user is notified, so the exception
            // still leaves the @Transactional method.
            throw ex;
        }
    }

    /**
     * Mirror of updateValoresDebitos: each item's value is subtracted from its parcel-tributo row
     * and, when the debt has a tributo of that code, from the debt-level total. A parcel-tributo
     * row that calcular created holds exactly the item value, so it goes back to zero and is not
     * removed.
     */
    private Set<Debito> reverterValoresDebitos(AtualizacaoDireta atualizacaoDireta) {
        Set<Debito> debitosAlterados = new HashSet<>();
        for (AtualizacaoDiretaItem item : atualizacaoDireta.getAtualizacaoDiretaItens()) {
            DebitoParcelaTributo debitoParcelaTributo = item.getId().getDebitoParcelaTributo();
            Debito debito = debitoParcelaTributo.getDebitoParcela().getDebito();
            debitoParcelaTributo.setValor(debitoParcelaTributo.getValor().subtract(item.getValor()));
            debito.getDebitoTributoByTributo(debitoParcelaTributo.getTributo())
                .ifPresent(dt -> dt.setValorTributo(dt.getValorTributo().subtract(item.getValor())));
            // The set makes a debt touched by several installments receive the validation below
            // and one observation only once, assuming Debito equality identifies the same debt.
            debitosAlterados.add(debito);
            debitoParcelaTributoService.save(debitoParcelaTributo, null);
        }
        // Validation runs once per distinct debt and only after every item has been subtracted, so
        // it sees the final totals and not a half-reverted state.
        debitosAlterados.forEach(d -> d.validaGeracaoDebitoManual(d.getDivida()));
        return debitosAlterados;
    }

    /**
     * Adds one observation per reverted debt naming the update id and the parcelamento as
     * numero/ano, then saves the debt. setObservacoesId runs after the add so the new observation
     * is included.
     */
    private void addObservacaoEstornoDebitos(AtualizacaoDireta atualizacaoDireta, Set<Debito> debitosAlterados) {
        debitosAlterados.forEach(d -> {
            DebitoObservacao observacao = new DebitoObservacao();
            observacao.setDataInclusao(now());
            observacao.setUsuario(SecurityUtils.getUserAise());
            String textoObservacao = String.format("Estorno da atualização monetária direta %d do parcelamento %d/%d.",
                atualizacaoDireta.getId(),
                atualizacaoDireta.getParcelamento().getNumeroContrato(),
                atualizacaoDireta.getParcelamento().getAnoContrato());
            observacao.setObservacao(textoObservacao);
            observacao.setDebito(d);
            d.getObservacoes().add(observacao);
            d.setObservacoesId();
            debitoService.save(d);
        });
    }

    /**
     * Pass Optional.empty() for the first call and the id it returns on later calls, so every
     * status of one reversal goes through the same notification.
     */
    private Optional<UUID> notificaClienteEstorno(TarefaAssincronaExecucao execucao, Optional<UUID> idNotificacao,
                                                  UserSecurityDTO user, NotificationStatus status) {
        var titulo = "Estorno de atualização monetária direta";
        var message = messagesNotificacaoEstorno.get(status);
        TarefaAssincrona tarefa = execucao.getTarefaAssincrona();
        return notificacaoService.send(titulo, message, tarefa, idNotificacao, user, status);
    }

    /**
     * A FAILED status needs a non-null exception, because its message is stored on the execution;
     * COMPLETED callers pass null.
     */
    private void stopTarefaAssincronaEstorno(TarefaAssincronaExecucao execucao, Optional<UUID> idNotificacao,
                                             UserSecurityDTO user, NotificationStatus status, Exception exception) {
        if (status.equals(NotificationStatus.FAILED)) {
            tarefaAssincronaService.marcarExecucaoComErro(execucao, exception.getMessage());
        } else {
            tarefaAssincronaService.finalizarExecucao(execucao);
        }
        notificaClienteEstorno(execucao, idNotificacao, user, status);
    }

    /**
     * Sequence: create task, notify start, calcular, apply values to debts, save the update, write
     * observations, then close the task. Any exception marks the task failed, notifies and is
     * rethrown.
     */
    @Transactional
    @Async
    public void gerarAtualizacaoAsync(AtualizacaoDiretaRequestDTO dto, UserSecurityDTO user) {
        log.info("Preparando ambiente atualização monetária direta com os seguintes dados {}", dto.toString());
        var tarefaEmExecucao = startTarefaAssincrona(dto);
        Optional<UUID> idNotificacao = notificaInicioTarefaAssincrona(tarefaEmExecucao, user);
        try {
            log.info("Iniciando atualização monetária direta");

            AtualizacaoDireta atualizacaoDireta = calcular(dto);
            Set<Debito> debitosAlterados = updateValoresDebitos(atualizacaoDireta);
            // Saved after updateValoresDebitos, so its items point to parcel-tributo rows that
            // have already been saved; observations come after this save and their text includes
            // the update's id.
            this.save(atualizacaoDireta, null);
            addObservacaoDebitos(atualizacaoDireta, debitosAlterados);

            stopTarefaAssincrona(tarefaEmExecucao, idNotificacao, user, NotificationStatus.COMPLETED, null);
            log.info("Finalizado rotina de atualização monetária direta");
        } catch (Exception ex) {
            log.error("Erro ao realizar rotina de atualização monetária direta.", ex);
            stopTarefaAssincrona(tarefaEmExecucao, idNotificacao, user, NotificationStatus.FAILED, ex);
            throw ex;
        }
    }

    /**
     * The task key joins the parcelamento id and the installment range, for example id 7 with
     * installments 1 to 12 gives "7-1/12".
     */
    private TarefaAssincronaExecucao startTarefaAssincrona(AtualizacaoDiretaRequestDTO dto) {
        return tarefaAssincronaService.createTarefaAssincronaAtualizacaoMonetariaDireta(String.format("%s-%s/%s",
                dto.getIdParcelamento(), dto.getParcelaInicial(), dto.getParcelaFinal()));
    }

    /**
     * Same as stopTarefaAssincronaEstorno but notifies with the generation texts; FAILED needs a
     * non-null exception for its message.
     */
    private void stopTarefaAssincrona(TarefaAssincronaExecucao execucao, Optional<UUID> idNotificacao,
                                      UserSecurityDTO user, NotificationStatus status, Exception exception) {
        if (status.equals(NotificationStatus.FAILED)) {
            tarefaAssincronaService.marcarExecucaoComErro(execucao, exception.getMessage());
        } else {
            tarefaAssincronaService.finalizarExecucao(execucao);
        }
        notificaCliente(execucao, idNotificacao, user, status);
    }

    private Optional<UUID> notificaInicioTarefaAssincrona(TarefaAssincronaExecucao execucao, UserSecurityDTO user) {
        return notificaCliente(execucao, Optional.empty(), user, NotificationStatus.STARTED);
    }

    private Optional<UUID> notificaCliente(TarefaAssincronaExecucao execucao, Optional<UUID> idNotificacao,
                                           UserSecurityDTO user, NotificationStatus status) {
        var titulo = "Atualização monetária direta";
        var message = messagesNotificacao.get(status);
        TarefaAssincrona tarefa = execucao.getTarefaAssincrona();
        return notificacaoService.send(titulo, message, tarefa, idNotificacao, user, status);
    }

    /**
     * Builds the entity from the request and its parcelamento, loads open debt rows with
     * buildFiltroDebitos, validates them, builds the items and stamps the update as done by the
     * current user today. The order matters: validarDebitosEncontrados must run before
     * getDividaTributo, because that method reads the first row of the list.
     */
    private AtualizacaoDireta calcular(AtualizacaoDiretaRequestDTO dto) {
        AtualizacaoDireta atualizacaoDireta = AtualizacaoDiretaRequestDTO.of(dto, parcelamentoService.findOne(dto.getIdParcelamento()));
        List<DebitoEmAbertoDTO> debitosParcelaTributoDTO = debitoEmAbertoService
                .loadDebitoEmAberto(buildFiltroDebitos(atualizacaoDireta), Boolean.FALSE);

        validarDebitosEncontrados(debitosParcelaTributoDTO);
        // Only the first row's entidade, exercicio and divida form the key, so the check covers
        // the dívida of that row combined with the requested tributo.
        DividaTributo dividaTributo = getDividaTributo(atualizacaoDireta, debitosParcelaTributoDTO);
        validarDividaTributo(dividaTributo, atualizacaoDireta, debitosParcelaTributoDTO);

        // An empty item list is possible when no installment gains a positive increase; calcular
        // does not reject it.
        atualizacaoDireta.setAtualizacaoDiretaItens(createAtualizacaoDiretaItens(atualizacaoDireta, debitosParcelaTributoDTO));
        atualizacaoDireta.setAtualizado(Boolean.TRUE);
        atualizacaoDireta.setDataAtualizacao(now());
        atualizacaoDireta.setUsuarioAtualizacao(SecurityUtils.getUserAise());
        return atualizacaoDireta;
    }

    /**
     * An empty result stops the flow with a validation message instead of an index error in
     * getDividaTributo.
     */
    private void validarDebitosEncontrados(List<DebitoEmAbertoDTO> debitosEmAberto) {
        if (debitosEmAberto.isEmpty()) {
            throw new EloValidationException("O filtro informado não encontrou nenhum registro.");
        }
    }

    /**
     * Looks up the correction tributo's registration on the dívida of the first open row; the
     * result may be null, which validarDividaTributo turns into a validation error.
     */
    private DividaTributo getDividaTributo(AtualizacaoDireta atualizacaoDireta, List<DebitoEmAbertoDTO> debitosEmAberto) {
        DividaTributoPK dividaTributoPK = getDividaTributoPK(atualizacaoDireta, debitosEmAberto.get(0));
        return dividaTributoRepository.findOne(dividaTributoPK);
    }

    private DividaTributoPK getDividaTributoPK(AtualizacaoDireta atualizacaoDireta, DebitoEmAbertoDTO debito) {
        DividaTributoPK dividaTributoPK = new DividaTributoPK();
        dividaTributoPK.setEntidade(debito.getEntidade());
        dividaTributoPK.setExercicio(debito.getExercicio());
        dividaTributoPK.setDivida(debito.getDivida());
        dividaTributoPK.setTributo(atualizacaoDireta.getTributo());
        return dividaTributoPK;
    }

    /**
     * Fails when the correction tributo is not registered on the dívida, naming the tributo,
     * dívida and exercício of the first row so the user can register it.
     */
    private void validarDividaTributo(DividaTributo dividaTributo, AtualizacaoDireta atualizacaoDireta,
                                      List<DebitoEmAbertoDTO> debitosEmAberto) {
        if (dividaTributo == null) {
            throw new EloValidationException(String.format("Não existe o tributo %s, na dívida %d para o exercício %d. Faça o cadastro para continuar.",
                    atualizacaoDireta.getTributo(),
                    debitosEmAberto.get(0).getDivida(),
                    debitosEmAberto.get(0).getExercicio()));
        }
    }

    /**
     * Builds the text condition passed to loadDebitoEmAberto: one parcelamento, installments from
     * parcelaInicial to parcelaFinal with both ends included by SQL BETWEEN, and the contract year
     * and number. When no situation flag is set, no SITUACAOLEGAL clause is appended and the
     * filter does not restrict by situation.
     */
    private String buildFiltroDebitos(AtualizacaoDireta atualizacaoDireta) {
        String filtro = String.format(" TRIBDEBITO.IDPARCELAMENTO = %d "
                        + " and TRIBDEBITOPARCELA.PARCELA between %d and %d "
                        + " and TRIBPARCELAMENTO.ANOCONTRATO = %d "
                        + " and TRIBPARCELAMENTO.NUMEROCONTRATO = %d ",
                atualizacaoDireta.getParcelamento().getId(),
                atualizacaoDireta.getParcelaInicial(),
                atualizacaoDireta.getParcelaFinal(),
                atualizacaoDireta.getAnoContrato(),
                atualizacaoDireta.getNumeroContrato());

        String filtroSituacaoLegal = buildFiltroSituacaoLegal(atualizacaoDireta);
        if (!filtroSituacaoLegal.isEmpty()) {
            filtro += String.format(" and TRIBDEBITOPARCELA.SITUACAOLEGAL in (%s) ", filtroSituacaoLegal);
        }
        return filtro;
    }

    /**
     * Each flag set to Boolean.TRUE adds its code; null and false add nothing. Example: normal and
     * juizo set gives "0,2", which becomes "in (0,2)" in the filter.
     */
    private String buildFiltroSituacaoLegal(AtualizacaoDireta atualizacaoDireta) {
        List<String> situacoes = new ArrayList<>();
        if (Boolean.TRUE.equals(atualizacaoDireta.getNormal())) {
            situacoes.add("0");
        }
        if (Boolean.TRUE.equals(atualizacaoDireta.getDividaAtiva())) {
            situacoes.add("1");
        }
        if (Boolean.TRUE.equals(atualizacaoDireta.getJuizo())) {
            situacoes.add("2");
        }
        return String.join(",", situacoes);
    }

    /**
     * Rows are grouped by the pair of installment number and debt id, since SimpleEntry compares
     * both key and value. Installment 3 of two different debts therefore forms two groups, and
     * each group yields at most one item. Groups come out of a HashMap, so the item order is not
     * defined; the simulation views sort their own output.
     */
    private List<AtualizacaoDiretaItem> createAtualizacaoDiretaItens(AtualizacaoDireta atualizacaoDireta, List<DebitoEmAbertoDTO> debitosParcelaTributoDTO) {
        // The percentage passes through double and BigDecimal.valueOf, which uses the double's
        // shortest decimal text, so 10.5 becomes 10.5 and not a long binary expansion.
        var taxa = BigDecimal.valueOf(atualizacaoDireta.getPercentual().doubleValue());
        return debitosParcelaTributoDTO.stream()
                .collect(Collectors.groupingBy(
                        debitoParcelaTributo -> new AbstractMap.SimpleEntry<>(debitoParcelaTributo.getParcela(), debitoParcelaTributo.getIdDebito())
                )).values().stream()
                .map(debitosParcelaTributoAgrupadosPorParcela -> createAtualizacaoDiretaItem(atualizacaoDireta, debitosParcelaTributoAgrupadosPorParcela, taxa))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Worked example: other revenues 800, correction 200 and rate 10 give an updated correction of
     * 300 and an increase of 100. That increase is added to the existing correction row, or
     * becomes the value of a new one, and is recorded as the item value.
     */
    private AtualizacaoDiretaItem createAtualizacaoDiretaItem(AtualizacaoDireta atualizacaoDireta, List<DebitoEmAbertoDTO> debitosParcelaTributoAgrupadosPorParcela, BigDecimal taxa) {
        BigDecimal valorReceitaCorrecao = calcularValorReceitaCorrecao(debitosParcelaTributoAgrupadosPorParcela, atualizacaoDireta.getTributo());
        BigDecimal valorOutrasReceitas = calcularValorOutrasReceitas(debitosParcelaTributoAgrupadosPorParcela, atualizacaoDireta.getTributo());
        BigDecimal valorReceitaCorrecaoAtualizada = calcularValorReceitaCorrecaoAtualizada(valorOutrasReceitas, valorReceitaCorrecao, taxa);
        BigDecimal valorAcrescimoSobreReceitaCorrecao = calcularValorAcrescimoSobreReceitaCorrecao(valorReceitaCorrecaoAtualizada, valorReceitaCorrecao);

        // A zero or negative increase, for example with a rate of 0 or all values at zero, yields
        // no item; the null is filtered out by createAtualizacaoDiretaItens.
        if (valorAcrescimoSobreReceitaCorrecao.compareTo(BigDecimal.ZERO) <= 0) {
            return null;
        }

        // When the installment already has a row for the correction tributo, that stored row is
        // loaded and increased in memory. Otherwise a new row is built from the group's first row.
        // Only the first matching row is changed, even though calcularValorReceitaCorrecao sums
        // every matching row.
        DebitoParcelaTributo debitoParcelaTributoCorrecao = debitosParcelaTributoAgrupadosPorParcela.stream()
                .filter(debitoEmAbertoDTO -> debitoEmAbertoDTO.getTributo().equals(atualizacaoDireta.getTributo()))
                .findFirst().map(debitoEmAbertoDTO -> {
                    DebitoParcelaTributo debitoParcelaTributoExistente = debitoParcelaTributoService.findOne(
                            debitoEmAbertoDTO.getIdDebitoParcelaReceita());
                    debitoParcelaTributoExistente.setValor(debitoParcelaTributoExistente.getValor()
                            .add(valorAcrescimoSobreReceitaCorrecao));
                    return debitoParcelaTributoExistente;
                }).orElseGet(() -> createDebitoParcelaTributo(atualizacaoDireta,
                        debitosParcelaTributoAgrupadosPorParcela.get(0), valorAcrescimoSobreReceitaCorrecao));

        return buildAtualizacaoDiretaItem(atualizacaoDireta, debitosParcelaTributoAgrupadosPorParcela,
                debitoParcelaTributoCorrecao, valorAcrescimoSobreReceitaCorrecao);
    }

    /**
     * The item's id ties the update to the parcel-tributo row that received the increase. Its
     * legal situation is taken from the first row of the group.
     */
    private AtualizacaoDiretaItem buildAtualizacaoDiretaItem(AtualizacaoDireta atualizacaoDireta,
                                                             List<DebitoEmAbertoDTO> debitosParcelaTributoAgrupadosPorParcela,
                                                             DebitoParcelaTributo debitoParcelaTributoCorrecao,
                                                             BigDecimal valorAcrescimoSobreReceitaCorrecao) {
        AtualizacaoDiretaItemID itemID = new AtualizacaoDiretaItemID();
        itemID.setAtualizacaoDireta(atualizacaoDireta);
        itemID.setDebitoParcelaTributo(debitoParcelaTributoCorrecao);

        AtualizacaoDiretaItem item = new AtualizacaoDiretaItem();
        item.setId(itemID);
        item.setValor(valorAcrescimoSobreReceitaCorrecao);
        item.setSituacaoLegal(SituacaoLegal.fromValue(debitosParcelaTributoAgrupadosPorParcela.get(0).getSituacaoLegal()));
        return item;
    }

    /**
     * Builds a parcel-tributo row for the correction tributo with the increase as both current and
     * original value and every other amount at zero. It then appends the row to the installment's
     * tributo list, so the installment's collection includes it before anything is saved.
     */
    private DebitoParcelaTributo createDebitoParcelaTributo(AtualizacaoDireta atualizacaoDireta,
                                                            DebitoEmAbertoDTO debitoEmAbertoDTO,
                                                            BigDecimal valorReceitaCorrecao) {
        DebitoParcelaId debitoParcelaId = DebitoParcelaId.builder()
                .entidade(debitoEmAbertoDTO.getEntidade())
                .exercicio(debitoEmAbertoDTO.getExercicio())
                .tipoCadastro(debitoEmAbertoDTO.getTipoCadastro())
                .cadastroGeral(debitoEmAbertoDTO.getCadastroGeral())
                .divida(debitoEmAbertoDTO.getDivida())
                .subDivida(debitoEmAbertoDTO.getSubDivida())
                .parcela(debitoEmAbertoDTO.getParcela())
                .build();

        DebitoParcela debitoParcela = debitoParcelaRepository.findOne(debitoParcelaId);

        DebitoParcelaTributo debitoParcelaTributo = new DebitoParcelaTributo();
        debitoParcelaTributo.setDebitoParcela(debitoParcela);
        debitoParcelaTributo.setEntidade(debitoEmAbertoDTO.getEntidade());
        debitoParcelaTributo.setExercicio(debitoEmAbertoDTO.getExercicio());
        debitoParcelaTributo.setTipoCadastro(debitoEmAbertoDTO.getTipoCadastro());
        debitoParcelaTributo.setCadastroGeral(debitoEmAbertoDTO.getCadastroGeral());
        debitoParcelaTributo.setDivida(debitoEmAbertoDTO.getDivida());
        debitoParcelaTributo.setSubDivida(debitoEmAbertoDTO.getSubDivida());
        debitoParcelaTributo.setParcela(debitoEmAbertoDTO.getParcela());
        debitoParcelaTributo.setTributo(atualizacaoDireta.getTributo());
        debitoParcelaTributo.setValor(valorReceitaCorrecao);
        debitoParcelaTributo.setValorOriginal(valorReceitaCorrecao);
        debitoParcelaTributo.setTipoCalculoDebito(0L);
        debitoParcelaTributo.setCalculo(0L);
        debitoParcelaTributo.setValorJuros(BigDecimal.ZERO);
        debitoParcelaTributo.setValorMulta(BigDecimal.ZERO);
        debitoParcelaTributo.setValorCorrecao(BigDecimal.ZERO);
        debitoParcelaTributo.setValorDesconto(BigDecimal.ZERO);
        debitoParcelaTributo.setValorAtualizacao(BigDecimal.ZERO);
        debitoParcela.getTributos().add(debitoParcelaTributo);

        return debitoParcelaTributo;
    }

    /**
     * Rounds only the final difference to two places with banker's rounding, so 100.125 becomes
     * 100.12 and 100.135 becomes 100.14.
     */
    public BigDecimal calcularValorAcrescimoSobreReceitaCorrecao(BigDecimal valorReceitaCorrecaoAtualizada, BigDecimal valorReceitaCorrecao) {
        return valorReceitaCorrecaoAtualizada.subtract(valorReceitaCorrecao).setScale(2, RoundingMode.HALF_EVEN);
    }

    /**
     * Sums valorPrincipal of every row whose tributo differs from the correction code; an empty
     * list or no such row gives zero. Together with calcularValorReceitaCorrecao it splits the
     * rows into two disjoint sums.
     */
    public BigDecimal calcularValorOutrasReceitas(List<DebitoEmAbertoDTO> debitosParcelaTributo, String receitaCorrecao) {
        return debitosParcelaTributo
                .stream()
                .filter(debitoParcelaTributo -> !debitoParcelaTributo.getTributo().equals(receitaCorrecao))
                .map(CalculaAcrescimoBaseDTO::getValorPrincipal)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * Sums valorPrincipal of the rows whose tributo equals the correction code, giving zero when
     * the installment has none yet; that case leads createAtualizacaoDiretaItem to create a new
     * row.
     */
    public BigDecimal calcularValorReceitaCorrecao(List<DebitoEmAbertoDTO> debitosParcelaTributo, String receitaCorrecao) {
        return debitosParcelaTributo
                .stream()
                .filter(debitoParcelaTributo -> debitoParcelaTributo.getTributo().equals(receitaCorrecao))
                .map(CalculaAcrescimoBaseDTO::getValorPrincipal)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * Neither input is rounded here; rounding to two places happens once, when
     * calcularValorAcrescimoSobreReceitaCorrecao takes the difference.
     */
    public BigDecimal calcularValorReceitaCorrecaoAtualizada(BigDecimal valorOutrasReceitas, BigDecimal valorReceitaCorrecao, BigDecimal taxa) {
        BigDecimal valorTotal = valorOutrasReceitas.add(valorReceitaCorrecao);

        // The percentage becomes an exact factor without rounding. The whole installment grows by
        // that factor, but the other revenues are taken back out at their old value, so all of the
        // increase lands on the correction revenue. Example: other revenues 800, correction 200
        // and rate 10 give 1000 × 1.10 − 800 = 300.
        return valorTotal.multiply(BigDecimal.ONE.add(
                taxa.movePointLeft(2))).subtract(valorOutrasReceitas);
    }

    /**
     * Builds three views from the same item list: one per debt, one per installment and one per
     * debt and tributo.
     */
    private SimulacaoAtualizacaoDiretaDTO buildSimulacaoAtualizacao(AtualizacaoDireta atualizacaoDireta) {
        SimulacaoAtualizacaoDiretaDTO simulacaoAtualizacaoDiretaDTO = new SimulacaoAtualizacaoDiretaDTO();
        simulacaoAtualizacaoDiretaDTO.getDebitos().addAll(buildDebitosSimulacao(atualizacaoDireta.getAtualizacaoDiretaItens()));
        simulacaoAtualizacaoDiretaDTO.getParcelas().addAll(buildParcelasSimulacao(atualizacaoDireta.getAtualizacaoDiretaItens()));
        simulacaoAtualizacaoDiretaDTO.getTributos().addAll(buildTributosSimulacao(atualizacaoDireta.getAtualizacaoDiretaItens()));
        return simulacaoAtualizacaoDiretaDTO;
    }

    /**
     * The first item of a debt creates its summary from that item's parcel-tributo row; each
     * further item of the same debt only increments its installment count. Output is sorted by
     * debt id because the map order is not defined.
     */
    public List<DebitoAtualizacaoDiretaDTO> buildDebitosSimulacao(List<AtualizacaoDiretaItem> atualizacaoDiretaItems) {
        Map<Long, DebitoAtualizacaoDiretaDTO> debitosMap = new HashMap<>();
        for (AtualizacaoDiretaItem item : atualizacaoDiretaItems) {
            DebitoParcelaTributo debitoParcelaTributo = item.getId().getDebitoParcelaTributo();
            Long idDebito = debitoParcelaTributo.getIdDebito();
            if (!debitosMap.containsKey(idDebito)) {
                debitosMap.put(idDebito, DebitoAtualizacaoDiretaDTO.from(debitoParcelaTributo));
                continue;
            }
            debitosMap.get(idDebito).incrementaNumeroParcelas();
        }
        return debitosMap.values().stream()
                .filter(Objects::nonNull)
                .sorted(Comparator.comparing(DebitoAtualizacaoDiretaDTO::getIdDebito))
                .collect(Collectors.toList());
    }

    /**
     * One row per item, sorted by debt id and then installment number. valorAtualizado is the
     * installment total as read, and valor subtracts the item's increase from it, so the two
     * always differ by exactly the increase. Example: total 1100 with an increase 100 shows 1000
     * before and 1100 after.
     */
    public List<ParcelaAtualizacaoDiretaDTO> buildParcelasSimulacao(List<AtualizacaoDiretaItem> atualizacaoDiretaItems) {
        return atualizacaoDiretaItems.stream()
                .map(item -> {
                    ParcelaAtualizacaoDiretaDTO parcelaDTO = new ParcelaAtualizacaoDiretaDTO();
                    DebitoParcelaTributo debitoParcelaTributo = item.getId().getDebitoParcelaTributo();
                    parcelaDTO.setIdDebito(debitoParcelaTributo.getIdDebito());
                    parcelaDTO.setExercicio(debitoParcelaTributo.getExercicio().intValue());
                    parcelaDTO.setDivida(debitoParcelaTributo.getDivida().intValue());
                    parcelaDTO.setSubDivida(debitoParcelaTributo.getSubDivida().intValue());
                    parcelaDTO.setParcela(debitoParcelaTributo.getParcela());
                    parcelaDTO.setSituacao(item.getSituacaoLegal().getDescricao());
                    parcelaDTO.setDataVencimento(debitoParcelaTributo.getDebitoParcela().getDataVencimento());
                    parcelaDTO.setValor(debitoParcelaTributo.getDebitoParcela().getValorTotal().subtract(item.getValor()));
                    parcelaDTO.setValorAtualizado(debitoParcelaTributo.getDebitoParcela().getValorTotal());
                    return parcelaDTO;
                })
                .sorted(Comparator.comparing(ParcelaAtualizacaoDiretaDTO::getIdDebito)
                        .thenComparing(ParcelaAtualizacaoDiretaDTO::getParcela))
                .collect(Collectors.toList());
    }

    /**
     * The key joins debt id and tributo code, so debt 42 with tributo ABC gives "42-ABC". The
     * first item creates the entry from its row and increase. Each later item adds its row value
     * minus the increase to valor, and the row value to valorAtualizado. Example: a later row of
     * 110 with an increase of 10 adds 100 and 110.
     */
    public List<TributoAtualizacaoDiretaDTO> buildTributosSimulacao(List<AtualizacaoDiretaItem> atualizacaoDiretaItems) {
        Map<String, TributoAtualizacaoDiretaDTO> tributosMap = new HashMap<>();
        for (AtualizacaoDiretaItem item : atualizacaoDiretaItems) {
            DebitoParcelaTributo debitoParcelaTributo = item.getId().getDebitoParcelaTributo();
            String chave = String.format("%d-%s", debitoParcelaTributo.getIdDebito(), debitoParcelaTributo.getTributo());
            if (!tributosMap.containsKey(chave)) {
                tributosMap.put(chave, TributoAtualizacaoDiretaDTO.from(debitoParcelaTributo, item.getValor()));
                continue;
            }
            TributoAtualizacaoDiretaDTO tributoAtualizacaoDiretaDTO = tributosMap.get(chave);
            tributoAtualizacaoDiretaDTO.setValor(tributoAtualizacaoDiretaDTO.getValor()
                    .add(debitoParcelaTributo.getValor())
                    .subtract(item.getValor()));
            tributoAtualizacaoDiretaDTO.setValorAtualizado(tributoAtualizacaoDiretaDTO.getValorAtualizado()
                    .add(debitoParcelaTributo.getValor()));
        }

        return tributosMap.values().stream()
                .sorted(Comparator.comparing(TributoAtualizacaoDiretaDTO::getIdDebito))
                .collect(Collectors.toList());
    }

    /**
     * The parcel-tributo rows already carry the increase from calcular; this step adds the same
     * amount to the debt-level total for that tributo and then saves the parcel-tributo row.
     */
    private Set<Debito> updateValoresDebitos(AtualizacaoDireta atualizacaoDireta) {
        Set<Debito> debitosAlterados = new HashSet<>();
        for (AtualizacaoDiretaItem item : atualizacaoDireta.getAtualizacaoDiretaItens()) {

            DebitoParcelaTributo debitoParcelaTributo = item.getId().getDebitoParcelaTributo();

            Debito debito = debitoParcelaTributo.getDebitoParcela().getDebito();
            debito
                .getDebitoTributoByTributo(debitoParcelaTributo.getTributo())
                .ifPresentOrElse(tributo -> tributo.setValorTributo(tributo.getValorTributo().add(item.getValor())), () -> {
                    DividaTributo dividaTributoCorrecao = getDividaTributo(debito, atualizacaoDireta.getTributo());
                    DebitoTributo tributo = new DebitoTributo();
                    tributo.setId(DebitoTributoId.of(debitoParcelaTributo));
                    tributo.setValorTributo(item.getValor());
                    tributo.setDebito(debito);
                    tributo.setOrdem(dividaTributoCorrecao.getOrdem());
                    debito.getTributos().add(debitoTributoService.save(tributo, null));
                });
            debitosAlterados.add(debito);
            debitoParcelaTributoService.save(debitoParcelaTributo, null);
        }
        // Runs once per distinct debt, after every item has been applied, so validation sees the
        // final totals.
        debitosAlterados.forEach(d -> d.validaGeracaoDebitoManual(d.getDivida()));
        return debitosAlterados;
    }

    /**
     * Searches the debt's dívida for the configuration whose tributo code matches; with no match
     * it throws a validation error naming the tributo, dívida and exercício instead of returning
     * null.
     */
    private DividaTributo getDividaTributo(Debito debito, String tributo) {
        return debito.getDivida().getTributos().stream()
                .filter(dt -> dt.getTributo().getTributo().equals(tributo))
                .findFirst()
                .orElseThrow(() -> new EloValidationException(
                        String.format("O tributo %s na dívida %d para o exercício %d não foi encontrado.",
                            tributo,
                            debito.getDivida().getDivida(),
                            debito.getExercicio())));
    }

    /**
     * Same as addObservacaoEstornoDebitos with the generation text; it runs after the update is
     * saved, and its text includes the update id and the parcelamento as numero/ano.
     */
    private void addObservacaoDebitos(AtualizacaoDireta atualizacaoDireta, Set<Debito> debitosAlterados) {
        debitosAlterados.forEach(d -> {
            DebitoObservacao observacao = new DebitoObservacao();
            observacao.setDataInclusao(now());
            observacao.setUsuario(SecurityUtils.getUserAise());
            String textoObservacao = String.format("Débito atualizado na atualização direta %d do parcelamento %d/%d.",
                    atualizacaoDireta.getId(),
                    atualizacaoDireta.getParcelamento().getNumeroContrato(),
                    atualizacaoDireta.getParcelamento().getAnoContrato());
            observacao.setObservacao(textoObservacao);
            observacao.setDebito(d);
            d.getObservacoes().add(observacao);
            d.setObservacoesId();
            debitoService.save(d);
        });
    }

}
