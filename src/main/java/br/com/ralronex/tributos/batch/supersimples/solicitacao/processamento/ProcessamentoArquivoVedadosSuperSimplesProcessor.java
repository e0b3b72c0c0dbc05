/*
 * Maps each sweep situation row read by the vedados file step into the DTO that the step's writer
 * gathers for the uploaded file.
 */
package br.com.ralronex.tributos.batch.supersimples.solicitacao.processamento;

import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoSituacao;
import br.com.ralronex.tributos.dto.supersimples.SuperSimplesSolicitacaoCnpjDTO;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@StepScope
@Slf4j
@RequiredArgsConstructor
public class ProcessamentoArquivoVedadosSuperSimplesProcessor
    implements ItemProcessor<SuperSimplesSolicitacaoSituacao, SuperSimplesSolicitacaoCnpjDTO> {

  @Override
  public SuperSimplesSolicitacaoCnpjDTO process(SuperSimplesSolicitacaoSituacao item) {
    // The conversion is left entirely to the DTO factory; no job parameters or step state are
    // consulted here.
    return SuperSimplesSolicitacaoCnpjDTO.from(item);
  }
}
