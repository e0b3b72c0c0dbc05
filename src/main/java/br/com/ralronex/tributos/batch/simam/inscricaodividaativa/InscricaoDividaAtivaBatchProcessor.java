/*
 * Step-scoped item processor that turns each queried debt row into a SIM-AM record. Debts to
 * refund become a RestituicaoDebitoDividaAtiva and all others a DebitoInscricaoDividaAtiva, each
 * tied to an InscricaoCreditoDividaAtiva that is found or created by grouping key. beforeStep
 * reads job parameters and picks the mode from the step name; in the regular mode it also preloads
 * correction forms, monetary changes and existing inscriptions for the date range. process reuses
 * these caches, corrects the value (implantation mode keeps it as inscribed) and numbers new
 * inscriptions from a counter. onAfterStep updates installment origin references in the regular
 * mode only.
 */
package br.com.ralronex.tributos.batch.simam.inscricaodividaativa;

import br.com.ralronex.tributos.batch.simam.ReferenciaOrigemParcelamentoService;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.FormaCorrecao;
import br.com.ralronex.tributos.domain.MudancaMonetaria;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCredito;
import br.com.ralronex.tributos.domain.simam.DebitoInscricaoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.DebitoInscricaoDividaAtivaId;
import br.com.ralronex.tributos.domain.simam.InscricaoCreditoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.RestituicaoDebitoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.RestituicaoDebitoDividaAtivaId;
import br.com.ralronex.tributos.domain.simam.TipoLancamentoCredito;
import br.com.ralronex.tributos.dto.ClassificacaoTipoTributo;
import br.com.ralronex.tributos.dto.TipoNaturezaCredito;
import br.com.ralronex.tributos.dto.TipoOperacaoCredito;
import br.com.ralronex.tributos.dto.simam.InscricaoCreditoDividaAtivaConsultaDTO;
import br.com.ralronex.tributos.repository.simam.InscricaoCreditoDividaAtivaRepository;
import br.com.ralronex.tributos.service.FormaCorrecaoService;
import br.com.ralronex.tributos.service.MudancaMonetariaService;
import br.com.ralronex.tributos.service.acrescimo.calculo.correcao.CalculoCorrecaoUtils;
import br.com.ralronex.tributos.util.DateUtils;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterStep;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.annotation.OnProcessError;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;

@StepScope
@Component
@RequiredArgsConstructor
public class InscricaoDividaAtivaBatchProcessor implements ItemProcessor<InscricaoCreditoDividaAtivaConsultaDTO, TipoLancamentoCredito> {

    private static final Logger LOGGER = LoggerFactory.getLogger(InscricaoDividaAtivaBatchProcessor.class);

    /**
     * Correction forms keyed by id. They are filled in beforeStep only in the regular mode, so in
     * implantation mode the map stays empty.
     */
    private Map<Long, FormaCorrecao> formasDeCorrecao = new ConcurrentHashMap<>();
    /**
     * Default correction form per idDivida, filled lazily by resolveFormaCorrecao so each debt
     * asks the service once per step.
     */
    private Map<Long, FormaCorrecao> outrasFormasDeCorrecao = new ConcurrentHashMap<>();

    /**
     * Monetary changes passed to every correction. They are loaded only in the regular mode.
     */
    private List<MudancaMonetaria> mudancasMonetarias = new ArrayList<>();

    private final EntityManager entityManager;
    private final InscricaoCreditoDividaAtivaRepository inscricaoCreditoDividaAtivaRepository;

    private LocalDate dataReferencia = null;

    private Boolean isImplantacaoSaldo = Boolean.FALSE;

    private final FormaCorrecaoService formaCorrecaoService;
    private final MudancaMonetariaService mudancaMonetariaService;
    private final ReferenciaOrigemParcelamentoService referenciaOrigemParcelamentoService;

    /**
     * Maps an item grouping key to an inscription id. It is preloaded with existing inscriptions
     * in the regular mode and grown by getOrCreateInscricaoDividaAtiva, so items sharing a key,
     * whether from this run or an earlier one, attach to one inscription.
     */
    private Map<String, Long> cargaExistente = new HashMap<>();

