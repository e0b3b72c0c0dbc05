/*
 * Exposes read-only endpoints under /api/elogeo/logradouro that fetch logradouros through
 * LogradouroService's CidadeEntidadePrincipal queries and convert them to LogradouroGeomaisDTO. A
 * list request gets a converted page. A lookup by code fails with an EloValidationException when
 * the service returns an empty Optional.
 */
package br.com.ralronex.tributos.resource.integracaogeomais;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.integracaogeomais.LogradouroGeomaisDTO;
import br.com.ralronex.tributos.service.LogradouroService;

import io.swagger.annotations.ApiOperation;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/elogeo/logradouro")
public class LogradouroGeomaisResource {

  public final LogradouroService logradouroService;

  public LogradouroGeomaisResource(LogradouroService logradouroService) {
    this.logradouroService = logradouroService;
  }

  @ApiOperation("Retorna uma lista de logradouros")
  @GetMapping
  public ResponseEntity<Page<LogradouroGeomaisDTO>> findAllByCidadeEntidadePrincipal(Pageable page) {
    // The service returns a page; only its content is mapped, and its total and page numbers are
    // kept.
    Page<LogradouroGeomaisDTO> logradouros = logradouroService.findAllByCidadeEntidadePrincipal(page)
      .map(LogradouroGeomaisDTO::from);
    return ResponseEntity.ok(logradouros);
  }

  @ApiOperation("Retorna um logradouro em específico")
  @GetMapping("/{codigo}")
  public ResponseEntity<LogradouroGeomaisDTO> findByLogradouroAndCidadeEntidadePrincipal(@PathVariable Long codigo) {
    // An unknown code throws instead of returning an empty body; with codigo 7 the message ends
    // with "código '7'.".
    LogradouroGeomaisDTO logradouroDTO = logradouroService.findByLogradouroAndCidadeEntidadePrincipal(codigo)
      .map(LogradouroGeomaisDTO::from)
      .orElseThrow(() -> new EloValidationException(
        String.format("Não foi possível encontrar o Logradouro com o código '%d'.", codigo))
      );
    return ResponseEntity.ok(logradouroDTO);
  }

}
