/*
 * Persists each processed chunk by asking the factory for the maintenance service that matches the
 * records' type, then updating the whole chunk in one call.
 */
package br.com.ralronex.tributos.batch.simam.ajustenrcreditoenrdivida;

import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.BaseArquivoSimAmDTO;
import br.com.ralronex.tributos.service.simam.conferencia.manutencaoarquivo.ManutencaoArquivoSimAmFactory;
import br.com.ralronex.tributos.service.simam.conferencia.manutencaoarquivo.ManutencaoArquivoSimAmService;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
@StepScope
@RequiredArgsConstructor
public class AtribuirNrCreditoNrDividaWriter implements ItemWriter<BaseArquivoSimAmDTO> {

    private final ManutencaoArquivoSimAmFactory manutencaoArquivoSimAmFactory;

    @Override
    public void write(List<? extends BaseArquivoSimAmDTO> list) throws Exception {
        // An empty or null chunk writes nothing.
        if (!CollectionUtils.isEmpty(list)) {

            // The service is chosen from the first item only, so every item in the chunk must
            // share its record type; each reader shown yields a single DTO type.
            ManutencaoArquivoSimAmService<BaseArquivoSimAmDTO> service = manutencaoArquivoSimAmFactory.getService(list.get(0).getTipoRegistroSimAm());

            service.updateAll((List<BaseArquivoSimAmDTO>) list);
        }
    }

}
