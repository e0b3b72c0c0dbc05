/*
 * Offers a single paged search over Sanepar registrations (matrículas), forwarding the optional
 * search text and the Spring paging parameters to SaneparMatriculaService, which builds the DTO
 * page.
 */
package br.com.ralronex.tributos.resource.sanepar;

import br.com.ralronex.tributos.dto.sanepar.SaneparMatriculaDTO;
import br.com.ralronex.tributos.service.sanepar.SaneparMatriculaService;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllArgsConstructor(onConstructor = @__({@Autowired}))
@RequestMapping("/api/sanepar-matricula")
public class SaneparMatriculaResource {

    private final SaneparMatriculaService saneparMatriculaService;

    @GetMapping("/search")
    public ResponseEntity<Page<SaneparMatriculaDTO>> findAllListagem(
        @RequestParam(value = "search", required = false) String search, Pageable pageable) {
        // When the search parameter is missing the service receives null. Page, size and sort come
        // from the Pageable resolved from the query string.
        return ResponseEntity.ok(saneparMatriculaService.getAllMatriculas(search, pageable));
    }

}
