/*
 * Hands each chunk of alvará send results, including the ERRO results built by the processor, to
 * the send service in a single call.
 */
package br.com.ralronex.tributos.batch.enviosisobra;

import br.com.ralronex.tributos.service.sisobra.SisObraAlvaraEnvioService;
import br.com.ralronex.tributos.service.sisobra.SisObraDocumentoEnvioResult;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class EnvioSisobraAlvaraWriter implements ItemWriter<SisObraDocumentoEnvioResult> {

    private final SisObraAlvaraEnvioService envioService;

    @Override
    public void write(List<? extends SisObraDocumentoEnvioResult> items)
    {
        // List.copyOf turns the wildcard-typed chunk into a plain List of results, and it throws
        // if any element is null.
        envioService.persistirAlvarasParaEnvio(List.copyOf(items));
    }
}
