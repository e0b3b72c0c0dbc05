/*
 * Turns each row from the credit query into a credit link record, grouping rows under a shared
 * credit header. beforeStep reads the job parameters and triggers the retention lookup. It also
 * caches correction forms, existing header keys, the next credit number and the monetary changes.
 * process builds a composite key per item and reuses or creates a persisted LancamentoCredito
 * header for it. It then returns a retention, restitution or tributo link pointing at that header.
 * onAfterStep runs two follow-up services on the job execution and turns any exception into a
 * FAILED exit status.
 */
package br.com.ralronex.tributos.batch.simam.lancamentocredito;

import br.com.ralronex.tributos.batch.simam.ReferenciaOrigemParcelamentoService;
import br.com.ralronex.tributos.batch.simam.SfingeLancamentoCreditoService;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.FormaCorrecao;
import br.com.ralronex.tributos.domain.MudancaMonetaria;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCredito;
import br.com.ralronex.tributos.domain.simam.LancamentoCredito;
import br.com.ralronex.tributos.domain.simam.LancamentoCreditoTributo;
import br.com.ralronex.tributos.domain.simam.LancamentoCreditoTributoId;
import br.com.ralronex.tributos.domain.simam.RestituicaoLancamentoCredito;
import br.com.ralronex.tributos.domain.simam.RestituicaoLancamentoCreditoTributoId;
import br.com.ralronex.tributos.domain.simam.RetencaoLancamentoCredito;
import br.com.ralronex.tributos.domain.simam.TipoLancamentoCredito;
import br.com.ralronex.tributos.dto.ClassificacaoTipoTributo;
import br.com.ralronex.tributos.dto.TipoNaturezaCredito;
import br.com.ralronex.tributos.dto.TipoOperacaoCredito;
import br.com.ralronex.tributos.dto.simam.LancamentoCreditoConsultaDTO;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.simam.LancamentoCreditoRepository;
import br.com.ralronex.tributos.service.FormaCorrecaoService;
import br.com.ralronex.tributos.service.MudancaMonetariaService;
import br.com.ralronex.tributos.service.RetencaoContabilService;
import br.com.ralronex.tributos.service.acrescimo.calculo.correcao.CalculoCorrecaoUtils;
import br.com.ralronex.tributos.util.DateUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.util.ArrayList;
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

