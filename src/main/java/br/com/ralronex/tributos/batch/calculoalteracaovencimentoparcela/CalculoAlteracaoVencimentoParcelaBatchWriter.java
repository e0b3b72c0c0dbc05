/*
 * Receives the items of the installment due date change step and does nothing with them; the
 * processor makes the changes.
 */
package br.com.ralronex.tributos.batch.calculoalteracaovencimentoparcela;

import br.com.ralronex.tributos.calculo.dto.CalculoLoteImpressaoItemDTO;

import java.util.List;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@StepScope
@Component
public class CalculoAlteracaoVencimentoParcelaBatchWriter implements
    ItemWriter<CalculoLoteImpressaoItemDTO> {
  @Override
  public void write(List<? extends CalculoLoteImpressaoItemDTO> items) {
  }
}
