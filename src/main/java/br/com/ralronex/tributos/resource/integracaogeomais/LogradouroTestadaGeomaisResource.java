/*
 * Exposes endpoints under /api/elogeo/logradouro-testada for listing, reading, searching, creating
 * and updating testadas. LogradouroTestadaElogeoService does all lookups, conversion and
 * persistence, while this class only binds requests and wraps results. Create and update both call
 * saveGeomaisDTO: POST passes TRUE and a null id, and PUT passes FALSE and the id from the path.
 * The search endpoint binds query parameters into LogradouroTestadaElogeoSearchRequest, validates
 * them, and hands the resulting RSQL string to the service together with the paging.
 */
package br.com.ralronex.tributos.resource.integracaogeomais;

import br.com.ralronex.tributos.dto.integracaoelogeo.LogradouroTestadaElogeoSearchRequest;
import br.com.ralronex.tributos.dto.integracaogeomais.LogradouroTestadaGeomaisDTO;
import br.com.ralronex.tributos.dto.integracaogeomais.LogradouroTestadaPostGeomaisDTO;
import br.com.ralronex.tributos.service.integracaogeomais.LogradouroTestadaElogeoService;

import io.swagger.annotations.ApiOperation;

import java.net.URI;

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
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/elogeo/logradouro-testada")
public class LogradouroTestadaGeomaisResource {

  private final LogradouroTestadaElogeoService logradouroTestadaElogeoService;

  public LogradouroTestadaGeomaisResource(LogradouroTestadaElogeoService logradouroTestadaElogeoService) {
    this.logradouroTestadaElogeoService = logradouroTestadaElogeoService;
  }

  @ApiOperation("Retorna uma lista de testadas")
  @GetMapping
  public ResponseEntity<Page<LogradouroTestadaGeomaisDTO>> findAllDTO(Pageable page) {
    // The service already returns DTOs, so no mapping happens here.
    return ResponseEntity.ok(logradouroTestadaElogeoService.findAllGeomaisDTO(page));
  }

  @ApiOperation("Retorna uma testada em específico")
  @GetMapping("/{id}")
  public ResponseEntity<LogradouroTestadaGeomaisDTO> findById(@PathVariable Long id) {
    // Nothing here checks for absence; the result for an unknown id is whatever findByIdGeomaisDTO
    // returns or throws.
    return ResponseEntity.ok(logradouroTestadaElogeoService.findByIdGeomaisDTO(id));
  }

  @ApiOperation("Faz uma pesquisa específica pelos campos logradouro, facequadra e lado")
  @GetMapping("/pesquisa")
  public ResponseEntity<Page<LogradouroTestadaGeomaisDTO>> findByRsql(
    @Valid LogradouroTestadaElogeoSearchRequest request,
    Pageable pageable) {
    // A validation error in the bound request stops the call before toRsqlSeach builds the filter
    // string.
    return ResponseEntity.ok(logradouroTestadaElogeoService.findByRsql(request.toRsqlSeach(), pageable));
  }

  @ApiOperation("Altera as informações de uma testada existente")
  @PutMapping("/{id}")
  public ResponseEntity<LogradouroTestadaGeomaisDTO> update(@PathVariable Long id,
    @RequestBody @Valid LogradouroTestadaPostGeomaisDTO logradouroTestadaPostGeomaisDTO) {
    // @Valid checks the body before the service is called; FALSE with the path id selects an
    // update of that testada.
    return ResponseEntity
      .ok(logradouroTestadaElogeoService.saveGeomaisDTO(logradouroTestadaPostGeomaisDTO, Boolean.FALSE, id));
  }

  @ApiOperation("Grava uma nova testada")
  @PostMapping
  public ResponseEntity<LogradouroTestadaGeomaisDTO> save(
    @RequestBody @Valid LogradouroTestadaPostGeomaisDTO logradouroTestadaPostGeomaisDTO) {
    // Location is an empty URI, so the 201 response points at no resource and the saved testada is
    // available only in the body.
    return ResponseEntity.created(URI.create("")).body(logradouroTestadaElogeoService.saveGeomaisDTO(
      logradouroTestadaPostGeomaisDTO, Boolean.TRUE, null));
  }

}
