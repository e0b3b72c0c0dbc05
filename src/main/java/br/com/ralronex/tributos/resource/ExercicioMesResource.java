/*
 * Adds three routes to the inherited ExercicioMes CRUD endpoints, which are keyed by the composite
 * ExercicioMesId. The routes work on a competencia within an exercicio. Each route passes its path
 * values unchanged to ExercicioMesService and wraps the result in a 200.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.ExercicioMesId;
import br.com.ralronex.tributos.domain.exerciciomes.ExercicioMes;
import br.com.ralronex.tributos.service.ExercicioMesService;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/exercicio-mes")
@RequiredArgsConstructor
public class ExercicioMesResource extends CrudResource<ExercicioMes, ExercicioMesId> {

    private final ExercicioMesService exercicioMesService;

    /**
     * One POST route serves both closing and opening. The service decides which one happens and
     * returns the resulting ExercicioMes.
     */
    @PostMapping("/fechar-abrir-competencia/{competencia}/{exercicio}")
    public ResponseEntity<ExercicioMes> fecharAbrirCompetencia(@PathVariable Long competencia, @PathVariable Long exercicio) {
        return ResponseEntity.ok(exercicioMesService.fecharAbrirCompetencia(competencia, exercicio));
    }

    /**
     * Path order is competencia then exercicio, the same order in which they are handed to the
     * service.
     */
    @GetMapping("/consultar-competencia/{competencia}/{exercicio}")
    public ResponseEntity<ExercicioMes> consultarCompetencia(@PathVariable Long competencia, @PathVariable Long exercicio) {
        return ResponseEntity.ok(exercicioMesService.consultarCompetencia(competencia, exercicio));
    }

    @GetMapping("/consultar-competencias/{exercicio}")
    public ResponseEntity<List<ExercicioMes>> consultarCompetencias(@PathVariable Long exercicio) {
        // Returns the service's list of ExercicioMes records for the given exercicio, all under
        // one 200.
        return ResponseEntity.ok(exercicioMesService.consultarCompetencias(exercicio));
    }
}
