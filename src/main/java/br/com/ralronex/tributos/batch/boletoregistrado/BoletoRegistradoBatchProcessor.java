/*
 * Registers each boleto row read for a calculation. It loads the Bloqueto entity, skips it when it
 * already has a barcode, and asks IntegracaoBoletoRegistradoReceiver to register it with the
 * parameters for its convenio. Boleto models, CNAB240 parameters per bank and general parameters
 * per barcode type are cached in concurrent maps for the life of this step-scoped instance.
 * Exceptions inside the registration block are caught: the latest integration log error is copied
 * onto the carne and the item is filtered. As a result the writer receives only registered
 * boletos.
 */
package br.com.ralronex.tributos.batch.boletoregistrado;

import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.TipoCodigoBarras;
import br.com.ralronex.tributos.domain.cnab240.ParametroCNAB240;
import br.com.ralronex.tributos.dto.BoletoRegistradoBatchDTO;
import br.com.ralronex.tributos.dto.BoletoRegistradoRequestDTO;
import br.com.ralronex.tributos.repository.CarneBoletoRepository;
import br.com.ralronex.tributos.repository.cnab240.ParametroCNAB240Repository;
import br.com.ralronex.tributos.repository.integracaoboleto.IntegracaoBoletoPixLogRepository;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoBoletoRegistradoReceiver;

