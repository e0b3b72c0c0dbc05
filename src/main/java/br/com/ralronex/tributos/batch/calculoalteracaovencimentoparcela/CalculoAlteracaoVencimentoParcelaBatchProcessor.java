/*
 * For each print-batch item id the reader supplies, parses the installment list from the job
 * parameter parcelasJson and passes it, with the item id and the step execution, to
 * CalculoLoteImpressaoItemService.alterarVencimentoParcelas, which makes the change. beforeStep
 * must capture the step execution before any call to process. Because process always returns null,
 * Spring Batch counts every item as filtered and hands nothing on for writing.
 */
package br.com.ralronex.tributos.batch.calculoalteracaovencimentoparcela;

import br.com.ralronex.tributos.calculo.dto.AlteracaoVencimentoParcelaDTO;
import br.com.ralronex.tributos.calculo.dto.CalculoLoteImpressaoItemDTO;
import br.com.ralronex.tributos.calculo.service.CalculoLoteImpressaoItemService;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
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
public class CalculoAlteracaoVencimentoParcelaBatchProcessor
    implements ItemProcessor<Long, CalculoLoteImpressaoItemDTO> {

  private static final Logger LOGGER = LoggerFactory.getLogger(
      CalculoAlteracaoVencimentoParcelaBatchProcessor.class);
  /**
   * Set by beforeStep; step scope gives each step execution its own processor instance, so this
   * value belongs to one step run only.
   */
  private StepExecution stepExecution;
  private CalculoLoteImpressaoItemService calculoLoteImpressaoItemService;
  private ObjectMapper objectMapper;

  public CalculoAlteracaoVencimentoParcelaBatchProcessor(
      CalculoLoteImpressaoItemService calculoLoteImpressaoItemService,
      ObjectMapper objectMapper) {
    this.calculoLoteImpressaoItemService = calculoLoteImpressaoItemService;
    this.objectMapper = objectMapper;
  }

  @BeforeStep
  public void beforeStep(StepExecution stepExecution) {
    this.stepExecution = stepExecution;
  }

  @Override
  public CalculoLoteImpressaoItemDTO process(Long calculoLoteImpressaoItemId)
      throws JsonProcessingException {

    // The list type is built at runtime so Jackson produces AlteracaoVencimentoParcelaDTO elements
    // instead of maps; the JSON is parsed again on every call to process.
    JavaType type = objectMapper.getTypeFactory().constructCollectionType(List.class, AlteracaoVencimentoParcelaDTO.class);
    // A JSON literal null makes requireNonNull throw, and malformed text raises
    // JsonProcessingException; either one fails processing of this item.
    List<AlteracaoVencimentoParcelaDTO> parcelas = Objects.requireNonNull(
        objectMapper.readValue(
            this.stepExecution.getJobExecution().getJobParameters().getString("parcelasJson"),
            type
        )
    );
    LOGGER.info("ExecutionId: {}, StepId: {}, ReadCount: {}",
        stepExecution.getJobExecution().getId(),
        stepExecution.getId(),
        stepExecution.getReadCount());
    LOGGER.info("Executando a alteração do item do lote de impressão com id {}",
        calculoLoteImpressaoItemId);
    calculoLoteImpressaoItemService.alterarVencimentoParcelas(calculoLoteImpressaoItemId, parcelas, stepExecution);

    // Returning null filters the item, so no item of this step reaches the writer.
    return null;
  }

}
