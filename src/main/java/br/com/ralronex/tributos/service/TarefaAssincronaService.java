/*
 * Records asynchronous background tasks and their runs, and answers queries about them. Each
 * create method builds a TarefaAssincrona of one fixed type and attaches string key/value
 * parameters describing the work. It then adds one execution, saves the task through the
 * repository in its own transaction and returns that execution to the caller. The caller reports
 * the outcome through criarNovaExecucao, marcarExecucaoComErro or finalizarExecucao, which hand
 * the execution to TarefaAssincronaExecucaoService. beforeStartTarefaAssincrona and
 * validarTarefaIntegracaoContabilProcessandoComMesmaData ask the repository for matching tasks and
 * throw EloValidationException on a match; reiniciarTarefaAssincronaExecucao puts an eligible
 * execution back into processing.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.tarefaassincrona.SituacaoTarefaAssincrona;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincrona;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaParametro;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoParametro;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoTarefaAssincrona;
import br.com.ralronex.tributos.dto.CarneIdDTO;
import br.com.ralronex.tributos.dto.parcelamento.AtualizacaoMonetariaDTO;
import br.com.ralronex.tributos.dto.tarefaassincrona.TarefaAssincronaDTO;
import br.com.ralronex.tributos.dto.tarefaassincrona.TarefaAssincronaExecucaoDTO;
import br.com.ralronex.tributos.repository.TarefaAssincronaRepository;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every create method is synchronized on this bean instance, so only one of them runs at a time
 * per instance, whatever the task type. The lock covers only the method body: the Spring
 * transactional proxy opens the new transaction before the body is entered and commits it after
 * the body returns.
 */
@Service
public class TarefaAssincronaService {

    /**
     * The create methods save only the task object; parameters and executions reach the repository
     * by being added to that task first.
     */
    private final TarefaAssincronaRepository tarefaAssincronaRepository;
    /**
     * Receives every execution lifecycle call (new run, error, finish, lookup, save); this class
     * only forwards to it.
     */
    private final TarefaAssincronaExecucaoService tarefaAssincronaExecucaoService;

    /**
     * Used only by beforeStartTarefaAssincrona, to record a rejected start together with its type,
     * key and value.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(TarefaAssincronaService.class);

    public TarefaAssincronaService(TarefaAssincronaRepository tarefaAssincronaRepository, TarefaAssincronaExecucaoService tarefaAssincronaExecucaoService) {
        this.tarefaAssincronaRepository = tarefaAssincronaRepository;
        this.tarefaAssincronaExecucaoService = tarefaAssincronaExecucaoService;
    }

    /**
     * Converts an absent row into EloValidationException carrying the id in its message, so
     * callers get a validation error instead of an empty Optional.
     */
    public TarefaAssincrona findOne(Long tarefa) {
        return tarefaAssincronaRepository.findById(tarefa).orElseThrow(() -> new EloValidationException(String.format("Tarefa %s não encontrada.", tarefa)));
    }

    /**
     * Pure pass-through: the repository query does the filtering by the free-text search and
     * builds the DTO page; nothing is mapped here.
     */
    public Page<TarefaAssincronaDTO> searchTarefas(String search, Pageable pageable) {
        return tarefaAssincronaRepository.searchTarefas(search, pageable);
    }

    /**
     * Pass-through as well; the content and order of the run history come entirely from the
     * repository query.
     */
    public List<TarefaAssincronaExecucaoDTO> findHistoricoExecucoesByTarefa(Long tarefa) {
        return tarefaAssincronaRepository.findHistoricoExecucoesByTarefa(tarefa);
    }

    /**
     * Rejects an accounting integration request when a selected day is already held by a task the
     * repository query returns. Dates are turned into ISO text (yyyy-MM-dd) with
     * LocalDate.toString because the query takes strings. An empty selection still issues the
     * query, with an empty list.
     */
    public void validarTarefaIntegracaoContabilProcessandoComMesmaData(List<LocalDate> datasSelecionadas) {
        List<String> datas = datasSelecionadas.stream()
                .map(LocalDate::toString)
                .collect(Collectors.toList());

        // Each returned parameter carries one stored date string, and several tasks may carry the
        // same day.
        List<TarefaAssincronaParametro> parametros = tarefaAssincronaRepository.getParametrosTarefaIntegracaoContabilProcessandoComMesmaData(datas);
        if (!parametros.isEmpty()) {
            // Each stored value is parsed back to a LocalDate and reformatted in the Brazilian
            // style for the message. distinct drops repeats: if two tasks hold the same day and a
            // third holds another day, the message lists two dates joined by ", ".
            String datasProcessando = parametros.stream()
                    .map(parametro -> DateUtils.localDateToStringFormatoBrasileiro(DateUtils.stringToLocalDate(parametro.getValor())))
                    .distinct()
                    .collect(Collectors.joining(", "));

            // Throwing rather than returning a flag stops the caller's flow before any task is
            // created.
            throw new EloValidationException(String.format("Já existe tarefa sendo processada com a mesma data: %s.", datasProcessando));
        }
    }


