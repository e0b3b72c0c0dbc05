/*
 * Converts each query row into one of four estorno detail entities, creating the shared estorno
 * header the first time its key is seen. beforeStep must run first: it loads the headers that
 * already exist for the date range into cargaExistente, keyed by the same composite string that
 * process builds, and it sets the estorno year and the starting estorno number. process then looks
 * up or creates the header id. It picks the detail type by which of the credit-item, payment or
 * reajuste ids is non-zero, and falls back to parcelamento. Headers are persisted and flushed at
 * once, while the returned details are left for the writer.
 */
package br.com.ralronex.tributos.batch.simam.estornoatualizacaocredito;

import br.com.ralronex.tributos.domain.CreditoContribuinteItem;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.PagamentoDebito;
import br.com.ralronex.tributos.domain.PagamentoDebitoId;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoCreditoParcelamento;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoCreditoParcelamentoId;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCredito;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCreditoContribuinte;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCreditoContribuinteId;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaPagamento;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaPagamentoId;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaReajuste;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaReajusteId;
import br.com.ralronex.tributos.domain.simam.EstornoTipoAtualizacaoCredito;
import br.com.ralronex.tributos.dto.simam.EstornoAtualizacaoCreditoConsultaDTO;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.simam.EstornoAtualizacaoCreditoRepository;
import br.com.ralronex.tributos.util.DateUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.annotation.OnProcessError;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
@StepScope
public class EstornoAtualizacaoCreditoBatchProcessor
    implements ItemProcessor<EstornoAtualizacaoCreditoConsultaDTO, EstornoTipoAtualizacaoCredito> {

  private static final String ESTORNO_ATUALIZACAO_CREDITO
      = "SIM-AM - Estorno Atualização Crédito - ";

  /**
   * Starts at the next number the repository reports for the year and advances only when a new
   * header is created.
   */
  private final AtomicLong nrEstorno = new AtomicLong(0L);
  private final EstornoAtualizacaoCreditoRepository estornoAtualizacaoCreditoRepository;
  private final SequenceGeneratorRepository sequenceGeneratorRepository;
  private final EntityManager entityManager ;
  /**
   * Maps each composite key to its header id. It lives for the step, so rows with the same key
   * across chunks share one header.
   */
  private final Map<String, Long> cargaExistente = new ConcurrentHashMap<>();
  private final ObjectMapper objectMapper;

  /**
   * Year of dataInicial, stamped on every new header.
   */
  private Long nrAnoEstorno;

  @BeforeStep
  public void beforeStep(StepExecution stepExecution) {
    log.info("{}Iniciando geração de dados", ESTORNO_ATUALIZACAO_CREDITO);

    // requireNonNull stops the step at start if the date parameter is absent.
    var dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(
        stepExecution.getJobExecution().getJobParameters().getDate("dataInicial")));
    var dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(
        stepExecution.getJobExecution().getJobParameters().getDate("dataFinal")));
    log.info("{}load da carga existente", ESTORNO_ATUALIZACAO_CREDITO);
    // Preloading lets rows whose header was created in an earlier run reuse that header instead of
    // creating a duplicate.
    estornoAtualizacaoCreditoRepository
        .getCargaExistente(dataInicial, dataFinal)
        .forEach(item -> cargaExistente.put(item.getChave(), item.getIdTceAtualizaMoneCredEst()));

    // For example, dataInicial 2023-03-01 gives year 2023, and numbering continues from
    // findNextNrEstornoByExercicio(2023).
    nrAnoEstorno = (long) dataInicial.getYear();
    nrEstorno.set(
        estornoAtualizacaoCreditoRepository.findNextNrEstornoByExercicio((long) dataInicial.getYear())
    );
  }

  @Override
  public EstornoTipoAtualizacaoCredito process(EstornoAtualizacaoCreditoConsultaDTO dto) {
    // Example: nrAtualizacao 5, year 2023, dtEstorno 2023-03-15, ato 7, atualizacao type 2 and
    // credit type 3 give "5-2023-2023-03-15-7-2-3". dtEstorno must be non-null because toString is
    // called on it.
    var chave = String.format("%d-%d-%s-%d-%d-%d",
        dto.getNrAtualizacao(),
        dto.getNrAnoAtualizacao(),
        dto.getDtEstorno().toString(),
        dto.getIdAto(),
        dto.getIdTipoAtualizacaoCredito(),
        dto.getIdTipoCredito()
    );

    // Reuses the id already loaded for this key, otherwise persists a new estorno header
    var finalId = cargaExistente.compute(
        chave,
        (k,v) -> {
          // A key already in the map keeps its existing id, so nothing is persisted.
          if (Objects.nonNull(v)) {
            return v;
          }
          // The new header id comes from the database sequence, not from JPA generation.
          Long nextVal = sequenceGeneratorRepository.getNextVal("s05IDTCEATUALIZAMONECREDEST");

          EstornoAtualizacaoMonetariaCredito estornoTipoAtualizacaoCredito = new EstornoAtualizacaoMonetariaCredito();
          estornoTipoAtualizacaoCredito.setId(nextVal);
          // getAndIncrement hands the current number to this header and moves the counter on. If
          // the counter starts at 40, the first new header gets 40 and the next gets 41.
          estornoTipoAtualizacaoCredito.setNrEstorno(nrEstorno.getAndIncrement());
          estornoTipoAtualizacaoCredito.setNrAnoEstorno(nrAnoEstorno);
          estornoTipoAtualizacaoCredito.setNrAtualizacao(dto.getNrAtualizacao());
          estornoTipoAtualizacaoCredito.setNrAnoAtualizacao(dto.getNrAnoAtualizacao());
          estornoTipoAtualizacaoCredito.setCdControleLeiAto(dto.getIdAto());
          estornoTipoAtualizacaoCredito.setDtEstorno(dto.getDtEstorno());
          estornoTipoAtualizacaoCredito.setVlEstorno(dto.getVlEstorno());
          estornoTipoAtualizacaoCredito.setDsMotivo(dto.getDsMotivo());
          estornoTipoAtualizacaoCredito.setIdTipoCredito(dto.getIdTipoCredito());
          estornoTipoAtualizacaoCredito.setIdTipoAtualizacaoCredito(dto.getIdTipoAtualizacaoCredito());


          // The flush sends the header insert immediately, so it reaches the database before the
          // writer saves detail rows that reference finalId.
          entityManager.persist(estornoTipoAtualizacaoCredito);
          entityManager.flush();
          return nextVal;
        }
    );

    // A zero id marks that link as absent. The branches are tested in order (credit item, then
    // payment, then reajuste), so the first non-zero id decides the type.
    if (!Objects.equals(dto.getIdCreditoContribuinteItem(), 0l)) {
      EstornoAtualizacaoMonetariaCreditoContribuinteId id = new EstornoAtualizacaoMonetariaCreditoContribuinteId();
      // getReference supplies proxies carrying only the ids that the composite key needs, without
      // loading the rows.
      id.setEstornoAtualizacaoMonetariaCredito(entityManager.getReference(EstornoAtualizacaoMonetariaCredito.class, finalId));
      id.setCreditoContribuinteItem(entityManager.getReference(CreditoContribuinteItem.class, dto.getIdCreditoContribuinteItem()));
      id.setParcelaTributo(entityManager.getReference(DebitoParcelaTributo.class, dto.getIdDebitoParcelaReceita()));

      EstornoAtualizacaoMonetariaCreditoContribuinte estornoCredito = new EstornoAtualizacaoMonetariaCreditoContribuinte();
      estornoCredito.setId(id);
      estornoCredito.setValor(dto.getVlEstorno());
      return estornoCredito;
    }
    else if (!Objects.equals(dto.getIdPagamentoBloqueto(), 0l)) {
      // The payment's own key is composite: the boleto id plus the debt installment.
      PagamentoDebitoId pagamentoDebitoId = new PagamentoDebitoId();
      pagamentoDebitoId.setIdPagamentoBoleto(dto.getIdPagamentoBloqueto());
      pagamentoDebitoId.setDebitoParcelaTributo(entityManager.getReference(DebitoParcelaTributo.class, dto.getIdDebitoParcelaReceita()));

      EstornoAtualizacaoMonetariaPagamentoId id = new EstornoAtualizacaoMonetariaPagamentoId();
      id.setEstornoAtualizacaoMonetariaCredito(entityManager.getReference(EstornoAtualizacaoMonetariaCredito.class, finalId));
      id.setPagamentoDebito(entityManager.getReference(PagamentoDebito.class, pagamentoDebitoId));

      EstornoAtualizacaoMonetariaPagamento pagamento = new EstornoAtualizacaoMonetariaPagamento();
      pagamento.setId(id);
      pagamento.setValor(dto.getVlEstorno());

      return pagamento;
    }
    else if (!Objects.equals(dto.getIdEstornoReajuste(), 0l)) {
      // Unlike the first two branches, this key stores raw Long ids rather than entity references.
      EstornoAtualizacaoMonetariaReajusteId id = new EstornoAtualizacaoMonetariaReajusteId();
      id.setIdEstornoAtualizacaoMonetariaCredito(finalId);
      id.setIdDebitoParcelaReceita(dto.getIdDebitoParcelaReceita());
      id.setIdEstornoReajuste(dto.getIdEstornoReajuste());
      id.setIdReajuste(dto.getIdReajuste());

      EstornoAtualizacaoMonetariaReajuste reajuste = new EstornoAtualizacaoMonetariaReajuste();
      reajuste.setId(id);
      reajuste.setValor(dto.getVlEstorno());

      return reajuste;
    }
    else {
      // Reached when the credit-item, payment and reajuste ids are all zero.
      EstornoAtualizacaoCreditoParcelamentoId parcelamentoId = new EstornoAtualizacaoCreditoParcelamentoId();
      parcelamentoId.setIdParcelamento(dto.getIdParcelamento());
      parcelamentoId.setIdEstornoParcelamento(dto.getIdEstornoParcelamento());
      parcelamentoId.setIdDebitoParcelaReceita(dto.getIdDebitoParcelaReceita());
      parcelamentoId.setEstornoAtualizacaoMonetariaCredito(finalId);

      EstornoAtualizacaoCreditoParcelamento parcelamento = new EstornoAtualizacaoCreditoParcelamento();
      parcelamento.setId(parcelamentoId);
      parcelamento.setValor(dto.getVlEstorno());

      return parcelamento;
    }
  }

  /**
   * Logs the failing row as JSON for diagnosis. Serialization errors propagate as
   * JsonProcessingException.
   */
  @OnProcessError
  public void onProcessError(EstornoAtualizacaoCreditoConsultaDTO item, Exception e) throws JsonProcessingException {
    log.error("{}erro: {}\n{})", ESTORNO_ATUALIZACAO_CREDITO, e.getMessage(), objectMapper.writeValueAsString(item));
  }

}
