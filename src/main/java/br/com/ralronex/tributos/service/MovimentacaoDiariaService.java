/*
 * Tracks one daily movement record per entity and date, and moves it between situations. A date is
 * opened as ABERTO and closed into TRIBUTACAO. For accounting integration it is marked
 * GERANDO_MOVIMENTACAO, set to CONTABILIDADE by integrarData, or returned to TRIBUTACAO by
 * reverterIntegracaoData. Most methods take the entity from contextService and the user from
 * SecurityUtils. Closing is refused while payment lots for the dates are open or batch jobs for
 * them are running. verificaSituacaoParaIntegracaoContabil uses an instance lock so that
 * concurrent integration requests check and mark dates one at a time.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.MovimentacaoDiariaId;
import br.com.ralronex.tributos.domain.movimentacaodiaria.MovimentacaoDiaria;
import br.com.ralronex.tributos.domain.movimentacaodiaria.SituacaoMovimentacaoDiaria;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.SituacaoPagamentoLote;
import br.com.ralronex.tributos.dto.MovimentacaoDiariaDTO;
import br.com.ralronex.tributos.repository.BatchRepository;
import br.com.ralronex.tributos.repository.MovimentacaoDiariaRepository;
import br.com.ralronex.tributos.repository.PagamentoLoteRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.core.JobParameters;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Service
public class MovimentacaoDiariaService extends CrudService<MovimentacaoDiaria, MovimentacaoDiariaId> {

    /**
     * ISO pattern; only used to parse the string argument of findSituacaoByDataMovimento.
     */
    private static final DateTimeFormatter formatterDate = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /**
     * Display pattern used only when building validation messages.
     */
    private static final DateTimeFormatter formatterUserDate = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private final MovimentacaoDiariaRepository movimentacaoDiariaRepository;
    private final ContextService contextService;
    private final PagamentoLoteRepository pagamentoLoteRepository;
    private final BatchRepository batchRepository;
    /**
     * Locked in verificaSituacaoParaIntegracaoContabil and unlocked from a transaction callback,
     * so it stays held past the method's return until its transaction finishes.
     */
    private final ReentrantLock lockIntegracao = new ReentrantLock();

    public MovimentacaoDiariaService(MovimentacaoDiariaRepository movimentacaoDiariaRepository, ContextService contextService, PagamentoLoteRepository pagamentoLoteRepository, BatchRepository batchRepository) {
        this.movimentacaoDiariaRepository = movimentacaoDiariaRepository;
        this.contextService = contextService;
        this.pagamentoLoteRepository = pagamentoLoteRepository;
        this.batchRepository = batchRepository;
    }

    /**
     * Dates are checked one by one inside the loop, so dates before a failing one have already
     * been passed to save when the exception is thrown.
     */
    public void abrirDatas(List<LocalDate> datasAbertura) {
        Long entidade = contextService.getEntidadePrincipal();
        String usuario = SecurityUtils.getUserAise();

        datasAbertura.forEach(data -> {
            MovimentacaoDiariaId movimentacaoDiariaId = new MovimentacaoDiariaId();
            movimentacaoDiariaId.setEntidade(entidade);
            movimentacaoDiariaId.setData(data);

            // A missing record becomes an unsaved entity holding only its id, so its situation is
            // null and the check below lets it be opened.
            MovimentacaoDiaria movimentacaoDiaria = movimentacaoDiariaRepository.findById(movimentacaoDiariaId)
                    .orElseGet(() -> {
                       MovimentacaoDiaria movimentacao = new MovimentacaoDiaria();
                       movimentacao.setId(movimentacaoDiariaId);
                       return movimentacao;
                    });
            // Opening is allowed from TRIBUTACAO or a null situation. ABERTO, GERANDO_MOVIMENTACAO
            // or CONTABILIDADE throw, so an already open date cannot be opened again.
            if(!SituacaoMovimentacaoDiaria.TRIBUTACAO.equals(movimentacaoDiaria.getSituacao()) &&
                    !Objects.isNull(movimentacaoDiaria.getSituacao())) {
                throw new EloValidationException(String.format("Só é permitido a abertura de data com situação %s. " +
                                "Verifique a data %s.",
                        SituacaoMovimentacaoDiaria.TRIBUTACAO.getDescricao(),
                        data.format(formatterUserDate)));
            }

            movimentacaoDiaria.setSituacao(SituacaoMovimentacaoDiaria.ABERTO);
            // Opening stamps today's date, whereas createMovimentacaoDiaria stamps the movement
            // date itself.
            movimentacaoDiaria.setDataAbertura(LocalDate.now());
            movimentacaoDiaria.setUsuarioAbertura(usuario);

            movimentacaoDiariaRepository.save(movimentacaoDiaria);
        });

    }

    public void fecharDatas(List<LocalDate> datasFechamento) {
        Long entidade = contextService.getEntidadePrincipal();
        Long exercicio = contextService.getExercicioAtual();
        String usuario = SecurityUtils.getUserAise();

        // Both the open-lot check and the running-job check cover the whole list before any date
        // is changed, so either failure leaves every date untouched.
        validaLoteAbertoNoDia(entidade, exercicio, datasFechamento);

        // Any non-empty parameter set means at least one job in progress refers to one of these
        // dates, and that blocks closing.
        JobParameters jobParameters = batchRepository.getJobParametersDeTodosOsJobsEmProgressoByData(datasFechamento);

        if(!jobParameters.isEmpty()) {
            throw new EloValidationException("Não foi possível fechar o(s) dia(s) informado(s)! Existe uma ou mais " +
                    "tarefas sendo executadas para esta data contábil.");
        }

        datasFechamento.forEach(data -> {
            MovimentacaoDiariaId movimentacaoDiariaId = new MovimentacaoDiariaId();
            movimentacaoDiariaId.setEntidade(entidade);
            movimentacaoDiariaId.setData(data);

            MovimentacaoDiaria movimentacaoDiaria = movimentacaoDiariaRepository.findById(movimentacaoDiariaId)
                    .orElseGet(() -> {
                        MovimentacaoDiaria movimentacao = new MovimentacaoDiaria();
                        movimentacao.setId(movimentacaoDiariaId);
                        return movimentacao;
                    });
            // Mirror of the opening rule: closing is allowed only from ABERTO or a null situation.
            if(!SituacaoMovimentacaoDiaria.ABERTO.equals(movimentacaoDiaria.getSituacao()) &&
                    !Objects.isNull(movimentacaoDiaria.getSituacao())) {
                throw new EloValidationException(String.format("Só é permitido o fechamento de data com situação %s. " +
                                "Verifique a data %s.",
                        SituacaoMovimentacaoDiaria.ABERTO.getDescricao(),
                        data.format(formatterUserDate)));
            }

            movimentacaoDiaria.setSituacao(SituacaoMovimentacaoDiaria.TRIBUTACAO);
            movimentacaoDiaria.setDataFechamento(LocalDate.now());
            movimentacaoDiaria.setUsuarioFechamento(usuario);

            movimentacaoDiariaRepository.save(movimentacaoDiaria);
        });
    }

    /**
     * Lots in situation ABERTO are listed as "lote/exercicio (date)" joined with ", ". An empty
     * result gives a blank string and no exception.
     */
    private void validaLoteAbertoNoDia(Long entidade, Long exercicio, List<LocalDate> datasFechamento) {
        List<PagamentoLote> pagamentos = pagamentoLoteRepository.findByDataMovimentacao(entidade, exercicio, datasFechamento);
        String lotesAbertos = pagamentos.stream()
                .filter(pagamentoLote -> SituacaoPagamentoLote.ABERTO.equals(pagamentoLote.getSituacao()))
                .map(pagamentoLote -> String.format("%d/%d (%s)",
                        pagamentoLote.getId().getLote(),
                        pagamentoLote.getId().getExercicio(),
                        pagamentoLote.getDataMovimento().format(formatterUserDate)))
                .collect(Collectors.joining(", "));
        if(StringUtils.isNotBlank(lotesAbertos)) {
            throw new EloValidationException(String.format("Não foi possível fechar os dias pois existem lotes em " +
                    "aberto: %s.", lotesAbertos));
        }
    }

    /**
     * Covers the whole calendar month. For mes 2, ano 2023 the range is day 1 to day 28. A month
     * outside 1–12 makes LocalDate.of throw before any query runs.
     */
    public List<MovimentacaoDiariaDTO> findSituacaoByMesAno(Long entidade, Long mes, Long ano) {
        LocalDate dataInicio = LocalDate.of(ano.intValue(), mes.intValue(), 1);
        LocalDate dataFim = dataInicio.with(TemporalAdjusters.lastDayOfMonth());
        List<MovimentacaoDiaria> movimentacaoDiaria = movimentacaoDiariaRepository.findSituacaoByMesAno(entidade, dataInicio, dataFim);
        return movimentacaoDiaria.stream().map(MovimentacaoDiariaDTO::from).collect(Collectors.toList());
    }

    /**
     * The string must match yyyy-MM-dd, otherwise LocalDate.parse throws DateTimeParseException.
     */
    public MovimentacaoDiariaDTO findSituacaoByDataMovimento(String dataMovimento) {
        Long entidade = contextService.getEntidadePrincipal();
        MovimentacaoDiaria movimentacaoDiaria = movimentacaoDiariaRepository.findSituacaoByDataMovimento(entidade, LocalDate.parse(dataMovimento, formatterDate));
        return MovimentacaoDiariaDTO.from(movimentacaoDiaria);
    }

    /**
     * Same as the two-argument overload, but uses the logged-in user as the opening user.
     */
    public MovimentacaoDiaria findOrCreateMovimentacaoDiaria(MovimentacaoDiariaId id) {
        String usuario = SecurityUtils.getUserAise();
        return findOrCreateMovimentacaoDiaria(id, usuario);
    }

    /**
     * Looks up by entity and date through findSituacaoByDataMovimento, and creates and saves a new
     * record only when that returns null.
     */
    public MovimentacaoDiaria findOrCreateMovimentacaoDiaria(MovimentacaoDiariaId id, String usuario) {
        MovimentacaoDiaria movimentacaoDiaria = movimentacaoDiariaRepository.findSituacaoByDataMovimento(id.getEntidade(), id.getData());
        if(Objects.isNull(movimentacaoDiaria)) {
            movimentacaoDiaria = createMovimentacaoDiaria(id, usuario);
        }
        return movimentacaoDiaria;
    }

    /**
     * New records start as ABERTO, with dataAbertura set to the movement date rather than today,
     * and are saved at once.
     */
    private MovimentacaoDiaria createMovimentacaoDiaria(MovimentacaoDiariaId id, String usuario) {
        MovimentacaoDiaria movimentacaoDiaria = new MovimentacaoDiaria();
        movimentacaoDiaria.setId(id);
        movimentacaoDiaria.setSituacao(SituacaoMovimentacaoDiaria.ABERTO);
        movimentacaoDiaria.setDataAbertura(id.getData());
        movimentacaoDiaria.setUsuarioAbertura(usuario);
        return movimentacaoDiariaRepository.save(movimentacaoDiaria);
    }

    /**
     * Each date is queried separately, and a date with no record counts as not closed. All failing
     * dates are gathered into one message.
     */
    @Transactional(readOnly = true)
    public void validaSituacaoFechadaParaIntegracaoContabil(List<LocalDate> datasMovimento) {
        Long entidadePrincipal = contextService.getEntidadePrincipal();

        String datasNaoFechadas = datasMovimento.stream()
                .filter(dataMovimento -> naoFechadaParaTributacao(movimentacaoDiariaRepository.findSituacaoByDataMovimento(entidadePrincipal, dataMovimento)))
                .map(dataMovimento -> dataMovimento.format(formatterUserDate))
                .collect(Collectors.joining(", "));

        validaDatasFechadasParaTributacao(datasNaoFechadas);
    }

    /**
     * True for a missing record or for any situation other than TRIBUTACAO, so
     * GERANDO_MOVIMENTACAO and CONTABILIDADE also fail the check.
     */
    private boolean naoFechadaParaTributacao(MovimentacaoDiaria movimentacaoDiaria) {
        return movimentacaoDiaria == null || !SituacaoMovimentacaoDiaria.TRIBUTACAO.equals(movimentacaoDiaria.getSituacao());
    }

    private void validaDatasFechadasParaTributacao(String datasNaoFechadas) {
        if(StringUtils.isNotBlank(datasNaoFechadas)) {
            throw new EloValidationException(String.format("Só é permitida a integração com a contabilidade se data estiver com situação %s. " +
                            "Verifique a(s) data(s) %s.",
                    SituacaoMovimentacaoDiaria.TRIBUTACAO.getDescricao(),
                    datasNaoFechadas));
        }
    }

    /**
     * Runs in its own transaction. synchronized alone would release at return, before the commit,
     * so the lock bridges that gap. A second caller therefore reads the committed
     * GERANDO_MOVIMENTACAO and fails validation instead of marking the same dates again.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public synchronized List<MovimentacaoDiaria> verificaSituacaoParaIntegracaoContabil(List<LocalDate> datasMovimento, String usuario) {
        // Valida as datas e as marca como GERANDO_MOVIMENTACAO em uma transação própria
        if (TransactionSynchronizationManager.isSynchronizationActive()) {
            // Held until the transaction completes, so the next caller sees the committed situation.
            lockIntegracao.lock();
            // afterCompletion runs on commit and on rollback alike, so the lock is also released
            // when validation throws. When no synchronization is active, the lock is never taken.
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
                @Override
                public void afterCompletion(int status) {
                    lockIntegracao.unlock();
                }
            });
        }
        Long entidadePrincipal = contextService.getEntidadePrincipal();

        List<MovimentacaoDiaria> movimentacoesDiarias = datasMovimento.stream()
                .map(dataMovimento -> {
                            MovimentacaoDiariaId id = new MovimentacaoDiariaId();
                            id.setEntidade(entidadePrincipal);
                            id.setData(dataMovimento);

                            // Dates without a record are created here as ABERTO, so they fail the
                            // check below.
                            return findOrCreateMovimentacaoDiaria(id, usuario);
                        }
                ).collect(Collectors.toList());

        String datasAbertas = movimentacoesDiarias.stream()
                .filter(this::naoFechadaParaTributacao)
                .map(movimentacaoDiaria -> movimentacaoDiaria.getId().getData().format(formatterUserDate))
                .collect(Collectors.joining(", "));

        validaDatasFechadasParaTributacao(datasAbertas);

        // Reached only when every date is in TRIBUTACAO, and every date in the list is then
        // marked.
        return updateSituacaoMovimentacoesDiarias(movimentacoesDiarias, SituacaoMovimentacaoDiaria.GERANDO_MOVIMENTACAO);
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public List<MovimentacaoDiaria> updateSituacaoMovimentacoesDiarias(List<MovimentacaoDiaria> movimentacoesDiarias, SituacaoMovimentacaoDiaria situacao) {
        return movimentacoesDiarias.stream()
                .map(
                        movimentacaoDiaria -> {
                            movimentacaoDiaria.setSituacao(situacao);
                            return movimentacaoDiariaRepository.save(movimentacaoDiaria);
                        }
                ).collect(Collectors.toList());
    }

    /**
     * Sets CONTABILIDADE without checking the current situation.
     */
    public void integrarData(List<MovimentacaoDiaria> movimentacoesDiarias) {
        movimentacoesDiarias.forEach(movimentacaoDiaria -> {
            movimentacaoDiaria.setSituacao(SituacaoMovimentacaoDiaria.CONTABILIDADE);
            movimentacaoDiariaRepository.save(movimentacaoDiaria);
        });
    }

    /**
     * Throws when no record exists for the entity and date. Otherwise it sets TRIBUTACAO whatever
     * the current situation is.
     */
    public void reverterIntegracaoData(LocalDate dataToUpdate) {
        MovimentacaoDiaria movimentacaoDiaria = movimentacaoDiariaRepository.findById(MovimentacaoDiariaId.builder()
                        .entidade(contextService.getEntidadePrincipal()).data(dataToUpdate).build())
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar a data de movimentação: %s.", DateUtils.localDateToStringFormatoBrasileiro(dataToUpdate))));
        movimentacaoDiaria.setSituacao(SituacaoMovimentacaoDiaria.TRIBUTACAO);
        movimentacaoDiariaRepository.save(movimentacaoDiaria);
    }

    /**
     * Uses the same month range as findSituacaoByMesAno, but with the context entity rather than
     * an argument, and returns the repository's answer for that range.
     */
    public boolean existeDiaComSituacaoDiferente(Long mes, Long ano, SituacaoMovimentacaoDiaria situacaoMovimentacaoDiaria) {
        Long entidade = contextService.getEntidadePrincipal();
        LocalDate dataInicio = LocalDate.of(ano.intValue(), mes.intValue(), 1);
        LocalDate dataFim = dataInicio.with(TemporalAdjusters.lastDayOfMonth());
        return movimentacaoDiariaRepository.existsByPeriodoAndSituacaoDiferente(entidade, dataInicio, dataFim
                , situacaoMovimentacaoDiaria);
    }
}
