/*
 * Hand-written CRUD-style REST endpoints under /api/logradourotrechos exchange LogradouroTrechoDTO
 * for LogradouroTrecho records instead of inheriting CrudResource. The lookup by district, sector
 * and trecho number queries the repository directly and returns the entity. Listing, fetching,
 * saving, updating, logical deletion and restoring go through LogradouroTrechoService. The
 * class-level @Transactional runs each handler in one transaction, so DTO conversion happens
 * before it ends.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.domain.LogradouroTrecho;
import br.com.ralronex.tributos.dto.LogradouroTrechoDTO;
import br.com.ralronex.tributos.repository.LogradouroTrechoRepository;
import br.com.ralronex.tributos.service.LogradouroTrechoService;

import java.net.URI;

import javax.transaction.Transactional;
import javax.validation.Valid;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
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
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

@RestController
@AllArgsConstructor(onConstructor = @__(@Autowired))
@RequestMapping("/api/logradourotrechos")
@Transactional
public class LogradouroTrechoResource {

    /**
     * Used only for the district, sector and number lookup. Every other handler goes through the
     * service.
     */
    private final LogradouroTrechoRepository logradouroTrechoRepository;

    private final LogradouroTrechoService logradouroTrechoService;

    /**
     * This mapping matches only when all three query parameters are present, so a request like
     * ?distrito=01&setor=02&logradourotrecho=5 is routed here instead of to findAllDto.
     */
    @GetMapping(params = {"distrito", "setor", "logradourotrecho"})
    public ResponseEntity<LogradouroTrecho> findOne(@RequestParam("distrito") String distrito,
            @RequestParam("setor") String setor,
            @RequestParam("logradourotrecho") Long logradouroTrecho) {
        LogradouroTrecho logradouroTrechoEntity = logradouroTrechoRepository
            .findBySetorDistritoDistritoAndSetorSetorAndLogradouroTrecho(distrito, setor, logradouroTrecho);
        // When no record matches, the repository result is null and the response is 200 with an
        // empty body, unlike findOneDto, which answers 404.
        return ResponseEntity.ok(logradouroTrechoEntity);
    }

    @GetMapping
    public ResponseEntity<Page<LogradouroTrechoDTO>> findAllDto(@RequestParam(value = "search", required = false) String search, Pageable pageable) {
        // When the search parameter is absent, search is null and is passed to findByRsql as it
        // is. Page.map keeps the paging metadata.
        return ResponseEntity.ok(logradouroTrechoService.findByRsql(search, pageable).map(LogradouroTrechoDTO::from));
    }

    @GetMapping("/{id}")
    public ResponseEntity<LogradouroTrechoDTO> findOneDto(@PathVariable("id") Long id) {
        // An unknown id produces a 404 response instead of an exception.
        return logradouroTrechoService.findById(id)
            .map(LogradouroTrechoDTO::from)
            .map(ResponseEntity::ok)
            .orElse(ResponseEntity.notFound().build());
    }

    @PostMapping
    public ResponseEntity<LogradouroTrechoDTO> save(@RequestBody @Valid LogradouroTrechoDTO logradouroTrecho) {
        LogradouroTrecho trecho = logradouroTrechoService.saveDto(logradouroTrecho);
        // The Location header is built from the current request URL plus the new id. For example,
        // a POST to /api/logradourotrechos that saves id 42 gives /api/logradourotrechos/42. The
        // id is read after saveDto, so it is the one assigned on save.
        ServletUriComponentsBuilder builder = ServletUriComponentsBuilder.fromCurrentRequest();
        URI uriLocation = builder.path("/{id}").buildAndExpand(trecho.getId()).toUri();
        return ResponseEntity.created(uriLocation).body(LogradouroTrechoDTO.from(trecho));
    }

    @PutMapping(value = "/{id}")
    public ResponseEntity<LogradouroTrechoDTO> update(@PathVariable Long id, @RequestBody @Valid LogradouroTrechoDTO logradouroTrecho) {
        // The id comes from the path and is handed to updateDto together with the validated body,
        // and the returned entity is converted back to a DTO.
        return ResponseEntity.ok(LogradouroTrechoDTO.from(logradouroTrechoService.updateDto(id, logradouroTrecho)));
    }

    @DeleteMapping(value = "/{id}")
    public ResponseEntity<LogradouroTrechoDTO> exclusaoLogica(@PathVariable Long id) {
        // DELETE does not remove the row. The record is marked as logically deleted and returned,
        // and PUT /{id}/restore reverses this through desfazerExclusaoLogica.
        LogradouroTrecho logradouroTrecho = logradouroTrechoService.marcarComoExclusaoLogica(id);
        return ResponseEntity.ok(LogradouroTrechoDTO.from(logradouroTrecho));
    }

    @PutMapping(value = "/{id}/restore")
    public ResponseEntity<LogradouroTrechoDTO> reabilitarExclusaoLogica(@PathVariable Long id) {
        LogradouroTrecho logradouroTrecho = logradouroTrechoService.desfazerExclusaoLogica(id);
        return ResponseEntity.ok(LogradouroTrechoDTO.from(logradouroTrecho));
    }
}
