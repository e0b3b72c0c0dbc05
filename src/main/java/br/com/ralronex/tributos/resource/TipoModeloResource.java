/*
 * Looks up one TipoModelo by id through TipoModeloService and answers 404 when none is found.
 * Unlike most controllers here, it is mapped to /tiposmodelo without the /api prefix, and it has
 * no base class, so this is its only endpoint.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.domain.TipoModelo;
import br.com.ralronex.tributos.service.TipoModeloService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/tiposmodelo")
public class TipoModeloResource {

  private final TipoModeloService tipoModeloService;

  @Autowired
  public TipoModeloResource(TipoModeloService tipoModeloService) {
    this.tipoModeloService = tipoModeloService;
  }

  @GetMapping("/{id}")
  public ResponseEntity<TipoModelo> findOne(@PathVariable("id") Long id) {
    TipoModelo tipoModelo = tipoModeloService.findOne(id);
    // A null result from the service becomes 404 Not Found; otherwise the record is returned with
    // 200 OK.
    if (tipoModelo == null) {
      return ResponseEntity.notFound().build();
    }
    return ResponseEntity.ok(tipoModelo);
  }
}
