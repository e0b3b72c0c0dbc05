/*
 * Logs, for each chunk, how many results succeeded and failed plus the title and message of each
 * failure; it writes nothing else.
 */
package br.com.ralronex.tributos.batch.cenprotms.gerarprotesto;

import br.com.ralronex.tributos.dto.cenprot.CenprotMSRetornoDTO;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@Component
@StepScope
@Slf4j
@RequiredArgsConstructor
public class GerarProtestoCenprotMSBatchWriter implements ItemWriter<CenprotMSRetornoDTO> {

    @Override
    public void write(List<? extends CenprotMSRetornoDTO> items) throws Exception {
        log.debug("Gravando resultado de {} envios ao CENPROTMS", items.size());

        // Example: a chunk of 10 with 7 successful items logs "Sucessos: 7, Erros: 3" and then
        // three error lines.
        long sucessos = items.stream()
                .mapToLong(item -> item.isSucesso() ? 1 : 0)
                .sum();

        long erros = items.size() - sucessos;

        log.info("Batch CENPROTMS - Sucessos: {}, Erros: {}", sucessos, erros);

        // Only failed items are logged one by one; successes appear only in the count above.
        items.stream()
                .filter(item -> !item.isSucesso())
                .forEach(item -> log.error("Erro no envio: {} - {}", item.getTitulo(), item.getMensagem()));
    }
}
