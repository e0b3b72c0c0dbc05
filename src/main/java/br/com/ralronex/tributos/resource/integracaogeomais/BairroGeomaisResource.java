/*
 * Exposes read-only HTTP endpoints under /api/elogeo/bairro that fetch bairros through
 * BairroService and convert each one to BairroGeomaisDTO. The list endpoint maps a page from the
 * service entry by entry. The single lookup turns an empty Optional into an EloValidationException
 * that carries the requested code.
 */
package br.com.ralronex.tributos.resource.integracaogeomais;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.integracaogeomais.BairroGeomaisDTO;
import br.com.ralronex.tributos.service.BairroService;

import io.swagger.annotations.ApiOperation;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/elogeo/bairro")
public class BairroGeomaisResource {

  private final BairroService bairroService;

  public BairroGeomaisResource(BairroService bairroService) {
    this.bairroService = bairroService;
  }

  @ApiOperation("Retorna uma lista de bairros")
  @GetMapping
  public ResponseEntity<Page<BairroGeomaisDTO>> findAllByCidadeEntidadePrincipal(Pageable page) {
    // Page.map converts only the content and keeps the paging metadata (total, page number, size)
    // of the service result.
    Page<BairroGeomaisDTO> bairros = bairroService.findAllByCidadeEntidadePrincipal(page).map(BairroGeomaisDTO::from);
    return ResponseEntity.ok(bairros);
  }

  @ApiOperation("Retorna um bairro em específico")
  @GetMapping("/{codigo}")
  public ResponseEntity<BairroGeomaisDTO> findByBairroAndCidadeEntidadePrincipal(@PathVariable Long codigo) {
    // A missing bairro throws instead of returning an empty body; with codigo 42 the message ends
    // with "código '42'.".
    BairroGeomaisDTO bairroDTO = bairroService.findByBairroAndCidadeEntidadePrincipal(codigo)
      .map(BairroGeomaisDTO::from)
      .orElseThrow(() -> new EloValidationException(
        String.format("Não foi possível encontrar o Bairro com o código '%d'.", codigo))
      );
    return ResponseEntity.ok(bairroDTO);
  }

}
