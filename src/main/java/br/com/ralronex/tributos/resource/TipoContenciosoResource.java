/*
 * Handles TipoContencioso over REST at /api/tipo-contencioso without a generic base class. Every
 * endpoint calls TipoContencioService and converts the returned entity to
 * TipoContenciosoResponseDTO before responding, so no endpoint here returns the entity itself. The
 * same DTO type is the request body for both create and update, and Bean Validation checks it
 * before the service sees it. Listing takes an optional RSQL search string together with Spring
 * paging parameters.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.domain.TipoContencioso;
import br.com.ralronex.tributos.dto.contencioso.TipoContenciosoResponseDTO;
import br.com.ralronex.tributos.service.TipoContencioService;

import javax.validation.Valid;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/tipo-contencioso")
public class TipoContenciosoResource {

  /**
   * Assigned only in the constructor, which Spring uses for injection because it is the class's
   * single constructor.
   */
  private TipoContencioService tipoContencioService;

  public TipoContenciosoResource(TipoContencioService tipoContencioService) {
    this.tipoContencioService = tipoContencioService;
  }

  /**
   * Without a search parameter, search is null and is passed as null to findByRsql. Page.map keeps
   * the page number, size and total count while it converts each entity to the DTO.
   */
  @GetMapping
  public ResponseEntity<Page<TipoContenciosoResponseDTO>> findAll(@RequestParam(value = "search", required = false) String search,
    Pageable pageable) {
    Page<TipoContencioso> tipoContenciosoPage = tipoContencioService.findByRsql(search, pageable);
    return ResponseEntity.ok(tipoContenciosoPage.map(TipoContenciosoResponseDTO::of));
  }

  /**
   * This method has no not-found branch of its own and always builds a 200 response from whatever
   * the service returns.
   */
  @GetMapping("/{id}")
  public ResponseEntity<TipoContenciosoResponseDTO> getTipoContencioso(@PathVariable Long id) {
    TipoContencioso tipoContencios = tipoContencioService.findTipoContenciosoById(id);
    return ResponseEntity.ok(TipoContenciosoResponseDTO.of(tipoContencios));
  }

  /**
   * The id comes from the path and is handed to the service next to the validated body; the entity
   * the service returns is converted back to the DTO.
   */
  @PutMapping("/{id}")
  public ResponseEntity<TipoContenciosoResponseDTO> update(@PathVariable Long id ,
                                                           @RequestBody @Valid TipoContenciosoResponseDTO tipoContenciosoResponseDTO) {
    TipoContencioso tipoContencios = tipoContencioService.update(id, tipoContenciosoResponseDTO);
    return ResponseEntity.ok(TipoContenciosoResponseDTO.of(tipoContencios));
  }

  /**
   * Answers 200 OK rather than 201 Created, with the created entity converted to the DTO.
   */
  @PostMapping
  public ResponseEntity<TipoContenciosoResponseDTO> create(@RequestBody @Valid TipoContenciosoResponseDTO tipoContenciosoResponseDTO) {
    TipoContencioso tipoContencios = tipoContencioService.create(tipoContenciosoResponseDTO);
    return ResponseEntity.ok(TipoContenciosoResponseDTO.of(tipoContencios));
  }

}
