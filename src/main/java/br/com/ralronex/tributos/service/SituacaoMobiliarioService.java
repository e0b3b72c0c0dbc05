/*
 * Provides CRUD for SituacaoMobiliario through CrudService and adds one lookup that passes
 * straight to a repository query named for the situation type's encerramento flag.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.SituacaoMobiliario;
import br.com.ralronex.tributos.repository.SituacaoMobiliarioRepository;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class SituacaoMobiliarioService extends CrudService<SituacaoMobiliario, Long> {

    private final SituacaoMobiliarioRepository situacaoMobiliarioRepository;

    public SituacaoMobiliarioService(SituacaoMobiliarioRepository situacaoMobiliarioRepository) {
        this.situacaoMobiliarioRepository = situacaoMobiliarioRepository;
    }

    /**
     * Returns the repository's list as given, with no further filtering here.
     */
    public List<SituacaoMobiliario> findSituacaoByEncerramentoFalse() {
        return situacaoMobiliarioRepository.findByTipoSituacaoMobiliarioEncerramentoFalse();
    }
}
