/*
 * Lists street types through the Elogeo service and links or unlinks each one to a CIB street-type
 * domain entry. vincular loads the street type, resolves the optional CIB id, sets the link and
 * saves through the same Elogeo service.
 */
package br.com.ralronex.tributos.service.integracaocib;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.TipoLogradouro;
import br.com.ralronex.tributos.domain.TipoLogradouroCibDominio;
import br.com.ralronex.tributos.repository.TipoLogradouroCibDominioRepository;
import br.com.ralronex.tributos.service.integracaoelogeo.TipoLogradouroElogeoService;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class CibTipoLogradouroService {

    private final TipoLogradouroElogeoService tipoLogradouroElogeoService;
    private final TipoLogradouroCibDominioRepository tipoLogradouroCibDominioRepository;

    public Page<TipoLogradouro> buscar(final String search, final Pageable pageable) {
        // The search string is an RSQL filter, passed through unchanged along with the paging.
        return tipoLogradouroElogeoService.findByRsql(search, pageable);
    }

    public TipoLogradouro vincular(final Long idTipoLogradouro, final Long idTipoLogradouroCib) {
        TipoLogradouro tipoLogradouro = tipoLogradouroElogeoService.findById(idTipoLogradouro)
                .orElseThrow(() -> new EloValidationException(String.format(
                        "Tipo de logradouro '%d' não encontrado", idTipoLogradouro)));

        // A null CIB id clears the link, while an unknown non-null id throws before anything is
        // changed.
        TipoLogradouroCibDominio dominio = Optional.ofNullable(idTipoLogradouroCib)
                .map(id -> tipoLogradouroCibDominioRepository.findById(id)
                        .orElseThrow(() -> new EloValidationException(String.format(
                                "Tipo de logradouro do CIB '%d' não encontrado", id))))
                .orElse(null);

        // Replaces any previous link; linking the same id again just saves the same value.
        tipoLogradouro.setTipoLogradouroCib(dominio);
        return tipoLogradouroElogeoService.save(tipoLogradouro, null);
    }

}
