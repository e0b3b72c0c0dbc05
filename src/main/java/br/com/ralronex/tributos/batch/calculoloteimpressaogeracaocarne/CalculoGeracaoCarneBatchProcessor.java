/*
 * Generates the carne for each print-batch item id the reader supplies. beforeStep loads what
 * every item shares: the lists needed for the acréscimo calculation and the CARNE_REGISTRAR_BOLETO
 * parameter of the tributário module. process skips items whose calculation cadastro already
 * carries a carne and passes the rest, with those shared values and the job's bloqueto model code,
 * to CalculoLoteImpressaoItemService.gerarCarneBatch. The DTO that gerarCarneBatch returns goes on
 * to the writer.
 */
package br.com.ralronex.tributos.batch.calculoloteimpressaogeracaocarne;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.tributos.calculo.domain.CalculoLoteImpressaoItem;
import br.com.ralronex.tributos.calculo.dto.CalculoLoteImpressaoItemDTO;
import br.com.ralronex.tributos.calculo.service.CalculoLoteImpressaoItemService;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@StepScope
@Component
public class CalculoGeracaoCarneBatchProcessor
    implements ItemProcessor<Long, CalculoLoteImpressaoItemDTO> {

  private static final Logger LOGGER = LoggerFactory.getLogger(
      CalculoGeracaoCarneBatchProcessor.class);
  private StepExecution stepExecution;
  private CalculoLoteImpressaoItemService calculoLoteImpressaoItemService;
  private CalculoAcrescimoService calculoAcrescimoService;
  private ParametroGeralService parametroGeralService;
  /**
   * Filled once in beforeStep and reused for every item, so process depends on beforeStep having
   * run first.
   */
  private ListasNecessariasCalculaAcrescimoDTO parametrosCalculoAcrescimo;
  private Boolean registrarBoleto;

  public CalculoGeracaoCarneBatchProcessor(
      CalculoLoteImpressaoItemService calculoLoteImpressaoItemService,
      CalculoAcrescimoService calculoAcrescimoService,
      ParametroGeralService parametroGeralService) {
    this.calculoLoteImpressaoItemService = calculoLoteImpressaoItemService;
    this.calculoAcrescimoService = calculoAcrescimoService;
    this.parametroGeralService = parametroGeralService;
  }

  /**
   * With partitioning, each partition is its own step execution, so this runs once per partition.
   */
  @BeforeStep
  public void beforeStep(StepExecution stepExecution) {
    this.stepExecution = stepExecution;
    // Loaded once here rather than per item, so all items of a step execution use the same values.
    this.parametrosCalculoAcrescimo = calculoAcrescimoService
        .createNecessariasCalculaAcrescimo();
    this.registrarBoleto = this.parametroGeralService
        .getParamValueAsBoolean(ParametroGeralEnum.CARNE_REGISTRAR_BOLETO, ModuloEnum.MODULO_TRIBUTARIO.getValue());


  }

  @Override
  public CalculoLoteImpressaoItemDTO process(Long calculoLoteImpressaoItemId) {
    CalculoLoteImpressaoItem calculoLoteImpressaoItem = calculoLoteImpressaoItemService
        .findItemById(calculoLoteImpressaoItemId);
    // When entidade, exercício and número of the carne are all set, the item is filtered by
    // returning null, so a second run of the job leaves such items alone; if any of the three is
    // null, a carne is generated.
    if (Objects.nonNull(calculoLoteImpressaoItem.getCalculoCadastro().getEntidadeCarne()) &&
        Objects.nonNull(calculoLoteImpressaoItem.getCalculoCadastro().getExercicioCarne()) &&
        Objects.nonNull(calculoLoteImpressaoItem.getCalculoCadastro().getNumeroCarne())){
      return null;
    }
    // A run launched without codigoModeloBloquetoSemRegistro passes 0 to gerarCarneBatch.
    Long codigoModeloBloquetoSemRegistro = stepExecution.getJobParameters()
        .getLong("codigoModeloBloquetoSemRegistro", 0L);
    LOGGER.info("ExecutionId: {}, StepId: {}, ReadCount: {}",
        stepExecution.getJobExecution().getId(),
        stepExecution.getId(),
        stepExecution.getReadCount());
    LOGGER.info("Executando a geração do carnê do item do lote de impressão com id {}",
        calculoLoteImpressaoItemId);
    LOGGER.info("Parâmetro CARNE_REGISTRAR_BOLETO está como: {}", registrarBoleto ? "S" : "N");
    return calculoLoteImpressaoItemService.gerarCarneBatch(calculoLoteImpressaoItemId,
        parametrosCalculoAcrescimo, codigoModeloBloquetoSemRegistro, registrarBoleto);
  }
}
