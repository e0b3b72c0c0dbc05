/*
 * Ends each chunk without writing anything; the exclusion work happens in the processor.
 */
package br.com.ralronex.tributos.batch.negativacao;

import br.com.ralronex.tributos.dto.negativacao.NegativacaoResumoDTO;

import java.util.List;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class ExclusaoRegistroNegativacaoBatchWriter implements ItemWriter<NegativacaoResumoDTO> {

    /**
     * Every non-null item that reaches here still counts in the step's write count, which the job
     * listener reports as successes.
     */
    @Override
    public void write(List<? extends NegativacaoResumoDTO> items) throws Exception {
        // Do nothing
    }

}