import com.google.common.base.Stopwatch;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.persistence.EntityManager;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class BoletoRegistradoBatchProcessor
    implements ItemProcessor<BoletoRegistradoBatchDTO, Bloqueto> {

  private static final Logger LOGGER = LoggerFactory.getLogger(BoletoRegistradoBatchProcessor.class);

  /**
   * Set by beforeStep before items arrive. Used for the log counters and for the request's
   * stepExecutionId.
   */
  private StepExecution stepExecution;

  private final IntegracaoBoletoRegistradoReceiver integracaoBoletoRegistradoReceiver;
  private final ParametroCNAB240Repository parametroCNAB240Repository;
  private final EntityManager entityManager;
  private final IntegracaoBoletoPixLogRepository integracaoBoletoPixLogRepository;
  private final CarneBoletoRepository carneBoletoRepository;

  /**
   * computeIfAbsent stores nothing when its loader throws. A bank with no CNAB240 parameter is
   * therefore queried again, and fails again, for each of its boletos.
   */
  private final ConcurrentHashMap<Long, ParametroCNAB240> parametrosCNAB240 = new ConcurrentHashMap<>();
  private final ConcurrentHashMap<TipoCodigoBarras, Map<String, String>> parametrosGeraisPorTipoCodigoBarras =
      new ConcurrentHashMap<>();
  private final ConcurrentHashMap<Long, ModeloBoleto> modelosBoleto = new ConcurrentHashMap<>();

  public BoletoRegistradoBatchProcessor(IntegracaoBoletoRegistradoReceiver integracaoBoletoRegistradoReceiver,
                                        ParametroCNAB240Repository parametroCNAB240Repository,
                                        EntityManager entityManager,
                                        IntegracaoBoletoPixLogRepository integracaoBoletoPixLogRepository,
                                        CarneBoletoRepository carneBoletoRepository) {
    this.integracaoBoletoRegistradoReceiver = integracaoBoletoRegistradoReceiver;
    this.parametroCNAB240Repository = parametroCNAB240Repository;
    this.entityManager = entityManager;
    this.integracaoBoletoPixLogRepository = integracaoBoletoPixLogRepository;
    this.carneBoletoRepository = carneBoletoRepository;
  }

  @BeforeStep
  public void beforeStep(StepExecution stepExecution) {
    this.stepExecution = stepExecution;
  }

  @Override
  public Bloqueto process(BoletoRegistradoBatchDTO boletoRegistradoBatchDTO) throws Exception {
    Stopwatch stopwatch = Stopwatch.createStarted();
    LOGGER.info("ExecutionId: {}, StepId: {}, ReadCount: {}.",
        stepExecution.getJobExecution().getId(),
        stepExecution.getId(),
        stepExecution.getReadCount());

    LOGGER.info("Processando boleto {}", boletoRegistradoBatchDTO.getIdBloqueto());
    Bloqueto bloqueto = entityManager.find(Bloqueto.class, boletoRegistradoBatchDTO.getIdBloqueto());
    // Returning null tells Spring Batch to filter the item, so an already registered boleto is
    // neither sent again nor written.
    if (!StringUtils.isBlank(bloqueto.getCodigoBarras())) {
        LOGGER.info("Ignorando boleto já registrado {}", boletoRegistradoBatchDTO.getIdBloqueto());
        return null;
    }

    try {
        // Cached under the DTO's idModeloBoleto but taken from the first boleto seen with that id.
        // Later boletos with the same id reuse that entity.
        ModeloBoleto modeloBoleto = modelosBoleto.computeIfAbsent(boletoRegistradoBatchDTO.getIdModeloBoleto(), k -> bloqueto.getModeloBloqueto());
        Convenio convenio = modeloBoleto.getConvenio();
        TipoCodigoBarras tipoCodigoBarras = convenio.getTipoCodigoBarras();
        Long banco = convenio.getBanco().getId();

        // The exception thrown for a bank with no CNAB240 parameter is caught below. The boleto is
        // then filtered and its carne error updated.
        ParametroCNAB240 parametroCNAB240 = parametrosCNAB240.computeIfAbsent(banco, k ->
                parametroCNAB240Repository.findFirstByBancoId(k)
                        .orElseThrow(() -> new IllegalArgumentException("Parâmetro CNAB240 não encontrado para o banco " + k))
        );

        Map<String, String> parametros = parametrosGeraisPorTipoCodigoBarras.computeIfAbsent(tipoCodigoBarras, k ->
                integracaoBoletoRegistradoReceiver.loadParametrosGerais(tipoCodigoBarras)
        );

        BoletoRegistradoRequestDTO request = BoletoRegistradoRequestDTO.builder()
                .boleto(bloqueto)
                .parametrosCNAB240(parametroCNAB240)
                .parametrosGerais(parametros)
                .modeloBoleto(modeloBoleto)
                .cnpjEntidade(boletoRegistradoBatchDTO.getCnpjEntidade())
                .nomeEntidade(boletoRegistradoBatchDTO.getNomeEntidade())
                .stepExecutionId(stepExecution.getId())
                .build();

        // The returned barcode data goes onto the managed entity, and the writer persists it along
        // with the nosso número and its check digit.
        var codigoBarrasDTO = this.integracaoBoletoRegistradoReceiver.receiveRequest(request);
        bloqueto.setCodigoBarras(codigoBarrasDTO);
        bloqueto.setNossoNumero(codigoBarrasDTO.getNossoNumero());
        bloqueto.setDvNossoNumero(codigoBarrasDTO.getDvNossoNumero());

        // A row read with an earlier registration error has that error cleared on its carne once
        // registration succeeds.
        if (Objects.nonNull(boletoRegistradoBatchDTO.getErroRegistroBoleto())) {
            carneBoletoRepository.updateErroCarneBoleto(null, bloqueto.getEntidade(), bloqueto.getExercicioBloqueto(), boletoRegistradoBatchDTO.getCarne(), bloqueto.getBloqueto());
        }

        return bloqueto;

    } catch (Exception ex) {
        // The carne's error text comes from the newest integration log entry for this boleto, when
        // one exists, not from ex.
        LOGGER.error("Erro ao processar boleto {}: {}", boletoRegistradoBatchDTO.getIdBloqueto(), ex.getMessage());
        integracaoBoletoPixLogRepository.findTopByBloquetoOrderByIdDesc(boletoRegistradoBatchDTO.getIdBloqueto())
                .ifPresent(erroBoleto -> carneBoletoRepository.updateErroCarneBoleto(erroBoleto.getDescricaoErro(), bloqueto.getEntidade(), bloqueto.getExercicioBloqueto(), boletoRegistradoBatchDTO.getCarne(), bloqueto.getBloqueto()));

        // Returning null instead of rethrowing lets the rest of the chunk be written. No skip
        // policy is configured, so a thrown exception would fail the step.
        return null;
    }
    finally {
      // This covers both outcomes of the try, but not the early return for already registered
      // boletos, which happens before it.
      stopwatch.stop();
      LOGGER.info("Boleto {} finalizado com duração de {} m {} s {} ms",
              boletoRegistradoBatchDTO.getIdBloqueto(),
              stopwatch.elapsed(TimeUnit.MINUTES),
              stopwatch.elapsed(TimeUnit.SECONDS),
              stopwatch.elapsed(TimeUnit.MILLISECONDS));
    }
  }
}
