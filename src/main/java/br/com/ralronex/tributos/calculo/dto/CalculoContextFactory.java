/*
 * Maps each OrigemDadosCalculo to its own CalculoContext subclass and returns a new instance on
 * every call, so no cache or trace state is shared between calculations; an origin without an
 * entry fails with EloValidationException.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.calculo.OrigemDadosCalculo;

import java.util.Map;

import static br.com.ralronex.tributos.domain.calculo.OrigemDadosCalculo.IMOBILIARIO;
import static br.com.ralronex.tributos.domain.calculo.OrigemDadosCalculo.MOBILIARIO;
import static br.com.ralronex.tributos.domain.calculo.OrigemDadosCalculo.PROJETO;
import static br.com.ralronex.tributos.domain.calculo.OrigemDadosCalculo.RURAL;

public class CalculoContextFactory {

    private CalculoContextFactory() {
    }

    public static CalculoContext getContext(OrigemDadosCalculo origemDadosCalculo) {
        // Map.of builds all four contexts on each call and only the chosen one is returned.
        Map<OrigemDadosCalculo, CalculoContext> contextMap = Map.of(
                IMOBILIARIO, new CalculoImobiliarioContext(),
                MOBILIARIO, new CalculoMobiliarioContext(),
                RURAL, new CalculoRuralContext(),
                PROJETO, new CalculoProjetoContext()
        );
        CalculoContext context = contextMap.getOrDefault(origemDadosCalculo, null);
        // An origin missing from the map is reported by its name.
        if (context == null)
            throw new EloValidationException(String.format("Não há implementação de cálculo para a origem de dados %s.", origemDadosCalculo.name()));
        return context;
    }

}
