/*
 * Service for DebitoTributoIsencao records keyed by DebitoTributoIsencaoId. It inherits CRUD
 * operations from CrudService and adds one query that lists the isenções of a given debit tributo
 * id as consultation DTOs.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.DebitoTributoIsencao;
import br.com.ralronex.tributos.domain.DebitoTributoIsencaoId;
import br.com.ralronex.tributos.dto.DebitoTributoIsencaoConsultaDTO;
import br.com.ralronex.tributos.repository.DebitoTributoIsencaoRepository;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class DebitoTributoIsencaoService extends CrudService<DebitoTributoIsencao, DebitoTributoIsencaoId> {

    private final DebitoTributoIsencaoRepository debitoTributoIsencaoRepository;


    public DebitoTributoIsencaoService(DebitoTributoIsencaoRepository debitoTributoIsencaoRepository) {
        this.debitoTributoIsencaoRepository = debitoTributoIsencaoRepository;
    }

    /**
     * Delegates directly to the repository, with no filtering or mapping here.
     */
    public List<DebitoTributoIsencaoConsultaDTO> findIsencoesByDebitoTributo(Long id) {
        return debitoTributoIsencaoRepository.findIsencoesByDebitoTributo(id);
    }
}