    /**
     * Next inscription number to hand out, seeded in beforeStep from the repository for
     * nrAnoDivida. If the repository returns 15, the first new inscription gets 15 and the next
     * gets 16.
     */
    private AtomicLong ultimoNrDivida = new AtomicLong(0);

    private Long nrAnoDivida;

    private LocalDate dataInicial;

    private LocalDate dataFinal;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {

        LOGGER.info("SIM-AM - Inscrição Dívida Ativa - Iniciando geração de dados");

        dataReferencia = DateUtils.dateToLocalDate(Objects.requireNonNull(stepExecution.getJobExecution()
                .getJobParameters().getDate("dataReferencia")));
        // The mode is chosen by step name: only the step named
        // inscricaoDividaAtivaImplantacaoSaldoStep runs as implantation.
        isImplantacaoSaldo = "inscricaoDividaAtivaImplantacaoSaldoStep".equals(stepExecution.getStepName());
        outrasFormasDeCorrecao = new ConcurrentHashMap<>();
        formasDeCorrecao = new ConcurrentHashMap<>();

        if (isImplantacaoSaldo) {
            // In implantation mode the debt year comes from the exercicio parameter. The method
            // then returns before loading dates, existing inscriptions or correction data.
            this.nrAnoDivida = stepExecution.getJobExecution().getJobParameters().getLong("exercicio");
            ultimoNrDivida.set(inscricaoCreditoDividaAtivaRepository.findNextNrDividaByExercicio(nrAnoDivida));

            Long exercicio = stepExecution.getJobExecution().getJobParameters().getLong("exercicio");
            Long idControle = stepExecution.getJobExecution().getJobParameters().getLong("idControle");

            LOGGER.info("SIM-AM - Inscrição Dívida Ativa - Implantação Saldo - Iniciando geração de dados - idControle: {}, exercicio: {} ", idControle, exercicio);

            return;
        }

        this.dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(
                stepExecution.getJobExecution().getJobParameters().getDate("dataInicial")));
        this.dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(
                stepExecution.getJobExecution().getJobParameters().getDate("dataFinal")));

        // The debt year is the year of dataInicial. The month of dataInicial also sets mesGerado
        // for debits in process.
        this.nrAnoDivida = (long) dataInicial.getYear();
        ultimoNrDivida.set(inscricaoCreditoDividaAtivaRepository.findNextNrDividaByExercicio(nrAnoDivida));

        LOGGER.info("Carregando a carga existente");
        // Existing inscriptions in the range are keyed the same way as items, so a rerun over the
        // same period reuses them instead of taking new numbers.
        inscricaoCreditoDividaAtivaRepository.getCargaExistente(dataInicial, dataFinal)
                .forEach(itemCargaExistente -> cargaExistente.put(itemCargaExistente.buildChaveAgrupamento(), itemCargaExistente.getIdInscricao()));
        LOGGER.info("Finalizou a carga dos itens existentes.");

        LOGGER.info("SIM-AM - Inscrição Dívida Ativa - Iniciando geração de dados - data inicial: {}, data final: {} ",
                dataInicial, dataFinal);

        LOGGER.info("SIM-AM - Inscrição Dívida Ativa - carregando lista das formas de correções existentes");

        // Carregando todas as formas de correção existentes para ir usando e não precisar entrar no banco
        formaCorrecaoService.findAll(Pageable.unpaged()).getContent()
                .stream().map(FormaCorrecao::getId)
                .forEach(idFormaCorrecao -> {
                    // Each form listed by findAll is fetched again by id through findOne before it
                    // is cached.
                    formasDeCorrecao.put(idFormaCorrecao, formaCorrecaoService.findOne(idFormaCorrecao));
                });

        mudancasMonetarias = mudancaMonetariaService.findByRsql(Optional.empty());
    }

    @Override
    public TipoLancamentoCredito process(InscricaoCreditoDividaAtivaConsultaDTO item) {
        // Resolved before the mode check. In implantation mode it is not used.
        FormaCorrecao formaCorrecao = resolveFormaCorrecao(item);

        if (isImplantacaoSaldo) {
            item.setValorCorrigido(item.getVlInscricao());
        } else {
            // Correction uses the inscription date, the due date and the dataReferencia parameter,
            // together with the item's form and all loaded monetary changes.
            BigDecimal valorCorrigido = CalculoCorrecaoUtils.converteMoedaOuAplicaMudanca(item.getVlInscricao(),
                    item.getDtInscricao(), item.getDataVencimento(), dataReferencia, formaCorrecao, mudancasMonetarias);
            item.setValorCorrigido(valorCorrigido);
        }

        // Runs after the value is set. It may save a new inscription, and it returns the
        // inscription id used by both record kinds below.
        Long inscricaoCreditoDividaAtiva = getOrCreateInscricaoDividaAtiva(cargaExistente, item);

        if (TipoOperacaoCredito.fromValue(item.getIdTipoOperacaoCredito())
                .equals(TipoOperacaoCredito.DIVIDAS_A_RESTITUIR)) {
            RestituicaoDebitoDividaAtivaId id = new RestituicaoDebitoDividaAtivaId();
            id.setInscricaoCreditoDividaAtiva(entityManager.getReference(InscricaoCreditoDividaAtiva.class, inscricaoCreditoDividaAtiva));
            id.setDebitoParcelaTributo(entityManager.getReference(DebitoParcelaTributo.class,
                    item.getIdDebitoParcelaTributoDestino()));
            id.setDevolucaoCredito(entityManager.getReference(DevolucaoCredito.class,
                    item.getIdDevolucaoCredito()));
            // Null sequence numbers become 0 in the composite id.
            id.setSequenciaItem(item.getSequenciaItem() != null ? item.getSequenciaItem().longValue() : 0L);
            id.setSequenciaDebito(item.getSequenciaDebito() != null ? item.getSequenciaDebito().longValue() : 0L);

            RestituicaoDebitoDividaAtiva restituicaoLancamentoCredito = new RestituicaoDebitoDividaAtiva();
            restituicaoLancamentoCredito.setId(id);
            // Here the generated year and month come from the inscription date, while debits use
            // nrAnoDivida and the step month.
            restituicaoLancamentoCredito.setAnoGerado((long) item.getDtInscricao().getYear());
            restituicaoLancamentoCredito.setMesGerado((long) item.getDtInscricao().getMonth().getValue());
            // Outside implantation mode the correction is computed again here and is not read from
            // item.getValorCorrigido. Implantation keeps the inscribed value uncorrected.
            restituicaoLancamentoCredito.setValor(isImplantacaoSaldo ? item.getVlInscricao()
                    : CalculoCorrecaoUtils.converteMoedaOuAplicaMudanca(item.getVlInscricao(),
                    item.getDtInscricao(), item.getDataVencimento(), dataReferencia, formaCorrecao, mudancasMonetarias));

            return restituicaoLancamentoCredito;
        } else {
            DebitoInscricaoDividaAtiva debitoInscricaoDividaAtiva = new DebitoInscricaoDividaAtiva();
            debitoInscricaoDividaAtiva.setId(new DebitoInscricaoDividaAtivaId());
            debitoInscricaoDividaAtiva.getId().setIdtceinsccreditoda(inscricaoCreditoDividaAtiva);
            debitoInscricaoDividaAtiva.getId().setIdDebitoParcelaTributo(item.getIdDebitoParcelaTributoDestino());
            debitoInscricaoDividaAtiva.setValor(item.getValorCorrigido());
            debitoInscricaoDividaAtiva.setAnoGerado(nrAnoDivida);
            // Implantation debits are always dated month 1. Otherwise a dataInicial in March gives
            // mesGerado 3.
            debitoInscricaoDividaAtiva.setMesGerado(isImplantacaoSaldo ? 1L : (long) dataInicial.getMonthValue());

            return debitoInscricaoDividaAtiva;
        }
    }

    private Long getOrCreateInscricaoDividaAtiva(Map<String, Long> cargaExistente,
                                                 InscricaoCreditoDividaAtivaConsultaDTO item) {
        // compute returns an existing id unchanged. For a new key the lambda saves an inscription
        // and stores its id, so a later item with the same key reuses it.
        return cargaExistente.compute(item.buildChaveAgrupamento(), (chave, inscricaoJaExistente) -> {

            if (Objects.nonNull(inscricaoJaExistente)) {
                return inscricaoJaExistente;
            }

            InscricaoCreditoDividaAtiva newValue = new InscricaoCreditoDividaAtiva();

            newValue.setTipoNaturezaCredito(TipoNaturezaCredito.fromValue(item.getIdTipoNaturezaCredito()));

            if (Objects.nonNull(item.getIdTipoCredito())) {
                newValue.setTipoCredito(ClassificacaoTipoTributo.fromValue(item.getIdTipoCredito().intValue()));
            }

            newValue.setTipoOperacaoCredito(TipoOperacaoCredito.fromValue(item.getIdTipoOperacaoCredito()));
            newValue.setDataInscricao(item.getDtInscricao());

            // A null inscription date leaves nrAnoInscricao null instead of failing.
            Long anoInscricao = Optional.ofNullable(item.getDtInscricao())
                    .map(LocalDate::getYear).map(Long::valueOf).orElse(null);

            newValue.setNrAnoDivida(this.nrAnoDivida);
            // getAndIncrement consumes a number only when an inscription is actually created, so
            // reused inscriptions leave the sequence untouched.
            newValue.setNrDivida(ultimoNrDivida.getAndIncrement());

            newValue.setNrCredito(item.getNrCredito());
            newValue.setNrAnoCredito(item.getNrAnoCredito());

            newValue.setNrAnoBase(item.getNrAnoBase());
            newValue.setCdControleLeiAto(item.getCdControleLeiAto());
            newValue.setNrAnoInscricao(anoInscricao);

            // Saved right away so that its id can be returned and mapped to the key.
            inscricaoCreditoDividaAtivaRepository.save(newValue);

            LOGGER.info("SIM-AM - Inscrição Dívida Ativa - gerando novo registro -> ({}/{})",
                    newValue.getNrDivida(), newValue.getNrAnoDivida());

            return newValue.getId();
        });
    }

    private FormaCorrecao resolveFormaCorrecao(InscricaoCreditoDividaAtivaConsultaDTO item) {
        if (Objects.nonNull(item.getFormaCorrecao())) {
            // An explicit form id is looked up only in the preloaded map. An id not found there
            // yields null.
            return formasDeCorrecao.get(item.getFormaCorrecao());
        } else {
            // Without an explicit form, the default for the debt, entity and exercicio is fetched
            // once per idDivida and then served from the cache.
            return Optional.ofNullable(outrasFormasDeCorrecao.get(item.getIdDivida()))
                    .orElseGet(() -> {
                        FormaCorrecao formaCorrecaoPadrao = formaCorrecaoService.getFormaCorrecaoPadrao(
                                item.getIdDivida(), item.getEntidade(), item.getExercicio());
                        outrasFormasDeCorrecao.put(item.getIdDivida(), formaCorrecaoPadrao);
                        return formaCorrecaoPadrao;
                    });
        }
    }

    @OnProcessError
    public void onProcessError(InscricaoCreditoDividaAtivaConsultaDTO item, Exception e) throws JsonProcessingException {
        // Only the exception message is logged, not the item.
        LOGGER.error("SIM-AM - Inscrição Dívida Ativa - erro: {})", e.getMessage());
    }

    @AfterStep
    public ExitStatus onAfterStep(StepExecution stepExecution) {
        // The reference update runs only in the regular mode.
        if (Boolean.FALSE.equals(isImplantacaoSaldo)) {
            try {
                referenciaOrigemParcelamentoService.atualizaReferenciaDividaAtiva(stepExecution.getJobExecution());
            } catch (Exception ex) {
                LOGGER.error("SIM-AM - Inscrição Dívida Ativa - Erro ao atualizar a referencia origem parcelamento", ex);
                // A failure here turns the step exit status into FAILED with the exception
                // attached, even when every item was processed.
                return ExitStatus.FAILED.addExitDescription(ex);
            }
        }
        // Otherwise the step's own exit status is kept.
        return stepExecution.getExitStatus();
    }
}
