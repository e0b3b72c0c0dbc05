/*
 * Writer that does nothing. The processor already saved each carnê, so each chunk's list is
 * accepted and dropped.
 */
package br.com.ralronex.tributos.batch.correcaocarnecalculo;

import br.com.ralronex.tributos.domain.Bloqueto;

import java.util.List;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class CorrecaoCarneCalculoBatchWriter implements ItemWriter<Bloqueto> {
    @Override
    public void write(List<? extends Bloqueto> list) throws Exception {

        // Do tudo no Processor
    }
}
