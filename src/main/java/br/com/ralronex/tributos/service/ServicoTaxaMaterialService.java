/*
 * Lists the ServicoTaxaMaterial rows of a tipo de requerimento for the current exercício and the
 * principal entidade. Both scope values are looked up on each call rather than passed in.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.common.service.EntidadeService;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ServicoTaxaMaterial;
import br.com.ralronex.tributos.domain.ServicoTaxaMaterialId;
import br.com.ralronex.tributos.repository.ServicoTaxaMaterialRepository;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ServicoTaxaMaterialService extends CrudService<ServicoTaxaMaterial, ServicoTaxaMaterialId> {

    private final ExercicioService exercicioService;
    private final EntidadeService entidadeService;
    private final ServicoTaxaMaterialRepository repository;

    public ServicoTaxaMaterialService(ExercicioService exercicioService, ServicoTaxaMaterialRepository repository, EntidadeService entidadeService) {
        this.exercicioService = exercicioService;
        this.repository = repository;
        this.entidadeService = entidadeService;
    }

    /**
     * The exercício comes from ExercicioService and the entidade from findEntidadePrincipal, so
     * the same id can return different rows as the current exercício changes.
     */
    public List<ServicoTaxaMaterial> findAllServicosByTipoRequerimento(Long idTipoRequerimento) {
        Long exercicioCorrente = exercicioService.getExercicio();
        Long entidadePrincipal = entidadeService.findEntidadePrincipal().getId();
        return repository.findByTipoRequerimentoIdAndIdExercicioAndIdEntidade(idTipoRequerimento, exercicioCorrente, entidadePrincipal);
    }
}
