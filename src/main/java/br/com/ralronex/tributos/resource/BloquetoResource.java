/*
 * Exposes bloqueto generation and printing over HTTP under /api/bloqueto and delegates all the
 * work to three injected services. The generation endpoints call aiseBloquetoService, the print
 * endpoints ask aisePdfService for a PDF by bloqueto id, and the lookup by "bloqueto" parameter
 * goes through bloquetoService. The combined endpoint chains two of these: it generates first,
 * then feeds the returned id to the PDF fetch. Responses wrap either the generated BloquetoDTO or
 * an ImpressaoDTO built from the fetched PDF.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.dto.DebitoDTO;
import br.com.ralronex.tributos.dto.GeraBoletoPorFormaPagamentoDTO;
import br.com.ralronex.tributos.dto.ImpressaoDTO;
import br.com.ralronex.tributos.params.GeraBloquetoParams;
import br.com.ralronex.tributos.service.AiseBloquetoService;
import br.com.ralronex.tributos.service.BloquetoService;
import br.com.ralronex.tributos.service.ws.AisePdfService;
import br.com.ralronex.tributos.dto.BloquetoDTO;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

import javax.servlet.http.HttpServletResponse;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Generation and printing endpoints for bloquetos; the read endpoints come from ReadOnlyResource.
 */
@RestController
@RequestMapping("/api/bloqueto")
public class BloquetoResource extends ReadOnlyResource<Bloqueto, Long> {

  /**
   * Used by every generation endpoint, including the combined generate-and-print one.
   */
  private final AiseBloquetoService aiseBloquetoService;

  /**
   * Called only with a bloqueto id, either one from the request or one that generation has just
   * returned.
   */
  private final AisePdfService aisePdfService;

  /**
   * Used only by the private lookup behind the GET with the "bloqueto" parameter.
   */
  private final BloquetoService bloquetoService;

  public BloquetoResource(
      AiseBloquetoService aiseBloquetoService,
      AisePdfService aisePdfService,
      BloquetoService bloquetoService) {
    this.aiseBloquetoService = aiseBloquetoService;
    this.aisePdfService = aisePdfService;
    this.bloquetoService = bloquetoService;
  }

  /**
   * Matched only when a "bloqueto" query parameter is present. A missing record gives 404, not an
   * empty 200.
   */
  @GetMapping(params = {"bloqueto"})
  public ResponseEntity<Bloqueto> findByBloqueto(Long bloqueto) {
    Bloqueto bloquetoResult = findByIdBloqueto(bloqueto);
    return ResponseEntity.ok().body(bloquetoResult);
  }

  /**
   * Generates the bloqueto and fetches its PDF in one request. If generation throws, no PDF is
   * requested.
   */
  @PostMapping(path = "/gera/imprime")
  public ImpressaoDTO geraBloquetoEImprime(@RequestBody List<DebitoDTO> params) {
    // The PDF is fetched for the id that generation returns, so it always matches the bloqueto
    // just created in this request.
    return ImpressaoDTO.from(
        aisePdfService.fetchBloqueto(aiseBloquetoService.geraBloqueto(params).getBloqueto()));
  }

  @PostMapping(path = "/gera")
  public ResponseEntity<BloquetoDTO> geraBloqueto(
      @RequestBody List<DebitoDTO> params, HttpServletResponse response) throws IOException {
    BloquetoDTO bloquetoDTO = aiseBloquetoService.geraBloqueto(params);
    // Only this generation endpoint passes its DTO through setCadastroPessoaDTO, and the body is
    // whatever that call returns.
    return ResponseEntity.ok().body(bloquetoDTO.setCadastroPessoaDTO());
  }

  @PostMapping(path = "/gera-por-data-pagamento")
  public ResponseEntity<BloquetoDTO> geraBloquetoPorDataPagamento(
      @RequestBody GeraBloquetoParams params, HttpServletResponse response) throws IOException {
    // The request carries both the debts and the reference date, and they go to the service as
    // separate arguments.
    BloquetoDTO bloquetoDTO =
        aiseBloquetoService.geraBloquetoPorDataPagamento(params.getDebitos(), params.getDataReferencia());
    return ResponseEntity.ok().body(bloquetoDTO);
  }

  @PostMapping(path = "/gera-por-forma-pagamento")
  public ResponseEntity<BloquetoDTO> geraBloquetoPorFormaPagamento(
      @RequestBody GeraBoletoPorFormaPagamentoDTO params, HttpServletResponse response) {
    // The whole request DTO goes to the service unchanged, and any validation happens there.
    BloquetoDTO bloquetoDTO =
        aiseBloquetoService.geraBoletoPorFormaPagamento(params);
    return ResponseEntity.ok().body(bloquetoDTO);
  }

  /**
   * Prints an already generated bloqueto by id; nothing new is generated.
   */
  @GetMapping(path = "/imprime", params = "bloqueto")
  public ImpressaoDTO imprimirBloqueto(@RequestParam("bloqueto") Long bloqueto) {
    // This path skips findByIdBloqueto, so its 404 message does not apply when the id is unknown.
    return ImpressaoDTO.from(aisePdfService.fetchBloqueto(bloqueto));
  }

  /**
   * A null from the service becomes a 404. Its message points to the database differing from the
   * one the webservices use.
   */
  private Bloqueto findByIdBloqueto(Long idBloqueto) {
    Bloqueto bloqueto = bloquetoService.findByBloqueto(idBloqueto);
    // A null becomes an empty Optional, and orElseThrow raises the not-found error. A non-null
    // result is returned as it is.
    return Optional.ofNullable(bloqueto)
        .orElseThrow(
            () ->
                RestException.notFound(
                    "Verificar se o banco está configurado para o mesmo que o do webservices"));
  }
}
