/*
 * Exposes read-only endpoints under /api/elogeo/condominio that load condomínios through
 * CondominioService and return them as CondominioGeomaisDTO. A list request gets a converted page
 * and a lookup gets a single record.
 */
package br.com.ralronex.tributos.resource.integracaogeomais;

import br.com.ralronex.tributos.dto.integracaogeomais.CondominioGeomaisDTO;
import br.com.ralronex.tributos.service.CondominioService;

import io.swagger.annotations.ApiOperation;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/elogeo/condominio")
public class CondominioGeomaisResource {

  private final CondominioService condominioService;

  public CondominioGeomaisResource(CondominioService condominioService) {
    this.condominioService = condominioService;
  }

  @ApiOperation("Retorna uma lista de condomínios")
  @GetMapping
  public ResponseEntity<Page<CondominioGeomaisDTO>> findAll(Pageable page) {
    // Only the page content is converted; the paging metadata from the service is kept.
    Page<CondominioGeomaisDTO> condominios = condominioService.findAll(page).map(CondominioGeomaisDTO::from);
    return ResponseEntity.ok(condominios);
  }

  @ApiOperation("Retorna um condomínio em específico")
  @GetMapping("/{condominio}")
  public ResponseEntity<CondominioGeomaisDTO> findByCondominio(@PathVariable Long condominio) {
    // No Optional is unwrapped here: whatever findByCondominio returns or throws for an unknown id
    // goes straight into CondominioGeomaisDTO.from.
    return ResponseEntity.ok(CondominioGeomaisDTO.from(condominioService.findByCondominio(condominio)));
  }

}
