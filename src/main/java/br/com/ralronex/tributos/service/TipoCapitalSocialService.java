/*
 * Spring service that exposes TipoCapitalSocial records through a single read method, delegating
 * to its injected repository rather than extending the shared CRUD base.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.TipoCapitalSocial;
import br.com.ralronex.tributos.repository.TipoCapitalSocialRepository;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class TipoCapitalSocialService {

    private final TipoCapitalSocialRepository tipoCapitalSocialRepository;

    public TipoCapitalSocialService(final TipoCapitalSocialRepository tipoCapitalSocialRepository) {
        this.tipoCapitalSocialRepository = tipoCapitalSocialRepository;
    }

    /**
     * Returns every row, with no paging or filtering.
     */
    public List<TipoCapitalSocial> findAll() {
        return tipoCapitalSocialRepository.findAll();
    }
}
