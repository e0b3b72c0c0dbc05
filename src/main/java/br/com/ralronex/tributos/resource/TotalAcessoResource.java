/*
 * Reports a TotalAcessoAcumuladoDTO through a single GET at /api/totalacesso, always computed for
 * the server's current date.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.dto.TotalAcessoAcumuladoDTO;
import br.com.ralronex.tributos.service.TotalAcessoService;

import java.time.LocalDate;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/totalacesso")
public class TotalAcessoResource {

  private final TotalAcessoService totalAcessoService;

  public TotalAcessoResource(TotalAcessoService totalAcessoService) {
    this.totalAcessoService = totalAcessoService;
  }

  @GetMapping
  public ResponseEntity<TotalAcessoAcumuladoDTO> getTotalAcesso(){
    // LocalDate.now() uses the JVM's default time zone, so near midnight it can differ from the
    // client's date; callers cannot ask for another date.
    return ResponseEntity.ok(totalAcessoService.getTotalAcesso(LocalDate.now()));
  }
}
