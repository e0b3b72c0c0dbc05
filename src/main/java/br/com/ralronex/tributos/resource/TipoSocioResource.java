/*
 * Returns, under GET /api/tipo-socio, the list that TipoSocioService.findAll produces, unpaged and
 * with no base-class endpoints.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.domain.TipoSocio;
import br.com.ralronex.tributos.service.TipoSocioService;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/tipo-socio")
public class TipoSocioResource {

  private final TipoSocioService tipoSocioService;

  public TipoSocioResource(TipoSocioService tipoSocioService) {
    this.tipoSocioService = tipoSocioService;
  }

  /**
   * The service's list goes back with 200 OK; no filtering or paging is applied here.
   */
  @GetMapping
  public ResponseEntity<List<TipoSocio>> findAll() {
    return ResponseEntity.ok(tipoSocioService.findAll());
  }
}
