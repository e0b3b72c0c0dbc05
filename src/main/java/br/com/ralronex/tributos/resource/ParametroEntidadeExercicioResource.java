/*
 * Reads one parameter record keyed by entity, current exercise, module and parameter name under
 * /api/parametros-entidade-exercicio, beside the CRUD base it extends. The exercise is not taken
 * from the request; it comes from ExercicioService. The same query can therefore return a
 * different row whenever that service's answer changes.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicio;
import br.com.ralronex.tributos.repository.ParametroEntidadeExercicioRepository;
import br.com.ralronex.tributos.service.ExercicioService;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/parametros-entidade-exercicio")
public class ParametroEntidadeExercicioResource extends CrudResource<ParametroEntidadeExercicio, Long> {

    private final ParametroEntidadeExercicioRepository paramEntidadeExercRepository;
    private final ExercicioService exercicioService;

    public ParametroEntidadeExercicioResource(final ParametroEntidadeExercicioRepository paramEntidadeExercRepository, final ExercicioService exercicioService) {
        this.paramEntidadeExercRepository = paramEntidadeExercRepository;
        this.exercicioService = exercicioService;
    }

    /**
     * The params condition makes this mapping match only when both modulo and parametro are in the
     * query string. The entity id must arrive in the entidade header, and Spring rejects a request
     * without that header with 400.
     */
    @GetMapping(params = {"modulo", "parametro"})
    public ResponseEntity<ParametroEntidadeExercicio> findOne(@RequestParam("modulo") String modulo,
                                                              @RequestParam("parametro") String parametro,
                                                              @RequestHeader("entidade") Long entidade) {
        Long exercicio = exercicioService.getExercicio();
        // The key order is entity, exercise, module, parameter. If the repository returns null,
        // the response is still 200, with an empty body, because the result goes straight into ok.
        ParametroEntidadeExercicio parametroEntidadeExercicio = paramEntidadeExercRepository.findByKey(entidade, exercicio, modulo, parametro);
        return ResponseEntity.ok(parametroEntidadeExercicio);
    }
}
