/*
 * Provides create, read, search, update and delete for ITBI parameters under /api/parametros-itbi,
 * exchanging DTOs while ParametroItbiService does all mapping and persistence. It does not extend
 * the CRUD base, so every route is declared here. It also offers a lookup for the current exercise
 * and a list of the available rate-application types.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.dto.ParametroItbiDTO;
import br.com.ralronex.tributos.dto.ParametroItbiFlatDTO;
import br.com.ralronex.tributos.enums.parametroitbi.TipoAplicacaoAliquotaItbi;
import br.com.ralronex.tributos.service.ParametroItbiService;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/parametros-itbi")
public class ParametroItbiResource {

    private final ParametroItbiService parametroItbiService;

    public ParametroItbiResource(final ParametroItbiService parametroItbiService) {
        this.parametroItbiService = parametroItbiService;
    }

    /**
     * Returns the DTO form of the record; findOneDTO decides what happens for an unknown id.
     */
    @GetMapping("/{id}")
    public ResponseEntity<ParametroItbiDTO> findOne(@PathVariable Long id) {
        return ResponseEntity.ok(parametroItbiService.findOneDTO(id));
    }

    /**
     * search is optional and reaches the service as null when it is omitted; Spring fills the
     * Pageable from page, size and sort.
     */
    @GetMapping
    public ResponseEntity<Page<ParametroItbiDTO>> findAll(@RequestParam(value = "search", required = false) String search, Pageable pageable) {
        return ResponseEntity.ok(parametroItbiService.searchDto(search, pageable));
    }

    /**
     * Takes no parameters: the service determines the current record itself and returns it as a
     * flat DTO.
     */
    @GetMapping("/exercicio-atual")
    public ResponseEntity<ParametroItbiFlatDTO> findByEntidadeAndExercicio() {
        return ResponseEntity.ok(parametroItbiService.getParametroItbiExercicioAtual());
    }

    /**
     * Answers 200 with the created DTO returned by the service, not 201.
     */
    @PostMapping
    public ResponseEntity<ParametroItbiDTO> create(@RequestBody ParametroItbiDTO dto) {
        return ResponseEntity.ok(parametroItbiService.create(dto));
    }

    /**
     * The path id is passed to the service alongside the body, and the service decides how the two
     * are combined.
     */
    @PutMapping("/{id}")
    public ResponseEntity<ParametroItbiDTO> update(@PathVariable Long id, @RequestBody ParametroItbiDTO dto) {
        return ResponseEntity.ok(parametroItbiService.update(id, dto));
    }

    /**
     * Although the method is typed with the DTO, the response is 204 with no body.
     */
    @DeleteMapping("/{id}")
    public ResponseEntity<ParametroItbiDTO> delete(@PathVariable Long id) {
        parametroItbiService.delete(id);
        return ResponseEntity.noContent().build();
    }

    /**
     * Returns the array produced by the enum's disponiveis method, serialized as JSON; no service
     * or storage is involved.
     */
    @GetMapping("/tipo-aplicacao-aliquota-diferenciada/disponivel")
    public ResponseEntity<TipoAplicacaoAliquotaItbi[]> getTipoAplicacaoAliquotaITBI() {
        return ResponseEntity.ok(TipoAplicacaoAliquotaItbi.disponiveis());
    }

}
