/*
 * Ends a chunk step with a writer that receives each chunk of calculation print-lot item DTOs and
 * does nothing with it, so this writer persists nothing.
 */
package br.com.ralronex.tributos.batch.calculoloteimpressaogeracaocarne;

import br.com.ralronex.tributos.calculo.dto.CalculoLoteImpressaoItemDTO;

import java.util.List;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class CalculoGeracaoCarneBatchWriter implements ItemWriter<CalculoLoteImpressaoItemDTO> {
    @Override
    public void write(List<? extends CalculoLoteImpressaoItemDTO> items) {
        // Sem escrita.
    }
}
