/*
 * Provides CRUD for SituacaoImobiliario through CrudService and adds a findAll that reads rows
 * straight from its own repository.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.SituacaoImobiliario;
import br.com.ralronex.tributos.repository.SituacaoImobiliarioRepository;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class SituacaoImobiliarioService extends CrudService<SituacaoImobiliario, Long> {

    private final SituacaoImobiliarioRepository situacaoImobiliarioRepository;

    public SituacaoImobiliarioService(SituacaoImobiliarioRepository situacaoImobiliarioRepository) {
        this.situacaoImobiliarioRepository = situacaoImobiliarioRepository;
    }

    /**
     * Delegates to the injected repository rather than to CrudService, returning its list as
     * given.
     */
    public List<SituacaoImobiliario> findAll() {
        return situacaoImobiliarioRepository.findAll();
    }
}
