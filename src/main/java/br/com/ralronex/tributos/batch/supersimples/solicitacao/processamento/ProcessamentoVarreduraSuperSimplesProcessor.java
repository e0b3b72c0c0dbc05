/*
 * Turns each CNPJ of the solicitation into a situation record for the current sweep. It delegates
 * to the processing service, passing the solicitation id, the sweep sequence and the operation
 * type taken from the job parameters.
 */
package br.com.ralronex.tributos.batch.supersimples.solicitacao.processamento;

import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoCnpj;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoSituacao;
import br.com.ralronex.tributos.enums.supersimples.TipoOperacaoSuperSimplesSolicitacao;
import br.com.ralronex.tributos.service.supersimples.ProcessamentoSuperSimplesService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@StepScope
@Slf4j
@RequiredArgsConstructor
public class ProcessamentoVarreduraSuperSimplesProcessor
        implements ItemProcessor<SuperSimplesSolicitacaoCnpj, SuperSimplesSolicitacaoSituacao> {

  private final ProcessamentoSuperSimplesService processamentoSuperSimplesService;
  /**
   * process reads the job parameters through this field, so beforeStep must have run first.
   */
  private StepExecution stepExecution;

  @BeforeStep
  public void beforeStep(StepExecution stepExecution) {
    this.stepExecution = stepExecution;
  }

  @Override
  public SuperSimplesSolicitacaoSituacao process(SuperSimplesSolicitacaoCnpj item) {
    // The parameters are read again for every item, though they do not change within a step
    // execution.
    final var idSolicitacao = stepExecution.getJobExecution().getJobParameters().getLong("idSolicitacao");
    final var sequenciaVarredura = stepExecution.getJobExecution().getJobParameters().getLong("sequenciaVarredura");
    final var tipoOperacao = stepExecution.getJobExecution().getJobParameters().getString("tipoOperacao");

    // The text operation type is converted to the enum through fromDescricao before the call.
    return processamentoSuperSimplesService.processarVarreduraBatch(item,
            idSolicitacao, sequenciaVarredura, TipoOperacaoSuperSimplesSolicitacao.fromDescricao(tipoOperacao));
  }
}
