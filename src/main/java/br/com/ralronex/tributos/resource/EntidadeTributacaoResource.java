/*
 * Extends the generic CRUD endpoints for EntidadeTributacao with one lookup. That lookup finds the
 * tax settings of the principal entity for the current exercicio. It chains EntidadeRepository,
 * ExercicioService and EntidadeTributacaoRepository.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.domain.EntidadeTributacao;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.EntidadeTributacaoRepository;
import br.com.ralronex.tributos.service.ExercicioService;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/entidade-tributacao")
public class EntidadeTributacaoResource extends CrudResource<EntidadeTributacao, Long> {
    private final EntidadeRepository entidadeRepository;

    private final EntidadeTributacaoRepository entidadeTributacaoRepository;

    private final ExercicioService exercicioService;


    public EntidadeTributacaoResource(EntidadeRepository entidadeRepository, EntidadeTributacaoRepository entidadeTributacaoRepository, ExercicioService exercicioService) {
        this.entidadeRepository = entidadeRepository;
        this.entidadeTributacaoRepository = entidadeTributacaoRepository;
        this.exercicioService = exercicioService;
    }

    /**
     * The entidade request header must be present, or Spring rejects the request.
     */
    @GetMapping("/entidade")
    public ResponseEntity<EntidadeTributacao> findByEntidade(@RequestHeader("entidade") Long entidade) {
        // The entity is found through the principal flag, not through the header value.
        Entidade entidadeEntity = entidadeRepository.findByEntidadeprincipal();
        // If no settings exist for that exercicio, the body is empty with status 200.
        EntidadeTributacao entidadeTributacao = entidadeTributacaoRepository.findByEntidadeIdAndExercicio(entidadeEntity.getId(), exercicioService.getExercicio());
        return ResponseEntity.ok(entidadeTributacao);
    }
}