    /**
     * Creates an accounting integration task with one DATA parameter per requested day, all under
     * the same key DATA_INTEGRACAO. Three days give three parameters sharing one key, and a
     * repeated day is stored repeatedly. An empty list yields a task with no parameters but still
     * one execution. REQUIRES_NEW commits the task in its own transaction, so it stays recorded
     * even if the caller's transaction rolls back. The setting takes effect only when the call
     * goes through the Spring proxy.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public synchronized TarefaAssincronaExecucao criarTarefaAssincronaIntegracaoContabil(List<LocalDate> datas) {
        TarefaAssincrona tarefa = new TarefaAssincrona();
        tarefa.setTipo(TipoTarefaAssincrona.INTEGRACAO_CONTABIL_DIA);
        datas.forEach(data -> {
            TarefaAssincronaParametro parametro = new TarefaAssincronaParametro();
            // The parameter is linked to its task explicitly here, as well as being added to the
            // task's collection below.
            parametro.setTarefaAssincrona(tarefa);
            parametro.setTipo(TipoParametro.DATA);
            parametro.setChave("DATA_INTEGRACAO");
            // Every parameter value is a string, so the date is stored as text produced by
            // DateUtils.DATE_TIME_FORMATTER.
            parametro.setValor(DateUtils.DATE_TIME_FORMATTER.format(data));
            tarefa.addParametro(parametro);
        });
        // The execution is marked PROCESSANDO before the save, so it is stored in that state from
        // the start.
        TarefaAssincronaExecucao execucao = new TarefaAssincronaExecucao();
        execucao.setSituacao(SituacaoTarefaAssincrona.PROCESSANDO);
        tarefa.addExecucao(execucao);

        // The value returned by save is discarded; the caller receives the execution object built
        // above.
        tarefaAssincronaRepository.save(tarefa);
        return execucao;
    }

    /**
     * Forwards to the execution service to start another run of an existing task; no duplicate
     * check is made here.
     */
    public TarefaAssincronaExecucao criarNovaExecucao(TarefaAssincrona tarefa) {
        return tarefaAssincronaExecucaoService.criarNovaExecucao(tarefa);
    }

    /**
     * Forwarding only; how the error text is stored is decided by the execution service.
     */
    public void marcarExecucaoComErro(TarefaAssincronaExecucao execucao, String mensagemErro) {
        tarefaAssincronaExecucaoService.marcarExecucaoComErro(execucao, mensagemErro);
    }

    /**
     * Finishes without a result parameter, so the task itself is not saved by this path.
     */
    public void finalizarExecucao(TarefaAssincronaExecucao execucao) {
        finalizarExecucao(execucao, null);
    }

    /**
     * When a result parameter is given, it is added to the task and the task is saved first, so
     * the parameter is persisted before the execution is finalized.
     */
    public void finalizarExecucao(TarefaAssincronaExecucao execucao, TarefaAssincronaParametro parametro) {
        if (Objects.nonNull(parametro))  {
            execucao.getTarefaAssincrona().addParametro(parametro);
            // save may return a different instance than the one passed in, so the execution is
            // repointed at the returned task before it is handed on.
            TarefaAssincrona tarefaSalva = tarefaAssincronaRepository.save(execucao.getTarefaAssincrona());
            execucao.setTarefaAssincrona(tarefaSalva);
        }
        // Runs in both branches; with a null parameter this is the only persistence step.
        tarefaAssincronaExecucaoService.finalizarExecucao(execucao);
    }

    /**
     * True only when the repository returns a non-null, non-empty list for the given type, key and
     * value; a null result counts the same as an empty one.
     */
    public boolean existsProcessoEmExecucao(TipoTarefaAssincrona tipoTarefaAssincrona, String chave, String valor) {
        List<TarefaAssincronaExecucao> tarefaAssincronaEmProcessamento = tarefaAssincronaRepository.getTarefaAssincronaEmProcessamento(tipoTarefaAssincrona, chave, valor);
        return !Objects.isNull(tarefaAssincronaEmProcessamento) && !tarefaAssincronaEmProcessamento.isEmpty();
    }

    /**
     * Throws EloValidationException when existsProcessoEmExecucao finds a match. The type, key and
     * value are logged first because the exception message does not include them. A caller that
     * wants to block a duplicate start calls this before the matching create method.
     */
    public void beforeStartTarefaAssincrona(TipoTarefaAssincrona tipo, String chave, String valor) {
        if(existsProcessoEmExecucao(tipo, chave, valor)){
            LOGGER.info("Já existe uma tarefa em execução com os parametros TipoTarefaAssincrona {} Chave {} Valor {}", tipo, chave, valor);
            throw new EloValidationException("Já existe uma tarefa em execução para essa rotina!");
        }
    }

