package br.com.ralronex.tributos.batch.cda.simulacao;

import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItem;

import java.util.List;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class SimulacaoLoteCdaBatchWriter implements ItemWriter<LoteCdaItem> {
    @Override
    public void write(final List<? extends LoteCdaItem> list) {
        // Nada a gravar aqui: os itens já são salvos pelo processor.
    }
}
