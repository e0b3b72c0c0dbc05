/*
 * Per-item processor of the slave step: for each item id it asks the item service to generate that
 * item's boletos, then passes the same id on to the writer, so no item is filtered out.
 */
package br.com.ralronex.tributos.batch.geracaoboletoemlote;

import br.com.ralronex.tributos.service.LoteGeracaoBoletoItemService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@Slf4j
@RequiredArgsConstructor
@StepScope
public class GeracaoBoletoEmLoteBatchProcessor implements ItemProcessor<Long, Long> {

  private final LoteGeracaoBoletoItemService loteGeracaoBoletoItemService;

  @Override
  public Long process(Long idItem) {
    log.debug("Gerando boletos para o item ID: {}", idItem);
    loteGeracaoBoletoItemService.gerarBoletosParaOItem(idItem);
    return idItem;
  }
}
