/*
 * Sends each chunk of habite-se send results to the service for persistence, one service call per
 * chunk.
 */
package br.com.ralronex.tributos.batch.enviosisobra;

import br.com.ralronex.tributos.service.sisobra.SisObraDocumentoEnvioResult;
import br.com.ralronex.tributos.service.sisobra.SisObraHabiteseEnvioService;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class EnvioSisobraHabiteseWriter implements ItemWriter<SisObraDocumentoEnvioResult> {

    private final SisObraHabiteseEnvioService envioService;

    @Override
    public void write(List<? extends SisObraDocumentoEnvioResult> items)
    {
        // Copying gives the service a List of the exact result type. List.copyOf rejects null
        // elements, and the processor never returns one.
        envioService.persistirHabitesesParaEnvio(List.copyOf(items));
    }
}