    /**
     * Creates a CDA batch printing task with a single NUMBER parameter, ID_LOTE_CDA. The id goes
     * through Long.toString, so a null id throws NullPointerException before anything is saved.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public synchronized TarefaAssincronaExecucao createTarefaAssincronaImpressaoAgrupadaLoteCDA(Long idLoteCDA) {
        TarefaAssincrona tarefa = new TarefaAssincrona();
        tarefa.setTipo(TipoTarefaAssincrona.IMPRESSAO_CDA_LOTE);

        TarefaAssincronaParametro parametro = new TarefaAssincronaParametro();
        parametro.setTarefaAssincrona(tarefa);
        parametro.setTipo(TipoParametro.NUMBER);
        parametro.setChave("ID_LOTE_CDA");
        parametro.setValor(idLoteCDA.toString());
        tarefa.addParametro(parametro);

        TarefaAssincronaExecucao execucao = new TarefaAssincronaExecucao();
        execucao.setSituacao(SituacaoTarefaAssincrona.PROCESSANDO);
        tarefa.addExecucao(execucao);

        tarefaAssincronaRepository.save(tarefa);
        return execucao;
    }

    /**
     * Same shape as the CDA batch task, but for petition batches, keyed ID_LOTE_PETICAO; a null id
     * again fails at toString.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public synchronized TarefaAssincronaExecucao createTarefaASsincronaImpressaoAgrupadaLotePeticao(Long idLotePeticao) {
        TarefaAssincrona tarefa = new TarefaAssincrona();
        tarefa.setTipo(TipoTarefaAssincrona.IMPRESSAO_PETICAO_LOTE);

        TarefaAssincronaParametro parametro = new TarefaAssincronaParametro();
        parametro.setTarefaAssincrona(tarefa);
        parametro.setTipo(TipoParametro.NUMBER);
        parametro.setChave("ID_LOTE_PETICAO");
        parametro.setValor(idLotePeticao.toString());
        tarefa.addParametro(parametro);

        TarefaAssincronaExecucao execucao = new TarefaAssincronaExecucao();
        execucao.setSituacao(SituacaoTarefaAssincrona.PROCESSANDO);
        tarefa.addExecucao(execucao);

        tarefaAssincronaRepository.save(tarefa);
        return execucao;
    }

    /**
     * Here the id arrives as a String and is stored as is, with no conversion or null handling,
     * although the parameter is still typed NUMBER.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public synchronized TarefaAssincronaExecucao createTarefaAssincronaImpressaoLoteComunicado(String idComunicado) {
        TarefaAssincrona tarefa = new TarefaAssincrona();
        tarefa.setTipo(TipoTarefaAssincrona.IMPRESSAO_COMUNICADO_LOTE);

        TarefaAssincronaParametro parametro = new TarefaAssincronaParametro();
        parametro.setTarefaAssincrona(tarefa);
        parametro.setTipo(TipoParametro.NUMBER);
        parametro.setChave("ID_LOTE_COMUNICADO");
        parametro.setValor(idComunicado);
        tarefa.addParametro(parametro);

        TarefaAssincronaExecucao execucao = new TarefaAssincronaExecucao();
        execucao.setSituacao(SituacaoTarefaAssincrona.PROCESSANDO);
        tarefa.addExecucao(execucao);

        tarefaAssincronaRepository.save(tarefa);
        return execucao;
    }

    /**
     * The String id is stored unchanged under ID_PAGAMENTO_LOTE, typed NUMBER, exactly as in the
     * communication batch method above.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public synchronized TarefaAssincronaExecucao createTarefaAssincronaVerificacaoPamanentoLote(String idPagamentoLote) {
        TarefaAssincrona tarefa = new TarefaAssincrona();
        tarefa.setTipo(TipoTarefaAssincrona.VERIFICACAO_PAGAMENTO_LOTE);

        TarefaAssincronaParametro parametro = new TarefaAssincronaParametro();
        parametro.setTarefaAssincrona(tarefa);
        parametro.setTipo(TipoParametro.NUMBER);
        parametro.setChave("ID_PAGAMENTO_LOTE");
        parametro.setValor(idPagamentoLote);
        tarefa.addParametro(parametro);

        TarefaAssincronaExecucao execucao = new TarefaAssincronaExecucao();
        execucao.setSituacao(SituacaoTarefaAssincrona.PROCESSANDO);
        tarefa.addExecucao(execucao);

        tarefaAssincronaRepository.save(tarefa);
        return execucao;
    }

    /**
     * Carne generation task for an installment plan, described by five parameters: the plan key,
     * the first and last installment numbers, and the first and last due dates. The installment
     * numbers go through Long.toString, so null bounds throw NullPointerException. The dates are
     * written with DateUtils.DATE_TIME_FORMATTER, as in the accounting task. The bounds are stored
     * as given; no ordering between them is checked here.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public synchronized TarefaAssincronaExecucao criarTarefaAssincronaParcelamentoCarne(String chave,
                                                                                               Long parcelaInicial,
                                                                                               Long parcelaFinal,
                                                                                               LocalDate vencimentoInicial,
                                                                                               LocalDate vencimentoFinal) {
        TarefaAssincrona tarefa = new TarefaAssincrona();
        tarefa.setTipo(TipoTarefaAssincrona.PARCELAMENTO_GERACAO_CARNE);

        TarefaAssincronaParametro parametro = new TarefaAssincronaParametro();
        parametro.setTarefaAssincrona(tarefa);
        parametro.setTipo(TipoParametro.NUMBER);
        // The plan key arrives as text but is stored typed NUMBER under ID_PARCELAMENTO.
        parametro.setChave("ID_PARCELAMENTO");
        parametro.setValor(chave);
        tarefa.addParametro(parametro);

        TarefaAssincronaParametro parametroParcelaInicial = new TarefaAssincronaParametro();
        parametroParcelaInicial.setTarefaAssincrona(tarefa);
        parametroParcelaInicial.setTipo(TipoParametro.NUMBER);
        parametroParcelaInicial.setChave("PARCELA_INICIAL");
        parametroParcelaInicial.setValor(parcelaInicial.toString());
        tarefa.addParametro(parametroParcelaInicial);

        TarefaAssincronaParametro parametroParcelaFinal = new TarefaAssincronaParametro();
        parametroParcelaFinal.setTarefaAssincrona(tarefa);
        parametroParcelaFinal.setTipo(TipoParametro.NUMBER);
        parametroParcelaFinal.setChave("PARCELA_FINAL");
        parametroParcelaFinal.setValor(parcelaFinal.toString());
        tarefa.addParametro(parametroParcelaFinal);

        TarefaAssincronaParametro parametroVencimentoInicial = new TarefaAssincronaParametro();
        parametroVencimentoInicial.setTarefaAssincrona(tarefa);
        parametroVencimentoInicial.setTipo(TipoParametro.DATA);
        parametroVencimentoInicial.setChave("VENCIMENTO_INICIAL");
        parametroVencimentoInicial.setValor(DateUtils.DATE_TIME_FORMATTER.format(vencimentoInicial));
        tarefa.addParametro(parametroVencimentoInicial);

        TarefaAssincronaParametro parametroVencimentoFinal = new TarefaAssincronaParametro();
        parametroVencimentoFinal.setTarefaAssincrona(tarefa);
        parametroVencimentoFinal.setTipo(TipoParametro.DATA);
        parametroVencimentoFinal.setChave("VENCIMENTO_FINAL");
        parametroVencimentoFinal.setValor(DateUtils.DATE_TIME_FORMATTER.format(vencimentoFinal));
        tarefa.addParametro(parametroVencimentoFinal);

        TarefaAssincronaExecucao execucao = new TarefaAssincronaExecucao();
        execucao.setSituacao(SituacaoTarefaAssincrona.PROCESSANDO);
        tarefa.addExecucao(execucao);

        tarefaAssincronaRepository.save(tarefa);
        return execucao;
    }

    /**
     * The key is stored unchanged under ID_PARCELAMENTO_ASSINCRONO; a null key would be saved as a
     * null value, since no conversion is applied.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public synchronized TarefaAssincronaExecucao createTarefaAssincronaGeracaoParcelamento(String chaveParcelamento) {
        TarefaAssincrona tarefa = new TarefaAssincrona();
        tarefa.setTipo(TipoTarefaAssincrona.GERACAO_PARCELAMENTO);

        TarefaAssincronaParametro parametro = new TarefaAssincronaParametro();
        parametro.setTarefaAssincrona(tarefa);
        parametro.setTipo(TipoParametro.NUMBER);
        parametro.setChave("ID_PARCELAMENTO_ASSINCRONO");
        parametro.setValor(chaveParcelamento);
        tarefa.addParametro(parametro);


        TarefaAssincronaExecucao execucao = new TarefaAssincronaExecucao();
        execucao.setSituacao(SituacaoTarefaAssincrona.PROCESSANDO);
        tarefa.addExecucao(execucao);

        tarefaAssincronaRepository.save(tarefa);
        return execucao;
    }

    /**
     * A single NUMBER parameter, CHAVE_ID_GERACAO_ARQUIVO_GRAFICA, holds the given key verbatim.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public synchronized TarefaAssincronaExecucao createTarefaAssincronaGeracaoArquivoGrafica(String chaveImpressaoCarne) {
        TarefaAssincrona tarefa = new TarefaAssincrona();
        tarefa.setTipo(TipoTarefaAssincrona.GERACAO_ARQUIVO_GRAFICA);

        TarefaAssincronaParametro parametro = new TarefaAssincronaParametro();
        parametro.setTarefaAssincrona(tarefa);
        parametro.setTipo(TipoParametro.NUMBER);
        parametro.setChave("CHAVE_ID_GERACAO_ARQUIVO_GRAFICA");
        parametro.setValor(chaveImpressaoCarne);
        tarefa.addParametro(parametro);


        TarefaAssincronaExecucao execucao = new TarefaAssincronaExecucao();
        execucao.setSituacao(SituacaoTarefaAssincrona.PROCESSANDO);
        tarefa.addExecucao(execucao);

        tarefaAssincronaRepository.save(tarefa);
        return execucao;
    }

    /**
     * A single NUMBER parameter, CHAVE_ID_IMPRESSAO_CARNE_LOTE_PDF, holds the given key verbatim;
     * a file reference can later be appended with updateTarefaComParametroArquivoCarne.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public synchronized TarefaAssincronaExecucao createTarefaAssincronaImpressaoCarneLotePdf(String chaveImpressaoCarne) {
        TarefaAssincrona tarefa = new TarefaAssincrona();
        tarefa.setTipo(TipoTarefaAssincrona.IMPRESSAO_CARNE_LOTE_PDF);

        TarefaAssincronaParametro parametro = new TarefaAssincronaParametro();
        parametro.setTarefaAssincrona(tarefa);
        parametro.setTipo(TipoParametro.NUMBER);
        parametro.setChave("CHAVE_ID_IMPRESSAO_CARNE_LOTE_PDF");
        parametro.setValor(chaveImpressaoCarne);
        tarefa.addParametro(parametro);

        TarefaAssincronaExecucao execucao = new TarefaAssincronaExecucao();
        execucao.setSituacao(SituacaoTarefaAssincrona.PROCESSANDO);
        tarefa.addExecucao(execucao);

        tarefaAssincronaRepository.save(tarefa);
        return execucao;
    }

    /**
     * Like most create methods below, this one builds parameters through addParameter, which
     * converts with String.valueOf, and obtains the execution from TarefaAssincronaExecucao.start
     * instead of building it and marking it PROCESSANDO here. ANO and MES are always added, so a
     * null year or month is stored as the text "null". ID_PARCELAMENTO is added only when present,
     * so readers must accept its absence.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public synchronized TarefaAssincronaExecucao createTarefaAssincronaAtualizacaoMonetariaDeParcelamento(AtualizacaoMonetariaDTO params) {
        TarefaAssincrona tarefa = new TarefaAssincrona();
        tarefa.setTipo(TipoTarefaAssincrona.ATUALIZACAO_MONETARIA_PARCELAMENTO);

        addParameter(tarefa, TipoParametro.NUMBER, "ANO", params.getAno());
        addParameter(tarefa, TipoParametro.NUMBER, "MES", params.getMes());

        if (params.getIdparcelamento() != null)
            addParameter(tarefa, TipoParametro.NUMBER, "ID_PARCELAMENTO", params.getIdparcelamento());

        // The execution comes from TarefaAssincronaExecucao.start and is then added to the task's
        // executions before the save.
        TarefaAssincronaExecucao execucao = TarefaAssincronaExecucao.start(tarefa);
        tarefa.addExecucao(execucao);

        tarefaAssincronaRepository.save(tarefa);
        return execucao;
    }

    /**
     * One NUMBER parameter holds the direct update key; a null key would be stored as the text
     * "null".
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public synchronized TarefaAssincronaExecucao createTarefaAssincronaAtualizacaoMonetariaDireta(String chaveAtualizacaoDireta) {
        TarefaAssincrona tarefa = new TarefaAssincrona();
        tarefa.setTipo(TipoTarefaAssincrona.ATUALIZACAO_MONETARIA_DIRETA);

        addParameter(tarefa, TipoParametro.NUMBER, "CHAVE_ID_ATUALIZACAO_DIRETA", chaveAtualizacaoDireta);

        TarefaAssincronaExecucao execucao = TarefaAssincronaExecucao.start(tarefa);
        tarefa.addExecucao(execucao);

        tarefaAssincronaRepository.save(tarefa);
        return execucao;
    }

    /**
     * Same single-parameter layout, under CHAVE_ESTORNO_ATUALIZACAO_DIRETA.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public synchronized TarefaAssincronaExecucao createTarefaAssincronaEstornoAtualizacaoMonetariaDireta(String chaveEstorno) {
        TarefaAssincrona tarefa = new TarefaAssincrona();
        tarefa.setTipo(TipoTarefaAssincrona.ESTORNO_ATUALIZACAO_MONETARIA_DIRETA);

        addParameter(tarefa, TipoParametro.NUMBER, "CHAVE_ESTORNO_ATUALIZACAO_DIRETA", chaveEstorno);

        TarefaAssincronaExecucao execucao = TarefaAssincronaExecucao.start(tarefa);
        tarefa.addExecucao(execucao);

        tarefaAssincronaRepository.save(tarefa);
        return execucao;
    }

    /**
     * The filter string is stored as TEXTO under CHAVE_CANCELAMENTO_DEBITO.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public synchronized TarefaAssincronaExecucao createTarefaAssincronaCancelamentoDebitoPorReceita(String filtro) {
        TarefaAssincrona tarefa = new TarefaAssincrona();
        tarefa.setTipo(TipoTarefaAssincrona.CANCELAMENTO_DEBITO);

        addParameter(tarefa, TipoParametro.TEXTO, "CHAVE_CANCELAMENTO_DEBITO", filtro);

        TarefaAssincronaExecucao execucao = TarefaAssincronaExecucao.start(tarefa);
        tarefa.addExecucao(execucao);

        tarefaAssincronaRepository.save(tarefa);
        return execucao;
    }

    /**
     * Uses the same key, CHAVE_CANCELAMENTO_DEBITO, as the previous method; only the task type
     * differs, so a lookup by key and value must also pass the type to tell the two apart.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public synchronized TarefaAssincronaExecucao createTarefaAssincronaCancelamentoDebitoPorParcela(String filtro) {
        TarefaAssincrona tarefa = new TarefaAssincrona();
        tarefa.setTipo(TipoTarefaAssincrona.CANCELAMENTO_DEBITO_POR_PARCELA);
        
        addParameter(tarefa, TipoParametro.TEXTO, "CHAVE_CANCELAMENTO_DEBITO", filtro);

        TarefaAssincronaExecucao execucao = TarefaAssincronaExecucao.start(tarefa);
        tarefa.addExecucao(execucao);

        tarefaAssincronaRepository.save(tarefa);
        return execucao;
    }

    /**
     * The id list is stored through String.valueOf, which uses the list's toString. For a standard
     * list holding 5, 8 and 13 the value is "[5, 8, 13]", and readers must parse that text back.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public synchronized TarefaAssincronaExecucao createTarefaAssincronaGeracaoArquivoUnificadoPeticaoCda(List<Long> idsPeticoes) {
        TarefaAssincrona tarefa = new TarefaAssincrona();
        tarefa.setTipo(TipoTarefaAssincrona.GERACAO_ARQUIVO_UNIFICADO_PETICAO_CDA);
        addParameter(tarefa, TipoParametro.TEXTO, "CHAVE_IDSPETICOES_GERACAO_ARQUIVO_UNIFICADO_PETICAO_CDA", idsPeticoes);

        TarefaAssincronaExecucao execucao = TarefaAssincronaExecucao.start(tarefa);
        tarefa.addExecucao(execucao);

        tarefaAssincronaRepository.save(tarefa);
        return execucao;
    }

    /**
     * The protest id list is serialized the same way, as bracketed comma-separated text.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public synchronized TarefaAssincronaExecucao createTarefaAssincronaCancelamentoProtesto(List<Long> idsProtesto) {
        TarefaAssincrona tarefa = new TarefaAssincrona();
        tarefa.setTipo(TipoTarefaAssincrona.CANCELAMENTO_PROTESTO);
        addParameter(tarefa, TipoParametro.TEXTO, "CHAVE_CANCELAMENTO_PROTESTO", idsProtesto);

        TarefaAssincronaExecucao execucao = TarefaAssincronaExecucao.start(tarefa);
        tarefa.addExecucao(execucao);

        tarefaAssincronaRepository.save(tarefa);
        return execucao;
    }

    /**
     * Because addParameter uses String.valueOf, a null id is stored as "null" here rather than
     * throwing, as the toString-based methods do.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
	public synchronized TarefaAssincronaExecucao createTarefaAssincronaCancelamentoBoletos(Long idCancelamentoBloqueto) {
		TarefaAssincrona tarefa = new TarefaAssincrona();
		tarefa.setTipo(TipoTarefaAssincrona.CANCELAMENTO_BOLETO);

		addParameter(tarefa, TipoParametro.NUMBER, "ID_CANCELAMENTO_BLOQUETO", idCancelamentoBloqueto);

		TarefaAssincronaExecucao execucao = TarefaAssincronaExecucao.start(tarefa);
		tarefa.addExecucao(execucao);

		tarefaAssincronaRepository.save(tarefa);
		return execucao;
	}

    /**
     * The key is stored as TEXTO, unlike most single-key parameters in this class, which are typed
     * NUMBER.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public synchronized TarefaAssincronaExecucao createTarefaAssincronaInutilizacaoDevolucaoCredito(String chaveInutilizacaoDevolucaoCredito) {
        TarefaAssincrona tarefa = new TarefaAssincrona();
        tarefa.setTipo(TipoTarefaAssincrona.INUTILIZACAO_DEVOLUCAO_CREDITO);

        addParameter(tarefa, TipoParametro.TEXTO, "CHAVE_INUTILIZACAO_DEVOLUCAO_CREDITO", chaveInutilizacaoDevolucaoCredito);

        TarefaAssincronaExecucao execucao = TarefaAssincronaExecucao.start(tarefa);
        tarefa.addExecucao(execucao);

        tarefaAssincronaRepository.save(tarefa);
        return execucao;
    }

    /**
     * The id passed as idAgendamento is stored as NUMBER under
     * CHAVE_ATUALIZACAO_ALVARA_VENCIDO_MOBILIARIO.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public synchronized TarefaAssincronaExecucao createTarefaAssincronaAtualizacaoMobiliarioAlvaraVencido(Long idAgendamento) {
        TarefaAssincrona tarefa = new TarefaAssincrona();
        tarefa.setTipo(TipoTarefaAssincrona.ATUALIZACAO_MOBILIARIO_ALVARA_VENCIDO);

        addParameter(tarefa, TipoParametro.NUMBER, "CHAVE_ATUALIZACAO_ALVARA_VENCIDO_MOBILIARIO", idAgendamento);

        TarefaAssincronaExecucao execucao = TarefaAssincronaExecucao.start(tarefa);
        tarefa.addExecucao(execucao);

        tarefaAssincronaRepository.save(tarefa);
        return execucao;
    }

    /**
     * The Long id is stored as decimal text under ID_ROL.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public synchronized TarefaAssincronaExecucao createTarefaAssincronaGerarRol(Long idRol) {
        TarefaAssincrona tarefa = new TarefaAssincrona();
        tarefa.setTipo(TipoTarefaAssincrona.GERACAO_ROL);

        addParameter(tarefa, TipoParametro.NUMBER, "ID_ROL", idRol);

        TarefaAssincronaExecucao execucao = TarefaAssincronaExecucao.start(tarefa);
        tarefa.addExecucao(execucao);

        tarefaAssincronaRepository.save(tarefa);
        return execucao;
    }

    /**
     * The given key is stored as TEXTO under CHAVE_GERACAO_DEBITO_ROCADA.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public synchronized TarefaAssincronaExecucao createTarefaAssincronaGeracaoDebitoRocada(String chaveGeracaoDebitoRocada) {
        TarefaAssincrona tarefa = new TarefaAssincrona();
        tarefa.setTipo(TipoTarefaAssincrona.GERACAO_DEBITO_ROCADA);

        addParameter(tarefa, TipoParametro.TEXTO, "CHAVE_GERACAO_DEBITO_ROCADA", chaveGeracaoDebitoRocada);

        TarefaAssincronaExecucao execucao = TarefaAssincronaExecucao.start(tarefa);
        tarefa.addExecucao(execucao);

        tarefaAssincronaRepository.save(tarefa);
        return execucao;
    }

    /**
     * The parameter key names the CDA batch, but its value is the id received as idSimulacao.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public synchronized TarefaAssincronaExecucao createTarefaAssincronaGerarCdas(Long idSimulacao) {
        TarefaAssincrona tarefa = new TarefaAssincrona();
        tarefa.setTipo(TipoTarefaAssincrona.GERACAO_LOTE_CDA);

        addParameter(tarefa, TipoParametro.NUMBER, "ID_GERACAO_LOTE_CDA", idSimulacao);

        TarefaAssincronaExecucao execucao = TarefaAssincronaExecucao.start(tarefa);
        tarefa.addExecucao(execucao);

        tarefaAssincronaRepository.save(tarefa);
        return execucao;
    }

    /**
     * The key is stored as TEXTO under CHAVE_ID_COMUNICADO.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public synchronized TarefaAssincronaExecucao createTarefaAssincronaExportacaoComunicadoECarta(String chaveComunicado) {
        TarefaAssincrona tarefa = new TarefaAssincrona();
        tarefa.setTipo(TipoTarefaAssincrona.EXPORTACAO_COMUNICADO_ECARTA);

        addParameter(tarefa, TipoParametro.TEXTO, "CHAVE_ID_COMUNICADO", chaveComunicado);

        TarefaAssincronaExecucao execucao = TarefaAssincronaExecucao.start(tarefa);
        tarefa.addExecucao(execucao);

        tarefaAssincronaRepository.save(tarefa);
        return execucao;
    }

    /**
     * The date goes through String.valueOf, which is LocalDate.toString in ISO yyyy-MM-dd form,
     * not DateUtils.DATE_TIME_FORMATTER as in the accounting and carne tasks; readers of
     * DATA_IMPORTACAO must parse that form.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public synchronized TarefaAssincronaExecucao createTarefaImportacaoDebitosWebIss(LocalDate dataImportacao) {
        TarefaAssincrona tarefa = new TarefaAssincrona();
        tarefa.setTipo(TipoTarefaAssincrona.IMPORTACAO_DEBITOS_WEBISS);

        addParameter(tarefa, TipoParametro.DATA, "DATA_IMPORTACAO", dataImportacao);

        TarefaAssincronaExecucao execucao = TarefaAssincronaExecucao.start(tarefa);
        tarefa.addExecucao(execucao);

        tarefaAssincronaRepository.save(tarefa);
        return execucao;
    }

    /**
     * The same ISO text conversion applies to DATA_BLOQUEIO.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public synchronized TarefaAssincronaExecucao createTarefaImportacaoDebitosBloqueadosWebIss(LocalDate dataBloqueio) {
        TarefaAssincrona tarefa = new TarefaAssincrona();
        tarefa.setTipo(TipoTarefaAssincrona.IMPORTACAO_DEBITOS_BLOQUEADOS_WEBISS);

        addParameter(tarefa, TipoParametro.DATA, "DATA_BLOQUEIO", dataBloqueio);

        TarefaAssincronaExecucao execucao = TarefaAssincronaExecucao.start(tarefa);
        tarefa.addExecucao(execucao);

        tarefaAssincronaRepository.save(tarefa);
        return execucao;
    }

    /**
     * Built the manual way again: the id goes through toString, so null throws, and the execution
     * is created directly and marked PROCESSANDO.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public synchronized TarefaAssincronaExecucao createTarefaAssincronaGeracaoDebitoLotePeticao(Long idLotePeticao) {
        TarefaAssincrona tarefa = new TarefaAssincrona();
        tarefa.setTipo(TipoTarefaAssincrona.GERACAO_DEBITOS_HONORARIOS_LOTE_PETICAO);

        TarefaAssincronaParametro parametro = new TarefaAssincronaParametro();
        parametro.setTarefaAssincrona(tarefa);
        parametro.setTipo(TipoParametro.NUMBER);
        parametro.setChave("ID_LOTE_PETICAO");
        parametro.setValor(idLotePeticao.toString());
        tarefa.addParametro(parametro);

        TarefaAssincronaExecucao execucao = new TarefaAssincronaExecucao();
        execucao.setSituacao(SituacaoTarefaAssincrona.PROCESSANDO);
        tarefa.addExecucao(execucao);

        tarefaAssincronaRepository.save(tarefa);
        return execucao;
    }

    /**
     * Same manual layout for a single petition, keyed ID_PETICAO.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public synchronized TarefaAssincronaExecucao createTarefaAssincronaGeracaoDebitoPeticao(Long idPeticao) {
        TarefaAssincrona tarefa = new TarefaAssincrona();
        tarefa.setTipo(TipoTarefaAssincrona.GERACAO_DEBITOS_HONORARIOS_PETICAO);

        TarefaAssincronaParametro parametro = new TarefaAssincronaParametro();
        parametro.setTarefaAssincrona(tarefa);
        parametro.setTipo(TipoParametro.NUMBER);
        parametro.setChave("ID_PETICAO");
        parametro.setValor(idPeticao.toString());
        tarefa.addParametro(parametro);

        TarefaAssincronaExecucao execucao = new TarefaAssincronaExecucao();
        execucao.setSituacao(SituacaoTarefaAssincrona.PROCESSANDO);
        tarefa.addExecucao(execucao);

        tarefaAssincronaRepository.save(tarefa);
        return execucao;
    }

    /**
     * Same manual layout, keyed ID_CERTIDAO.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public synchronized TarefaAssincronaExecucao createTarefaAssincronaGeracaoDebitoCertidao(Long idCertidao) {
        TarefaAssincrona tarefa = new TarefaAssincrona();
        tarefa.setTipo(TipoTarefaAssincrona.GERACAO_DEBITOS_HONORARIOS_CERTIDAO);

        TarefaAssincronaParametro parametro = new TarefaAssincronaParametro();
        parametro.setTarefaAssincrona(tarefa);
        parametro.setTipo(TipoParametro.NUMBER);
        parametro.setChave("ID_CERTIDAO");
        parametro.setValor(idCertidao.toString());
        tarefa.addParametro(parametro);

        TarefaAssincronaExecucao execucao = new TarefaAssincronaExecucao();
        execucao.setSituacao(SituacaoTarefaAssincrona.PROCESSANDO);
        tarefa.addExecucao(execucao);

        tarefaAssincronaRepository.save(tarefa);
        return execucao;
    }

    /**
     * The event file id is stored as NUMBER under ID_ARQUIVO_EVENTO.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public synchronized TarefaAssincronaExecucao createTarefaAtualizacaoRegimeFiscalSuperSimples(Long idArquivoEvento) {
        TarefaAssincrona tarefa = new TarefaAssincrona();
        tarefa.setTipo(TipoTarefaAssincrona.ATUALIZACAO_REGIME_FISCAL_SUPER_SIMPLES_EVENTO);

        addParameter(tarefa, TipoParametro.NUMBER, "ID_ARQUIVO_EVENTO", idArquivoEvento);

        TarefaAssincronaExecucao execucao = TarefaAssincronaExecucao.start(tarefa);
        tarefa.addExecucao(execucao);

        tarefaAssincronaRepository.save(tarefa);
        return execucao;
    }

    /**
     * Puts an existing execution back to PROCESSANDO when its current situation's podeReiniciar
     * allows it, clears dataFim and saves it through the execution service. Returns null when a
     * restart is not allowed, so callers must check the result. A null situation would fail at
     * podeReiniciar.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public synchronized TarefaAssincronaExecucao reiniciarTarefaAssincronaExecucao(Long id) {
        TarefaAssincronaExecucao execucao = tarefaAssincronaExecucaoService.findOne(id);

        if (execucao.getSituacao().podeReiniciar()) {
            execucao.setSituacao(SituacaoTarefaAssincrona.PROCESSANDO);
            execucao.setDataFim(null);
            return tarefaAssincronaExecucaoService.save(execucao, null);
        }

        return null;
    }

    /**
     * Shared builder that links the parameter to the task, sets its type and key, and stores
     * String.valueOf of the value. Numbers become their decimal text, lists their bracketed
     * toString and null the literal "null". Duplicate keys are not checked.
     */
    private void addParameter(TarefaAssincrona tarefa, TipoParametro tipo, String chave, Object valor) {
        TarefaAssincronaParametro parametro = new TarefaAssincronaParametro();
        parametro.setTarefaAssincrona(tarefa);
        parametro.setTipo(tipo);
        parametro.setChave(chave);
        parametro.setValor(String.valueOf(valor));
        tarefa.addParametro(parametro);
    }

