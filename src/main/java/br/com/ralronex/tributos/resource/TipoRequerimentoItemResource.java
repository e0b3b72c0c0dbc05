/*
 * Lists, as TipoRequerimentoItemDTO objects, the items tied to one TipoRequerimento, leaving the
 * lookup to TipoRequerimentoItemService. This is the controller's only endpoint.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.dto.requerimento.TipoRequerimentoItemDTO;
import br.com.ralronex.tributos.service.TipoRequerimentoItemService;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/tipo-requerimento-itens")
public class TipoRequerimentoItemResource {

  private final TipoRequerimentoItemService tipoRequerimentoItemService;

  public TipoRequerimentoItemResource(TipoRequerimentoItemService tipoRequerimentoItemService) {
    this.tipoRequerimentoItemService = tipoRequerimentoItemService;
  }

  /**
   * GET /api/tipo-requerimento-itens/por-tipo-requerimento/7 asks the service for the items of
   * TipoRequerimento 7 and returns the service's list with 200 OK.
   */
  @GetMapping("/por-tipo-requerimento/{idTipoRequerimento}")
  public ResponseEntity<List<TipoRequerimentoItemDTO>> findByTipoRequerimento(@PathVariable("idTipoRequerimento") Long idTipoRequerimento) {
    return ResponseEntity.ok(tipoRequerimentoItemService.findByTipoRequerimento(idTipoRequerimento));
  }

}
