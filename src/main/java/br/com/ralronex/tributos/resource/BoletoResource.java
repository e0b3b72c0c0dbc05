/*
 * Handles standard boletos (bloquetos) under /api/bloqueto: lookup by number, generation from debt
 * lists or payment parameters, printing, searches, and citizen-facing generation and card-payment
 * links. Generation goes through AiseBloquetoService, printing through AisePdfService with its
 * result wrapped by ImpressaoDTO.from, queries through BloquetoService, requirement printing
 * through RequerimentoService and citizen flows through BoletoCidadaoService. Several mappings are
 * told apart only by the query parameters listed in params, so adding or removing one changes
 * which handler answers a request.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.requerimento.RequerimentoId;
import br.com.ralronex.tributos.dto.BloquetoDTO;
import br.com.ralronex.tributos.dto.BoletoDTO;
import br.com.ralronex.tributos.dto.BoletoResumoDTO;
import br.com.ralronex.tributos.dto.DebitoDTO;
import br.com.ralronex.tributos.dto.FiltroBoletoDTO;
import br.com.ralronex.tributos.dto.GeraBoletoPorFormaPagamentoDTO;
import br.com.ralronex.tributos.dto.ImpressaoDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.ConsultaPixResponseDTO;
import br.com.ralronex.tributos.params.GeraBloquetoParams;
import br.com.ralronex.tributos.service.AiseBloquetoService;
import br.com.ralronex.tributos.service.BloquetoService;
import br.com.ralronex.tributos.service.BoletoCidadaoService;
import br.com.ralronex.tributos.service.requerimento.RequerimentoService;
import br.com.ralronex.tributos.service.ws.AisePdfService;
import br.com.ralronex.tributos.ws.rest.dto.BloquetoCidadaoDTO;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import javax.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequiredArgsConstructor
@RequestMapping("/api/bloqueto")
public class BoletoResource extends ReadOnlyResource<Bloqueto, Long> {

  private final AiseBloquetoService aiseBloquetoService;
  private final AisePdfService aisePdfService;
  private final BloquetoService bloquetoService;
  private final RequerimentoService requerimentoService;
  private final BoletoCidadaoService boletoCidadaoService;

  /**
   * Matches GET /api/bloqueto only when a bloqueto query parameter is present; an unknown number
   * surfaces as the not-found RestException thrown by findByIdBloqueto.
   */
  @GetMapping(params = "bloqueto")
  public ResponseEntity<Bloqueto> findByBloqueto(Long bloqueto) {
    Bloqueto bloquetoResult = findByIdBloqueto(bloqueto);
    return ResponseEntity.ok().body(bloquetoResult);
  }

  @PostMapping(path = "/gera/imprime")
  public ImpressaoDTO geraBloquetoEImprime(@RequestBody List<DebitoDTO> params) {
    // Generates and prints in one call: the generated DTO supplies the boleto number and exercise
    // year for the PDF lookup, and only the print data is returned, not the boleto itself.
    final BloquetoDTO bloquetoDTO = aiseBloquetoService.geraBloqueto(params);
    return ImpressaoDTO.from(aisePdfService.fetchBloquetoByExercicio(bloquetoDTO.getBloqueto(), bloquetoDTO.getExercicioBloqueto()));
  }

  @PostMapping(path = "/gera")
  public ResponseEntity<BloquetoDTO> geraBloqueto(@RequestBody List<DebitoDTO> params, HttpServletResponse response) {
    final BloquetoDTO bloquetoDTO = aiseBloquetoService.geraBloqueto(params);
    // The response body is whatever setCadastroPessoaDTO returns on the generated DTO, not the
    // variable itself.
    return ResponseEntity.ok().body(bloquetoDTO.setCadastroPessoaDTO());
  }

  @PostMapping(path = "/gera-por-data-pagamento")
  public ResponseEntity<BloquetoDTO> geraBloquetoPorDataPagamento(@RequestBody GeraBloquetoParams params, HttpServletResponse response) {
    // The three values are unpacked from GeraBloquetoParams here, whereas the citizen variants
    // below pass the whole params object to their service.
    final BloquetoDTO bloquetoDTO = aiseBloquetoService.geraBloquetoPorDataPagamento(params.getDebitos(), params.getDataReferencia(), params.getFormaPagamento());
    return ResponseEntity.ok().body(bloquetoDTO);
  }

  @PostMapping(path = "/gera-por-forma-pagamento")
  public ResponseEntity<BloquetoDTO> geraBloquetoPorFormaPagamento(@RequestBody GeraBoletoPorFormaPagamentoDTO params, HttpServletResponse response) {
    final BloquetoDTO bloquetoDTO = aiseBloquetoService.geraBoletoPorFormaPagamento(params);
    return ResponseEntity.ok().body(bloquetoDTO);
  }

  @GetMapping(path = "/imprime", params = "bloqueto")
  public ImpressaoDTO imprimirBloqueto(@RequestParam("bloqueto") Long boleto) {
    // The exercise year comes from the server's current date at request time, so the lookup always
    // uses the current year; a boleto of an earlier exercise needs /imprime-por-exercicio, which
    // takes the year explicitly.
    return ImpressaoDTO.from(aisePdfService.fetchBloquetoByExercicio(boleto, Long.valueOf(LocalDate.now().getYear())));
  }

  @GetMapping(path = "/imprime-por-exercicio", params = { "bloqueto", "exercicioBloqueto" })
  public ImpressaoDTO imprimirBloquetoPorExercicio(@RequestParam("bloqueto") Long boleto, @RequestParam("exercicioBloqueto") Long exercicioBoleto) {
    return ImpressaoDTO.from(aisePdfService.fetchBloquetoByExercicio(boleto, exercicioBoleto));
  }

  @GetMapping("/imprime-por-requerimento")
  public ImpressaoDTO imprimirBoletoRequerimento(@RequestParam("idRequerimento") Long idRequerimento, @RequestParam("entidade") Long entidade,
      @RequestParam("exercicio") Long exercicio) {
    // The three query parameters are combined into a RequerimentoId in the order entity, exercise,
    // requirement id, whatever their order in the request.
    return requerimentoService.imprimirBoletoRequerimento(RequerimentoId.from(entidade, exercicio, idRequerimento));
  }

  private Bloqueto findByIdBloqueto(Long idBloqueto) {
    Bloqueto bloqueto = bloquetoService.findByBloqueto(idBloqueto);
    // A null from the service becomes a not-found RestException whose message asks to check that
    // the database matches the one used by the web services.
    return Optional.ofNullable(bloqueto).orElseThrow(() -> RestException.notFound("Verificar se o banco está configurado para o mesmo que o do webservices"));
  }

  @PostMapping("/search")
  public ResponseEntity<Page<BoletoDTO>> search(@RequestBody FiltroBoletoDTO filtro, Pageable pageable) {
    // The filter travels in the request body, so searching uses POST, while paging still comes
    // from the query string through Pageable.
    return ResponseEntity.ok(bloquetoService.findBoleto(filtro, pageable));
  }

  @GetMapping("/{id}/resumo")
  public ResponseEntity<BoletoResumoDTO> getBoletoResumoById(@PathVariable("id") Long id) {
    return ResponseEntity.ok(bloquetoService.findBoletoResumoById(id));
  }

  @GetMapping(path = "/search-boleto-pagamento", params = "termo")
	public ResponseEntity<BoletoDTO> getBoletoPorTermo(@RequestParam("termo") String termo) {
    return ResponseEntity.ok(bloquetoService.getBoletoLoteManualPorTermo(termo));
  }

  /**
   * All four parameters are required by the params condition; if any is absent this mapping does
   * not match the request.
   */
  @GetMapping(path = "/search-boleto-pagamento-cadastro", params = { "termo", "entidade", "exercicioPagamento", "bloqueto" })
	public ResponseEntity<BoletoDTO> findBoletoPorTermoAndPagamento(@RequestParam("termo") String termo, 
      @RequestParam("entidade") Long entidade, @RequestParam("exercicioPagamento") Long exercicioPagamento,
      @RequestParam("bloqueto") Long bloqueto) {
    return ResponseEntity.ok(bloquetoService.getBoletoLoteManualPorTermoEMesmoCadastroPagamento(termo, entidade, exercicioPagamento, bloqueto));
  }

  @PostMapping(path = "/gera-por-data-pagamento/cidadao")
  public ResponseEntity<BloquetoCidadaoDTO> geraBloquetoPorDataPagamentoCidadao(@RequestBody GeraBloquetoParams params, HttpServletResponse response) {
    return ResponseEntity.ok().body(boletoCidadaoService.gerarBloquetoTributario(params));
  }

  @PostMapping(path = "/gera-lista-por-data-pagamento/cidadao")
  public ResponseEntity<List<BloquetoCidadaoDTO>> geraListaBloquetoPorDataPagamentoCidadao(@RequestBody GeraBloquetoParams params, HttpServletResponse response) {
    return ResponseEntity.ok().body(boletoCidadaoService.geraBloquetoPorDataPagamentoCidadao(params));
  }

  /**
   * Works on an existing boleto id and returns the same citizen DTO type as the generation
   * endpoints above.
   */
  @PostMapping(path = "/{idBloqueto}/gera-link-pagamento-cartao")
  public ResponseEntity<BloquetoCidadaoDTO> geraLinkPagamentoCartao(@PathVariable("idBloqueto") Long idBloqueto) {
    return ResponseEntity.ok().body(boletoCidadaoService.geraLinkPagamentoCartao(idBloqueto));
  }

  @GetMapping(path = "/{idBloqueto}/consulta-pagamento-cartao")
  public ResponseEntity<ConsultaPixResponseDTO> consultarPagamentoCartao(@PathVariable("idBloqueto") Long idBloqueto) {
    return ResponseEntity.ok().body(boletoCidadaoService.consultarPagamentoCartao(idBloqueto));
  }
}
