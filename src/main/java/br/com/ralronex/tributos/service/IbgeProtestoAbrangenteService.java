/*
 * Read-only service for IbgeProtestoAbrangente entities that adds a single lookup by comarca IBGE
 * code.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.protesto.IbgeProtestoAbrangente;
import br.com.ralronex.tributos.repository.IbgeProtestoAbrangenteRepository;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class IbgeProtestoAbrangenteService extends ReadOnlyService<IbgeProtestoAbrangente, Long> {

    private final IbgeProtestoAbrangenteRepository ibgeProtestoAbrangenteRepository;

    /**
     * Delegates to the repository and returns its result unchanged, which is null when no row
     * matches the code.
     */
    public IbgeProtestoAbrangente findByCodIbgeComarcaAbrangente(final Long ibge) {
        return ibgeProtestoAbrangenteRepository.findByCodIbgeComarcaAbrangente(ibge);
    }

}
