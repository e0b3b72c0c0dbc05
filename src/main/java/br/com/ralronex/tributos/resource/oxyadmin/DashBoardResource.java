/*
 * Serves dashboard counters for the admin area. Each endpoint returns one Long total from
 * DashBoardService, which can be narrowed by entidade, exercicio and mes.
 */
package br.com.ralronex.tributos.resource.oxyadmin;

import br.com.ralronex.tributos.service.oxyadmin.DashBoardService;

import java.util.Optional;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/oxyadmin/dashboard")
public class DashBoardResource {
  /**
   * Set through the explicit constructor below, so the field can stay final.
   */
  private final DashBoardService dashBoardService;

  public DashBoardResource(DashBoardService dashBoardService) {
    this.dashBoardService = dashBoardService;
  }

  /**
   * Spring treats Optional request parameters as not required, so any of the three may be left out
   * and then arrives as Optional.empty. The service receives the Optionals unchanged and decides
   * what a missing filter means.
   */
  @GetMapping(path = "/guias")
  public ResponseEntity<Long> getTotalGuiasEmitidas(
      @RequestParam("entidade") Optional<Long> entidade,
      @RequestParam("exercicio") Optional<Long> exercicio,
      @RequestParam("mes") Optional<Long> mes) {
    Long totalGuiaEmitidas = dashBoardService.getTotalGuiasEmitidas(entidade, exercicio, mes);
    return ResponseEntity.ok().body(totalGuiaEmitidas);
  }

  @GetMapping(path = "/certidoes")
  public ResponseEntity<Long> getTotalCertidoesEmitidas(
      @RequestParam("entidade") Optional<Long> entidade,
      @RequestParam("exercicio") Optional<Long> exercicio,
      @RequestParam("mes") Optional<Long> mes) {
    Long totalCertidoesEmitidas = dashBoardService.getTotalCertidoesEmitidas(entidade, exercicio, mes);
    return ResponseEntity.ok().body(totalCertidoesEmitidas);
  }
}
