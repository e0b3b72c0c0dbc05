/*
 * Selects the response processor for an operation type from every CenprotMSResponseProcessor bean
 * that Spring injects, matching on getTipo.
 */
package br.com.ralronex.tributos.service.cenprotms.processor;

import br.com.ralronex.tributos.enums.cenprot.ProcessorType;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class CenprotMSResponseProcessorFactory {

    private final List<CenprotMSResponseProcessor<?>> processadores;

    @SuppressWarnings("unchecked")
    public <T> CenprotMSResponseProcessor<T> obterProcessador(ProcessorType tipo) {
        // If two processors report the same type, the first in the list wins, and an unmatched
        // type throws IllegalArgumentException. The cast is unchecked, so a T that differs from
        // the processor's real response type surfaces later as ClassCastException.
        return (CenprotMSResponseProcessor<T>) processadores.stream()
                .filter(p -> p.getTipo() == tipo)
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException(
                        "Nenhum processador encontrado para: " + tipo));
    }
}
