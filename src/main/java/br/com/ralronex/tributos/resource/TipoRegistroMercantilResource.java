/*
 * Returns, under GET /api/tipo-registro-mercantil, the list that
 * TipoRegistroMercantilService.findAll produces, as one unpaged response. The controller has no
 * base class and no other endpoint.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.domain.TipoRegistroMercantil;
import br.com.ralronex.tributos.service.TipoRegistroMercantilService;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/tipo-registro-mercantil")
public class TipoRegistroMercantilResource {

  private final TipoRegistroMercantilService tipoRegistroMercantilService;

  public TipoRegistroMercantilResource(TipoRegistroMercantilService tipoRegistroMercantilService) {
    this.tipoRegistroMercantilService = tipoRegistroMercantilService;
  }

  /**
   * The list goes back with 200 OK; an empty list still yields 200 with an empty JSON array.
   */
  @GetMapping
  public ResponseEntity<List<TipoRegistroMercantil>> findAll() {
    return ResponseEntity.ok(tipoRegistroMercantilService.findAll());
  }

}
