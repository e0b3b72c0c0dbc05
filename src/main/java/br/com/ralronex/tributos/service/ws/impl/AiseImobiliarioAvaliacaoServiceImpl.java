/*
 * Placeholder AISE implementation of the property-valuation service for when the "rest" profile is
 * not active. Both operations always throw UnsupportedOperationException with the same message, so
 * callers under this profile never receive valuation values.
 */
package br.com.ralronex.tributos.service.ws.impl;

import br.com.ralronex.tributos.dto.ValoresAvaliacaoImobiliarioDTO;
import br.com.ralronex.tributos.params.ImobiliarioSegmentoParams;
import br.com.ralronex.tributos.service.ws.AiseImobiliarioAvaliacaoService;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Service
@Profile("!rest")
public class AiseImobiliarioAvaliacaoServiceImpl implements AiseImobiliarioAvaliacaoService {


    /**
     * Shared message for both operations; neither reads its arguments before throwing.
     */
    private static final String METODO_NAO_IMPLEMENTADO = "Unsupported Operation.";

    @Override
    public ValoresAvaliacaoImobiliarioDTO calcularValoresAvaliacao(Long tipoCadastro, Long cadastroGeral) {
        throw new UnsupportedOperationException(METODO_NAO_IMPLEMENTADO);
    }

    @Override
    public ValoresAvaliacaoImobiliarioDTO calcularValoresSegmento(ImobiliarioSegmentoParams segmento) {
        throw new UnsupportedOperationException(METODO_NAO_IMPLEMENTADO);
    }
}