@Component
@StepScope
@RequiredArgsConstructor
public class LancamentoCreditoBatchProcessor implements
    ItemProcessor<LancamentoCreditoConsultaDTO, TipoLancamentoCredito> {

  private static final Logger LOGGER = LoggerFactory
      .getLogger(LancamentoCreditoBatchProcessor.class);

  /**
   * Maps the composite key built in process to a header id; seeded from the existing load in
   * beforeStep and extended as new headers are created, so items with the same key share one
   * header.
   */
  private Map<String, Long> cargaExistente = new ConcurrentHashMap<>();
  /**
   * Correction forms by id, filled once in beforeStep and read when an item names its own form.
   */
  private Map<Long, FormaCorrecao> formasDeCorrecao = new ConcurrentHashMap<>();
  /**
   * Default correction form per debt id, filled lazily in process so the service is asked once per
   * debt.
   */
  private Map<Long, FormaCorrecao> outrasFormasDeCorrecao = new ConcurrentHashMap<>();
  private List<MudancaMonetaria> mudancasMonetarias = new ArrayList<>();

  /**
   * Holds the next credit number to hand out; getAndIncrement returns the current value and
   * advances it, so a seed of 41 gives the first new header 41 and the next 42.
   */
  private AtomicLong ultimoNrCredito = new AtomicLong(0L);
  /**
   * Year of dataInicial, stamped on every new header whatever the entry date of the item.
   */
  private Long nrAnoCredito;
  private LocalDate dataReferencia = null;

  private StepExecution stepExecution;
  private final EntityManager entityManager;
  private final SequenceGeneratorRepository sequenceGeneratorRepository;
  private final LancamentoCreditoRepository lancamentoCreditoRepository;
  private final FormaCorrecaoService formaCorrecaoService;
  private final MudancaMonetariaService mudancaMonetariaService;
  private final ReferenciaOrigemParcelamentoService referenciaOrigemParcelamentoService;
  private final SfingeLancamentoCreditoService sfingeLancamentoCreditoService;
  private final RetencaoContabilService retencaoContabilService;
  private final ObjectMapper objectMapper;

  @BeforeStep
  public void beforeStep(StepExecution stepExecution) {
    this.stepExecution = stepExecution;
    LOGGER.info("SIM-AM - Lançamento Crédito - Iniciando geração de dados");
    Long entidade = Objects
        .requireNonNull(this.stepExecution.getJobExecution().getJobParameters()
            .getLong("entidade"));
    LocalDate dataInicial = DateUtils.dateToLocalDate(
        Objects.requireNonNull(
            this.stepExecution.getJobExecution().getJobParameters().getDate("dataInicial")));
    LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(
        this.stepExecution.getJobExecution().getJobParameters().getDate("dataFinal")));
    LOGGER.info(
        "SIM-AM - Lançamento Crédito - Iniciando geração de dados - data inicial: {}, data final: {} ",
        dataInicial, dataFinal);
    this.dataReferencia = DateUtils.dateToLocalDate(Objects
        .requireNonNull(this.stepExecution.getJobExecution().getJobParameters()
            .getDate("dataReferencia")));

    // Taken from dataInicial, so a period that crosses a year boundary still numbers all headers
    // under the starting year.
    nrAnoCredito = Long.valueOf(dataInicial.getYear());

    LOGGER.info("SIM-AM - Realizando consulta das retençoes contábeis");
    // Runs for the year and month of dataInicial, e.g. 2023-03-15 gives exercise 2023 and month 3.
    retencaoContabilService.findAndSaveRetencoesPeriodo(entidade, (long) dataInicial.getYear(),
        (long) dataInicial.getMonth().getValue());

    LOGGER.info("SIM-AM - Lançamento Crédito - criando lista das formas de correções existentes");
    // Lists every correction form, then loads each one again by id so the cached entity is the one
    // findOne returns.
    formaCorrecaoService.findAll(Pageable.unpaged()).getContent().stream()
        .map(FormaCorrecao::getId)
        .forEach(idFormaCorrecao -> formasDeCorrecao
            .put(idFormaCorrecao, formaCorrecaoService.findOne(idFormaCorrecao)));

    LOGGER.info("SIM-AM - Lançamento Crédito - load da carga existente");
    // Existing headers are keyed by getChave, which must use the same format as the key built in
    // process for reuse to work.
    this.lancamentoCreditoRepository
        .getCargaExistenteLancamentoCredito(entidade, dataInicial, dataFinal).forEach(
        item -> cargaExistente.put(item.getChave(), item.getId()));

    LOGGER.info("SIM-AM - Lançamento Crédito - atualizando último NrCredito");
    ultimoNrCredito.set(
        lancamentoCreditoRepository.findNextNrCreditoByExercicio((long) dataInicial.getYear()));

    // Loaded once with an empty filter and passed to every value conversion in process.
    mudancasMonetarias = mudancaMonetariaService.findByRsql(Optional.empty());
  }

  @Override
  public TipoLancamentoCredito process(LancamentoCreditoConsultaDTO item) {
    // Example: nature 1, credit type 2, operation 3, control code 10 and date 2023-05-04 give the
    // key "1-2-3-10-2023-05-04".
    String chave = String.format("%d-%d-%d-%d-%s", item.getIdTipoNaturezaCredito(),
        item.getIdTipoCredito(), item.getIdTipoOperacaoCredito(), item.getCdControleLeiAto(),
        item.getDtLancamento().toString());
    // compute runs the creation block only when the key has no id yet, so one sequence value and
    // one credit number are spent per new key.
    Long finalId = cargaExistente.compute(chave, (k, v) -> {
      if (Objects.nonNull(v)) {
        return v;
      }

      Long nextVal = sequenceGeneratorRepository.getNextVal("S05IDTCELANCCREDITO");
      LancamentoCredito lancamentoCredito = new LancamentoCredito();
      lancamentoCredito.setId(nextVal);
      lancamentoCredito.setTipoNaturezaCredito(
          TipoNaturezaCredito.fromValue(item.getIdTipoNaturezaCredito()));
      lancamentoCredito
          .setTipoCredito(ClassificacaoTipoTributo.fromValue(item.getIdTipoCredito().intValue()));
      lancamentoCredito
          .setTipoOperacaoCredito(TipoOperacaoCredito.fromValue(item.getIdTipoOperacaoCredito()));
      lancamentoCredito.setDataLancamento(item.getDtLancamento());
      lancamentoCredito.setNrAnoCredito(this.nrAnoCredito);
      // Numbers are handed out only for new headers; reused keys keep the number they already
      // have.
      lancamentoCredito.setNrCredito(ultimoNrCredito.getAndIncrement());
      // Base year and month come from the entry date, unlike nrAnoCredito.
      lancamentoCredito.setNrAnoBase(Long.valueOf(item.getDtLancamento().getYear()));
      lancamentoCredito.setNrMesBase((long) item.getDtLancamento().getMonth().getValue());
      lancamentoCredito.setCdControleLeiAto(item.getCdControleLeiAto());

      LOGGER.info("SIM-AM - Lançamento Crédito - gerando novo registro -> {} ({}/{})", nextVal,
          lancamentoCredito.getNrCredito(), lancamentoCredito.getNrAnoCredito());
      entityManager.persist(lancamentoCredito);
      // Flushing inside compute writes the header row before any link that points to it is built
      // or written.
      entityManager.flush();
      return nextVal;
    });

    // A positive retention id short-circuits the rest: the item becomes a retention link and no
    // correction form is looked up.
    if (item.getIdRetencaoContabil() > 0L) {
      RetencaoLancamentoCredito retencaoLancCredito = new RetencaoLancamentoCredito();

      retencaoLancCredito.setId(item.getIdRetencaoContabil());
      retencaoLancCredito.setIdTceLancCredito(finalId);

      return retencaoLancCredito;
    }

    FormaCorrecao formaCorrecao = null;

    // An explicit form id is read from the beforeStep cache; otherwise the default form for the
    // debt, entity and exercise is fetched once and cached by debt id.
    if (Objects.nonNull(item.getFormaCorrecao())) {
      formaCorrecao = formasDeCorrecao.get(item.getFormaCorrecao());
    } else {
      formaCorrecao = Optional.ofNullable(outrasFormasDeCorrecao.get(item.getIdDivida()))
          .orElseGet(() -> {
            FormaCorrecao fc = formaCorrecaoService
                .getFormaCorrecaoPadrao(item.getIdDivida(), item.getEntidade(),
                    item.getExercicio());
            outrasFormasDeCorrecao.put(item.getIdDivida(), fc);
            return fc;
          });
    }

    // Only items with a positive devolução id and operation CREDITOS_A_RESTITUIR become
    // restitutions; other items with a devolução id fall through to the tributo link.
    if (Objects.nonNull(item.getIdDevolucaoCredito()) && item.getIdDevolucaoCredito() > 0L &&
        TipoOperacaoCredito.fromValue(item.getIdTipoOperacaoCredito())
            .equals(TipoOperacaoCredito.CREDITOS_A_RESTITUIR)) {
      RestituicaoLancamentoCreditoTributoId id = new RestituicaoLancamentoCreditoTributoId();
      // getReference gives proxies by id, so the header, parcel and devolução rows are not loaded.
      id.setLancamentoCredito(
          entityManager.getReference(LancamentoCredito.class, finalId));
      id.setDebitoParcelaTributo(
          entityManager
              .getReference(DebitoParcelaTributo.class, item.getIdDebitoParcelaReceita()));
      id.setDevolucaoCredito(
          entityManager
              .getReference(DevolucaoCredito.class, item.getIdDevolucaoCredito()));
      // A null item or debt sequence is stored as 0.
      id.setSequenciaItem(
          item.getSequenciaItem() != null ? item.getSequenciaItem().longValue() : 0L);
      id.setSequenciaDebito(
          item.getSequenciaDebito() != null ? item.getSequenciaDebito().longValue() : 0L);

      RestituicaoLancamentoCredito restituicaoLancamentoCredito = new RestituicaoLancamentoCredito();
      restituicaoLancamentoCredito.setId(id);

      restituicaoLancamentoCredito.setAnoGerado(Long.valueOf(item.getDtLancamento().getYear()));
      restituicaoLancamentoCredito
          .setMesGerado(Long.valueOf(item.getDtLancamento().getMonth().getValue()));
      // The value is converted from the entry date and due date up to dataReferencia, using the
      // chosen form and the cached monetary changes.
      restituicaoLancamentoCredito.setValor(
          CalculoCorrecaoUtils.converteMoedaOuAplicaMudanca(item.getVlLancamento(),
              item.getDtLancamento(),
              item.getDataVencimento(), dataReferencia, formaCorrecao, mudancasMonetarias));

      return restituicaoLancamentoCredito;
    }

    // Default case: a plain tributo link keyed by header and debt parcel.
    LancamentoCreditoTributoId id = new LancamentoCreditoTributoId();
    id.setLancamentoCredito(
        entityManager.getReference(LancamentoCredito.class, finalId));
    id.setDebitoParcelaTributo(
        entityManager
            .getReference(DebitoParcelaTributo.class, item.getIdDebitoParcelaReceita()));

    LancamentoCreditoTributo lancamentoTributo = new LancamentoCreditoTributo();
    lancamentoTributo.setId(id);

    lancamentoTributo.setAnoGerado(Long.valueOf(item.getDtLancamento().getYear()));
    lancamentoTributo.setMesGerado(Long.valueOf(item.getDtLancamento().getMonth().getValue()));
    lancamentoTributo.setValor(
        CalculoCorrecaoUtils.converteMoedaOuAplicaMudanca(item.getVlLancamento(),
            item.getDtLancamento(),
            item.getDataVencimento(), dataReferencia, formaCorrecao, mudancasMonetarias));

    return lancamentoTributo;
  }

  @OnProcessError
  public void onProcessError(LancamentoCreditoConsultaDTO item, Exception e)
      throws Exception {
    LOGGER.error("SIM-AM - Lançamento Crédito - erro: {}\n{})", e.getMessage(),
        objectMapper.writeValueAsString(item));
  }

  @AfterStep
  public ExitStatus onAfterStep(StepExecution stepExecution) {
    try {
      referenciaOrigemParcelamentoService.atualizaReferenciaExercicio(stepExecution.getJobExecution());

      this.sfingeLancamentoCreditoService
          .atualizaTabelasLancamentoCredito(stepExecution.getJobExecution());
      return stepExecution.getExitStatus();
    } catch (Exception ex) {
      LOGGER.error(
          "SIM-AM - Lançamento Crédito - Erro ao final do processamento de lançamento de crédito",
          ex);
      return ExitStatus.FAILED.addExitDescription(ex);
    }
  }
}
