/*
 * HTTP endpoints under /api/logradouros-testada-exercicio add an RSQL-filtered summary listing and
 * a bulk update to the inherited CRUD operations. Both handlers delegate to
 * LogradouroTestadaExercicioService. The bulk update validates the search expression, loads every
 * matching record unpaged, and then passes the whole set to the service's batchUpdate.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.LogradouroTestadaExercicio;
import br.com.ralronex.tributos.dto.LogradouroBatchUpdateDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.LogradouroTestadaExercicioResumoDTO;
import br.com.ralronex.tributos.service.LogradouroTestadaExercicioService;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/logradouros-testada-exercicio")
public class LogradouroTestadaExercicioResource extends CrudResource<LogradouroTestadaExercicio, Long> {

    private final LogradouroTestadaExercicioService logradouroTestadaExercicioService;

    public LogradouroTestadaExercicioResource(LogradouroTestadaExercicioService logradouroTestadaExercicioService) {
        this.logradouroTestadaExercicioService = logradouroTestadaExercicioService;
    }

    @GetMapping(path = "/resumo-dto")
    public ResponseEntity<Page<LogradouroTestadaExercicioResumoDTO>> findResumoDTO(@RequestParam String search, Pageable pageable) {
        Page<LogradouroTestadaExercicio> result = logradouroTestadaExercicioService.findByRsql(search, pageable);
        // Page.map keeps the total count and page information while converting each entity to its
        // summary DTO.
        return ResponseEntity.ok(result.map(LogradouroTestadaExercicioResumoDTO::from));
    }

    @PutMapping(path = "/batch-update")
    public ResponseEntity<Void> batchUpdate(@RequestBody LogradouroBatchUpdateDTO batchUpdateDTO) {
        // Validation runs before the query, so a rejected search expression stops the request
        // before any record is loaded or changed.
        logradouroTestadaExercicioService.validateBatchUpdateSearch(batchUpdateDTO.getSearch());
        // Pageable.unpaged() returns all matches in one page, so a broad search brings every
        // matching record into memory for the update.
        Page<LogradouroTestadaExercicio> logradouroTestadaExercicios = logradouroTestadaExercicioService.findByRsql(batchUpdateDTO.getSearch(), Pageable.unpaged());
        logradouroTestadaExercicioService.batchUpdate(batchUpdateDTO, logradouroTestadaExercicios);
        return ResponseEntity.ok().build();
    }
}
