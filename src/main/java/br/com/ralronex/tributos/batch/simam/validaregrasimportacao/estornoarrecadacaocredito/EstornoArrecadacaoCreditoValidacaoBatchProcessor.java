/*
 * Step-scoped processor that passes each EstornoArrecadacaoCreditoValidacao, with the current
 * StepExecution, to validateEstorno on EstornoArrecadacaoCreditoValidacaoSimAmService and returns
 * the resulting error list.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.estornoarrecadacaocredito;

import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.EstornoArrecadacaoCreditoValidacao;
import br.com.ralronex.tributos.service.simam.validacaoregrasimportacao.EstornoArrecadacaoCreditoValidacaoSimAmService;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@StepScope
@RequiredArgsConstructor
public class EstornoArrecadacaoCreditoValidacaoBatchProcessor implements ItemProcessor<EstornoArrecadacaoCreditoValidacao, List<ErrosImportacaoSIMAM>> {

  private final EstornoArrecadacaoCreditoValidacaoSimAmService service;
  /**
   * Filled by beforeStep and read by process, so the service receives the running step's context;
   * step scope keeps one instance per step execution.
   */
  private StepExecution stepExecution;

  @BeforeStep
  public void beforeStep(StepExecution stepExecution) {
    this.stepExecution = stepExecution;
  }

  @Override
  public List<ErrosImportacaoSIMAM> process(EstornoArrecadacaoCreditoValidacao estornoArrecadacaoCreditoValidacao) {
    return service.validateEstorno(estornoArrecadacaoCreditoValidacao, stepExecution);
  }

}
