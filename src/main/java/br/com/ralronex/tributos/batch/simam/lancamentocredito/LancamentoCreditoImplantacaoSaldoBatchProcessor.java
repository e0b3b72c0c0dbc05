/*
 * Processes each balance-implantation row into a LancamentoCreditoTributo that links a debit
 * installment to a LancamentoCredito header. Rows with equal nature, credit type, operation,
 * law-act code and launch date share one header. beforeStep preloads the stored headers for the
 * control id into a key-to-id map. process then reuses a mapped id, or persists a new header with
 * a sequence id and the next credit number. Being step-scoped, the map and counter last for one
 * step execution.
 */
package br.com.ralronex.tributos.batch.simam.lancamentocredito;

import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.simam.LancamentoCredito;
import br.com.ralronex.tributos.domain.simam.LancamentoCreditoTributo;
import br.com.ralronex.tributos.domain.simam.LancamentoCreditoTributoId;
import br.com.ralronex.tributos.dto.ClassificacaoTipoTributo;
import br.com.ralronex.tributos.dto.TipoNaturezaCredito;
import br.com.ralronex.tributos.dto.TipoOperacaoCredito;
import br.com.ralronex.tributos.dto.simam.LancamentoCreditoConsultaDTO;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.simam.LancamentoCreditoRepository;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.annotation.OnProcessError;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@StepScope
@RequiredArgsConstructor
public class LancamentoCreditoImplantacaoSaldoBatchProcessor implements
    ItemProcessor<LancamentoCreditoConsultaDTO, LancamentoCreditoTributo> {

  private static final Logger LOGGER = LoggerFactory.getLogger(LancamentoCreditoImplantacaoSaldoBatchProcessor.class);

  /**
   * Maps the key built in process to a LancamentoCredito id, for preloaded and newly created
   * headers alike, so each key gets at most one header per step.
   */
  private final Map<String, Long> cargaExistente = new ConcurrentHashMap<>();
  /**
   * Next credit number to hand out. If it is seeded with 10, the first two new headers get 10 and
   * 11, and reused keys never advance it.
   */
  private final AtomicLong ultimoNrCredito = new AtomicLong(0L);
  private Long nrAnoCredito;
  private StepExecution stepExecution;

  private final EntityManager entityManager;
  private final SequenceGeneratorRepository sequenceGeneratorRepository;
  private final LancamentoCreditoRepository lancamentoCreditoRepository;
  private final ObjectMapper objectMapper;

  /**
   * Must run before any process call: it fills the map and the counter, and requireNonNull throws
   * if either job parameter is missing.
   */
  @BeforeStep
  public void beforeStep(StepExecution stepExecution) {
    this.stepExecution = stepExecution;

    Long idControle = Objects.requireNonNull(this.stepExecution.getJobExecution()
        .getJobParameters()
        .getLong("idControle"));
    nrAnoCredito = Objects.requireNonNull(this.stepExecution.getJobExecution()
        .getJobParameters()
        .getLong("exercicio"));

    LOGGER.info("Iniciando geração de dados - exercicio: {}", nrAnoCredito);

    LOGGER.info("load da carga existente");

    lancamentoCreditoRepository.getCargaExistenteLancamentoCreditoImplantacaoSaldo(idControle)
        .forEach(item -> cargaExistente.put(item.getChave(), item.getId()));

    LOGGER.info("Atualizando último NrCredito");

    ultimoNrCredito.set(lancamentoCreditoRepository.findNextNrCreditoByExercicio(nrAnoCredito));

    LOGGER.info("Finalizou o beforeStep");
  }

  @Override
  public LancamentoCreditoTributo process(LancamentoCreditoConsultaDTO item) {

    // Grouping key: nature 1, type 2, operation 3 and law-act code 45 give "1-2-3-45-" followed by
    // the launch date's toString. It must match the chave values loaded in beforeStep, or stored
    // headers are not reused.
    String chave = String.format("%d-%d-%d-%d-%s",
        item.getIdTipoNaturezaCredito(),
        item.getIdTipoCredito(),
        item.getIdTipoOperacaoCredito(),
        item.getCdControleLeiAto(),
        item.getDtLancamento().toString()
    );

    // Reaproveita o lançamento já existente para a chave ou cria um novo
    Long finalId = cargaExistente.compute(chave, (k, v) -> {
      if (Objects.nonNull(v)) {
        return v;
      }

      Long nextVal = sequenceGeneratorRepository.getNextVal("S05IDTCELANCCREDITO");

      LancamentoCredito lancamentoCredito = new LancamentoCredito();
      lancamentoCredito.setId(nextVal);
      lancamentoCredito.setTipoNaturezaCredito(TipoNaturezaCredito.fromValue(item.getIdTipoNaturezaCredito()));
      lancamentoCredito.setTipoCredito(ClassificacaoTipoTributo.fromValue(item.getIdTipoCredito().intValue()));
      lancamentoCredito.setTipoOperacaoCredito(TipoOperacaoCredito.fromValue(item.getIdTipoOperacaoCredito()));
      lancamentoCredito.setDataLancamento(item.getDtLancamento());
      lancamentoCredito.setCdControleLeiAto(item.getCdControleLeiAto());
      lancamentoCredito.setNrAnoCredito(nrAnoCredito);
      lancamentoCredito.setNrCredito(ultimoNrCredito.getAndIncrement());
      LOGGER.info("gerando novo registro -> {} ({}/{})", nextVal, lancamentoCredito.getNrCredito(),
          lancamentoCredito.getNrAnoCredito());

      // Flushing inside compute writes the header before its id is returned, so the references
      // built below point at a row already sent to the database.
      entityManager.persist(lancamentoCredito);
      entityManager.flush();

      return nextVal;
    });

    LancamentoCreditoTributoId id = new LancamentoCreditoTributoId();
    // getReference yields a proxy keyed by id, which is enough to set the composite key without
    // loading the header or the installment.
    id.setLancamentoCredito(this.entityManager.getReference(LancamentoCredito.class, finalId));
    id.setDebitoParcelaTributo(this.entityManager.getReference(DebitoParcelaTributo.class, item.getIdDebitoParcelaReceita()));

    LancamentoCreditoTributo lancamentoTributo = new LancamentoCreditoTributo();
    lancamentoTributo.setId(id);
    lancamentoTributo.setValor(item.getVlLancamento());
    // Year and month (1 to 12) come from the launch date, not from the exercise parameter.
    lancamentoTributo.setAnoGerado((long) item.getDtLancamento().getYear());
    lancamentoTributo.setMesGerado((long) item.getDtLancamento().getMonth().getValue());

    return lancamentoTributo;
  }

  /**
   * Logs the error message and the item serialized by Jackson; a serialization failure propagates
   * from here.
   */
  @OnProcessError
  public void onProcessError(LancamentoCreditoConsultaDTO item, Exception e) throws Exception {
    LOGGER.error("erro: {}\n{})", e.getMessage(), objectMapper.writeValueAsString(item));
  }
}