    /**
     * Appends the file URL as a TEXTO parameter and saves the task. This method has no
     * transactional annotation, so it does not open its own transaction. Calling it twice stores
     * two parameters with the same key.
     */
    public TarefaAssincrona updateTarefaComParametroUrlArquivo(TarefaAssincrona tarefa, String url) {
        addParameter(tarefa, TipoParametro.TEXTO, "CHAVE_URL_ARQUIVO_UNIFICADO_ZIP", url);
        return updateTarefaAssincrona(tarefa);
    }

    /**
     * The carne list is stored as its toString, with each element rendered by CarneIdDTO's own
     * toString inside the brackets, so the text depends on that rendering.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public synchronized TarefaAssincronaExecucao createTarefaAssincronaImpressaoCarneLoteConsulta(List<CarneIdDTO> carnes) {
        TarefaAssincrona tarefa = new TarefaAssincrona();
        tarefa.setTipo(TipoTarefaAssincrona.IMPRESSAO_CARNE_LOTE_CONSULTA);

        addParameter(tarefa, TipoParametro.TEXTO, "CHAVE_NUMEROS_CARNE_IMPRESSAO_LOTE_CONSULTA", carnes);

        TarefaAssincronaExecucao execucao = TarefaAssincronaExecucao.start(tarefa);
        tarefa.addExecucao(execucao);

        tarefaAssincronaRepository.save(tarefa);
        return execucao;
    }

    /**
     * Same append-and-save as the URL variant, under CHAVE_ID_ARQUIVO_IMPRESSAO_CARNE_LOTE.
     */
    public TarefaAssincrona updateTarefaComParametroArquivoCarne(TarefaAssincrona tarefa, String pathArquivo) {
        addParameter(tarefa, TipoParametro.TEXTO, "CHAVE_ID_ARQUIVO_IMPRESSAO_CARNE_LOTE", pathArquivo);
        return updateTarefaAssincrona(tarefa);
    }

    /**
     * Returns the repository's result, which callers should keep because save may return a
     * different instance than the one passed in.
     */
    public TarefaAssincrona updateTarefaAssincrona(TarefaAssincrona tarefaAssincrona){
        return tarefaAssincronaRepository.save(tarefaAssincrona);
    }

}
