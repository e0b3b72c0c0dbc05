/*
 * Receives each chunk of lookup results and only logs them: counts of successes and errors, a
 * warning per failed item with its title and message, and a debug line per successful one; nothing
 * is persisted here.
 */
package br.com.ralronex.tributos.batch.cenprotms.consultarprotesto;

import br.com.ralronex.tributos.dto.cenprot.CenprotMSRetornoDTO;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@StepScope
@Slf4j
public class ConsultarProtestoCenprotMSBatchWriter implements ItemWriter<CenprotMSRetornoDTO> {

    @Override
    public void write(List<? extends CenprotMSRetornoDTO> items) throws Exception {
        log.debug("Processando resultado de {} consultas ao CENPROTMS", items.size());
        // For a chunk of 5 with 2 failed results, sucessos is 3 and erros is 5 - 3 = 2.
        var sucessos = items.stream().mapToLong(item -> item.isSucesso() ? 1 : 0).sum();
        var erros = items.size() - sucessos;

        log.info("Batch Consulta CENPROTMS - Sucessos: {}, Erros: {}", sucessos, erros);

        items.stream()
            .filter(item -> !item.isSucesso())
            .forEach(item -> log.warn("Erro na consulta: {} - {}", item.getTitulo(), item.getMensagem()));
        items.stream()
            .filter(CenprotMSRetornoDTO::isSucesso)
            .forEach(item -> log.debug("Consulta bem-sucedida: {}", item.getTitulo()));
    }
}
