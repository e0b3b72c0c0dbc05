/*
 * Extends the Feriado CRUD endpoints with a lookup of the holiday on a given date, read directly
 * from FeriadoRepository instead of a service.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.Feriado;
import br.com.ralronex.tributos.repository.FeriadoRepository;

import java.time.LocalDate;

import org.springframework.data.domain.Pageable;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/feriado")
public class FeriadoResource extends CrudResource<Feriado, Long> {

    private final FeriadoRepository feriadoRepository;

    public FeriadoResource(FeriadoRepository feriadoRepository) {
        this.feriadoRepository = feriadoRepository;
    }

    /**
     * params = "data" restricts this mapping to GET requests that carry the data query parameter.
     * The value must be an ISO date in yyyy-MM-dd form, or binding fails before the method runs.
     */
    @GetMapping(params = "data")
    public ResponseEntity<Feriado> findFeriadoByData(@RequestParam(required = true) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate data, Pageable pageable) {
        // The repository result is returned with 200 and no not-found check.
        return ResponseEntity.ok(feriadoRepository.findByData(data));
    }
}
