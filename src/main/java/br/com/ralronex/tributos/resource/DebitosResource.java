/*
 * Exposes debts (débitos) over REST under /api/debitos. Each handler turns path, query or body
 * input into one call on an injected service and wraps the result in a ResponseEntity. Lookups by
 * cadastro go mostly to AiseDebitoService, and lookups by debt id to DebitoService. Debt and
 * installment generation goes to GeraDebitoService, and the reversal to EstornoAjuizamentoService.
 * The per-installment handlers first load the debt by id and answer with an empty list when it is
 * absent. The print handlers write to the servlet response through RelatorioResource instead of
 * returning a body.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.calculo.dto.GerarDebitoDividaDTO;
import br.com.ralronex.tributos.calculo.dto.GerarDebitoDividaResponseDTO;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.DebitoConsultaCancelamentoPorParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoConsultaCreditoPorParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoConsultaDTO;
import br.com.ralronex.tributos.dto.DebitoConsultaTributoPorParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoDTO;
import br.com.ralronex.tributos.dto.DebitoDetalheParcelasDTO;
import br.com.ralronex.tributos.dto.DebitoDividaAtivaAvulsaDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.DebitoManualDTO;
import br.com.ralronex.tributos.dto.DebitoManualIssDTO;
import br.com.ralronex.tributos.dto.DebitoManualParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaPagamentoDTO;
import br.com.ralronex.tributos.dto.DebitoPesquisaDTO;
import br.com.ralronex.tributos.dto.DebitosEmAbertoComTotalizadorDTO;
import br.com.ralronex.tributos.dto.EstornoAjuizamentoDTO;
import br.com.ralronex.tributos.dto.FiltroConsultaDebitoDividaAtivaAvulsaDTO;
import br.com.ralronex.tributos.dto.GerarDebitoRequestDTO;
import br.com.ralronex.tributos.dto.GerarDebitoResponseDTO;
import br.com.ralronex.tributos.dto.GerarParcelasDebitoDTO;
import br.com.ralronex.tributos.dto.IdDebitoDTO;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.dto.PessoaDebitoDTO;
import br.com.ralronex.tributos.dto.debito.DebitoSubdividaDTO;
import br.com.ralronex.tributos.dto.mobile.DebitoMobileDTO;
import br.com.ralronex.tributos.dto.mobile.DebitoParcelaMobileDTO;
import br.com.ralronex.tributos.params.CadastroGeralParams;
import br.com.ralronex.tributos.params.DebitoParams;
import br.com.ralronex.tributos.params.ExtratoParams;
import br.com.ralronex.tributos.params.NextSubdividaValueParams;
import br.com.ralronex.tributos.service.AiseDebitoService;
import br.com.ralronex.tributos.service.DebitoEmAbertoService;
import br.com.ralronex.tributos.service.DebitoService;
import br.com.ralronex.tributos.service.EstornoAjuizamentoService;
import br.com.ralronex.tributos.service.GeraDebitoService;
import br.com.ralronex.tributos.service.PagamentoService;
import br.com.ralronex.tributos.ws.rest.dto.DebitoExtratoDTO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/debitos")
@CrossOrigin
public class DebitosResource {

	private final AiseDebitoService aiseDebitoService;

	private final DebitoService debitoService;

	private final PagamentoService pagamentoService;

  private final RelatorioResource relatorioResource;

  private final GeraDebitoService geraDebitoService;

  private final DebitoEmAbertoService debitoEmAbertoService;

  private final EstornoAjuizamentoService estornoAjuizamentoService;

	/**
	 * Spring injects all seven collaborators through this single constructor, and the final fields
	 * keep them fixed afterwards.
	 */
	public DebitosResource(AiseDebitoService aiseDebitoService, DebitoService debitoService,
                         PagamentoService pagamentoService, RelatorioResource relatorioResource,
                         GeraDebitoService geraDebitoService, DebitoEmAbertoService debitoEmAbertoService,
                         EstornoAjuizamentoService estornoAjuizamentoService) {
		this.aiseDebitoService = aiseDebitoService;
		this.debitoService = debitoService;
		this.pagamentoService = pagamentoService;
		this.relatorioResource = relatorioResource;
    this.geraDebitoService = geraDebitoService;
    this.debitoEmAbertoService = debitoEmAbertoService;
    this.estornoAjuizamentoService = estornoAjuizamentoService;
	}

	/**
	 * Returns the Debito domain object itself rather than a DTO, so its serialized shape follows
	 * the entity.
	 */
	@GetMapping(path = "/by-id/{id}")
	public ResponseEntity<Debito> getDebitosAgrupados(@PathVariable("id") Long id) {
		return ResponseEntity.ok().body(debitoService.findOne(id));
	}

	/**
	 * The params condition makes this mapping match only when both tipoCadastro and cadastroGeral
	 * are present in the query string; they bind by name into CadastroGeralParams.
	 */
	@GetMapping(path = "/agrupados", params = { "tipoCadastro", "cadastroGeral" })
	public ResponseEntity<List<DebitoDTO>> getDebitosAgrupados(CadastroGeralParams params) {
		return ResponseEntity.ok().body(aiseDebitoService.getDebitosAgrupados(params));
	}

	@GetMapping(path = "/agrupados/vencidos", params = { "tipoCadastro", "cadastroGeral" })
	public ResponseEntity<List<DebitoDTO>> getDebitosAgrupadosVencidos(CadastroGeralParams params) {
		return ResponseEntity.ok().body(aiseDebitoService.getDebitosAgrupadosVencidos(params));
	}

	/**
	 * Shares the controller root path with the POST below, and only a GET carrying both cadastro
	 * query parameters is routed here.
	 */
	@GetMapping(params = { "tipoCadastro", "cadastroGeral" })
	public ResponseEntity<List<DebitoDTO>> getDebitos(CadastroGeralParams params) {
		return ResponseEntity.ok().body(aiseDebitoService.getDebitos(params));
	}

	@GetMapping(path = "/agrupados-mobile", params = { "tipoCadastro", "cadastroGeral" })
	public ResponseEntity<List<DebitoMobileDTO>> getDebitosResumo(CadastroGeralParams params) {
		return ResponseEntity.ok().body(aiseDebitoService.getDebitosMobile(params));
	}

	/**
	 * Distinct from /{id}/parcelas/{parcela}: this path has one fewer segment, so the two never
	 * compete for a request.
	 */
	@GetMapping(path = "/{id}/parcelas")
	public ResponseEntity<List<DebitoParcelaMobileDTO>> getParcelas(@PathVariable("id") Long id) {
		return ResponseEntity.ok().body(aiseDebitoService.getParcelas(id));
	}

  @GetMapping(path = "/{id}/consulta")
  public ResponseEntity<DebitoConsultaDTO> getDebitosConsulta(@PathVariable("id") Long id) {
    return ResponseEntity.ok(debitoService.getDebitosConsulta(id));
  }

	@GetMapping(path = "/{id}/parcelas-parcelamento")
	public ResponseEntity<List<DebitoParcelaMobileDTO>> getParcelasParcelamento(@PathVariable("id") Long id) {
		return ResponseEntity.ok().body(aiseDebitoService.getParcelasParcelamento(id));
	}

	@PostMapping
	public ResponseEntity<GerarDebitoResponseDTO> gerarDebito(@RequestBody GerarDebitoRequestDTO debito) {
		return ResponseEntity.ok().body(aiseDebitoService.geraDebito(debito));
	}

  @PostMapping("/verificar-pagos")
  public ResponseEntity<List<IdDebitoDTO>> verificarPagos(@RequestBody List<IdDebitoDTO> listIdDebito) {
    return ResponseEntity.ok(aiseDebitoService.verificarPagos(listIdDebito));
  }

  /**
   * Verifica se o documento possui débitos.
   */
  @GetMapping("/documento/{documento}")
  public ResponseEntity<PessoaDebitoDTO> possuiDebitoEmAberto(@PathVariable("documento") String cnpjCpf) {
    // The response echoes the received document next to the result of possuiDebitos, so the caller
    // can match answer to input.
    return ResponseEntity.ok(new PessoaDebitoDTO(cnpjCpf, aiseDebitoService.possuiDebitos(cnpjCpf)));
  }

  @GetMapping(value = "/extrato", params = { "tipoCadastro", "cadastroGeral" })
  public ResponseEntity<Page<DebitoExtratoDTO>> getExtratoDebitos(ExtratoParams params, Pageable pageable) {

    // Paging is done in memory: the service returns every matching entry, and only the requested
    // slice is sent back.
    List<DebitoExtratoDTO> allRecords = aiseDebitoService.getExtratoDebitos(params);

    // Example: page 2 with size 10 gives offset 20, so entries 20 to 29 are kept; an offset past
    // the end yields empty content.
    List<DebitoExtratoDTO> lista = allRecords.stream()
      .skip(pageable.getOffset())
      .limit(pageable.getPageSize())
      .collect(Collectors.toList());

    // The total passed to PageImpl is the unsliced size, so totalElements and totalPages describe
    // the whole statement rather than the slice.
    return ResponseEntity.ok().body(new PageImpl(lista, pageable, allRecords.size()));
  }

  @GetMapping("/search")
  public ResponseEntity<Page<DebitoPesquisaDTO>> findAllDebito(@RequestParam String search, Pageable page) {
    // search is a required query parameter handed to the service together with the paging; the
    // service builds the page of entities.
    Page<Debito> result = debitoService.findByRsql(search, page);
    // Page.map converts each Debito to a DebitoPesquisaDTO while keeping the page number, size and
    // total of the original page.
    Page<DebitoPesquisaDTO> resultDto = result.map(DebitoPesquisaDTO::from);

    return ResponseEntity.ok(resultDto);
  }

  @GetMapping("/{id}/parcelas/{parcela}")
  public ResponseEntity<DebitoDetalheParcelasDTO> getDetalhamentoParcela(
          @PathVariable("id") Long id,
          @PathVariable("parcela") Long parcela
  ) {
    return ResponseEntity.ok().body(debitoService.findDebitosParcelasByIdAndParcela(id, parcela));
  }

  @GetMapping(path = "/{id}/pagamentos/{parcela}")
	public ResponseEntity<List<DebitoParcelaPagamentoDTO>> getPagamentoParcelas(
			@PathVariable("id") Long id,
			@PathVariable("parcela") Long parcela
	) {
		// A missing debt yields 200 with an empty list rather than 404; the cancelamentos,
		// creditos and tributos handlers below repeat this pattern.
		Debito debito = debitoService.findOne(id);
		return Objects.nonNull(debito)
				? ResponseEntity.ok().body(pagamentoService.loadDebitoParcelaPagamento(debito, parcela))
				: ResponseEntity.ok().body(new ArrayList<>());
	}

  @GetMapping(path = "/{id}/cancelamentos/{parcela}")
  public ResponseEntity<List<DebitoConsultaCancelamentoPorParcelaDTO>> getCancelamentosPorParcelas(
          @PathVariable("id") Long id,
          @PathVariable("parcela") Long parcela
  ) {
    // The loaded entity, not the raw id, is what the service receives, so lookup and the null
    // check happen once here.
    Debito debito = debitoService.findOne(id);

    if (Objects.nonNull(debito))
      return ResponseEntity.ok().body(debitoService.findCancelamentosPorParcela(debito, parcela));

    return ResponseEntity.ok().body(new ArrayList<>());
  }

  @GetMapping("/{id}/creditos/{parcela}") 
  public ResponseEntity<List<DebitoConsultaCreditoPorParcelaDTO>> getCreditosByIdAndParcela(
    @PathVariable("id") Long id, 
    @PathVariable("parcela") Long parcela
  ) {
    Debito debito = debitoService.findOne(id);

    if (Objects.nonNull(debito)) {
        return ResponseEntity.ok().body(debitoService.findCreditosPorParcela(debito, parcela));
    }

    return ResponseEntity.ok().body(new ArrayList<>());
  }

  @GetMapping("/{id}/tributos/{parcela}") 
  public ResponseEntity<List<DebitoConsultaTributoPorParcelaDTO>> getTributosByIdAnParcela(
    @PathVariable("id") Long id, 
    @PathVariable("parcela") Long parcela
  ) {
    Debito debito = debitoService.findOne(id);

    if (Objects.nonNull(debito)) {
        return ResponseEntity.ok().body(debitoService.findTributosPorParcela(debito, parcela));
    }

    return ResponseEntity.ok().body(new ArrayList<>());
  }

  @GetMapping(value = "/imprimir-historico-debito",
    params = { "entidade", "exercicio", "tipoCadastro", "cadastroGeral", "divida", "subDivida" })
  public void imprimirHistoricoDebito(DebitoParams params, HttpServletResponse response) throws IOException {
    // The report description is built first, then RelatorioResource writes the file into the
    // response. Nothing is returned, and an IOException from writing propagates to Spring.
    ImprimirRelatorioDTO imprimirRelatorioDTO = debitoService.getImprimirHitoricoDebito(params);
    relatorioResource.imprimirRelatorioGenerico(imprimirRelatorioDTO, response);
  }

  /**
   * Unlike the history report, this mapping does not require entidade among its query parameters.
   */
  @GetMapping(value = "/imprimir-espelho-carne",params = { "exercicio", "tipoCadastro", "cadastroGeral", "divida", "subDivida" })
  public void imprimirEspelhoCarne(DebitoParams params, HttpServletResponse response) throws IOException {
    ImprimirRelatorioDTO imprimirRelatorioDTO = debitoService.getImprimirEspelhoCarne(params);
    relatorioResource.imprimirRelatorioGenerico(imprimirRelatorioDTO, response);
  }

  @GetMapping("/next-subdivida")
  public ResponseEntity<Long> getNextValueSubdivida(NextSubdividaValueParams params) {
    return ResponseEntity.ok(debitoService.getNextValueSubdivida(params));
  }

  @PostMapping(path = "/manual")
  public ResponseEntity<DebitoIdDTO> createDebitoManual(@RequestBody @Valid DebitoManualDTO debitoManualDTO) {
    return ResponseEntity.ok(geraDebitoService.geraDebitoManual(debitoManualDTO));
  }

  @PostMapping(path = "/manual-iss")
  public ResponseEntity<List<DebitoParcelaDTO>> createDebitoManualIss(@RequestBody @Valid DebitoManualIssDTO debitoManualDTO) {
    // Each debt the service generates is reduced with fromUltimaParcelaDebito, so the response
    // holds one entry per returned debt.
    List<DebitoParcelaDTO> debitosGerados = geraDebitoService.geraDebitoManualIss(debitoManualDTO)
    .stream()
    .map(DebitoParcelaDTO::fromUltimaParcelaDebito)
    .collect(Collectors.toList());

    return ResponseEntity.ok(debitosGerados);
  }

  @PostMapping(path = "/gerar-parcelas")
  public ResponseEntity<List<DebitoManualParcelaDTO>> gerarParcelas(@RequestBody @Valid GerarParcelasDebitoDTO gerarParcelasDebitoDTO) {
    return ResponseEntity.ok(geraDebitoService.gerarParcelas(gerarParcelasDebitoDTO));
  }

  @GetMapping(path = "/by-composite-key")
  public ResponseEntity<Debito> getDebitoByPk(DebitoParams debitoParams) {
    // All six key parts come from query-bound DebitoParams. A found debt returns 200 with the
    // entity; an empty Optional turns into a RestException carrying NOT_FOUND.
    return debitoService.findByCompositeKey(debitoParams.getEntidade(), debitoParams.getExercicio(), debitoParams.getTipoCadastro(),
            debitoParams.getCadastroGeral(), debitoParams.getDivida(), debitoParams.getSubDivida())
          .map(ResponseEntity::ok)
          .orElseThrow(() ->
            new RestException(HttpStatus.NOT_FOUND, 
                  String.format("Não foi possível encontrar débito com a seguinte chave: " + 
                  "[Entidade %d, Exercício %d, TipoCadastro %d, CadastroGeral %d, Divida %d, Subdívida %d]",
                  debitoParams.getEntidade(), debitoParams.getExercicio(), debitoParams.getTipoCadastro(), 
                  debitoParams.getCadastroGeral(), debitoParams.getDivida(), debitoParams.getSubDivida())));
  }

  @GetMapping("/abertos/{tipoCadastro}/{cadastroGeral}")
  public ResponseEntity<DebitosEmAbertoComTotalizadorDTO> getDebitosEmAbertoDoCadastro(
      @PathVariable Long tipoCadastro,
      @PathVariable Long cadastroGeral
  ) {
    // The path variables are packed into CadastroGeralParams by hand, with the numeric
    // tipoCadastro converted through TipoCadastro.fromValue.
    CadastroGeralParams params = new CadastroGeralParams(TipoCadastro.fromValue(tipoCadastro) , cadastroGeral);
    return ResponseEntity.ok(aiseDebitoService.getDebitosAbertosAgrupados(params));
  }

  /**
   * Has one path segment after /abertos, so it never collides with the two-segment
   * tipoCadastro/cadastroGeral mapping above.
   */
  @GetMapping("/abertos/{id}")
  public ResponseEntity<DebitosEmAbertoComTotalizadorDTO> getDebitosEmAbertoDoCadastroById(
      @PathVariable Long id
  ) {
    // Example: id 42 produces the filter text " TRIBCADASTROGERAL.IDKEY = 42 ", and the service
    // receives that text instead of the id.
    String filtro = createStringFilter(id);
    return ResponseEntity.ok(debitoEmAbertoService.loadDebitosAbertosAgrupados(filtro, Boolean.TRUE));
  }

  @PostMapping("/divida-ativa-avulsa")
  public ResponseEntity<List<DebitoDividaAtivaAvulsaDTO>> getDebitosDividaAtivaAvulsa (@RequestBody @Valid FiltroConsultaDebitoDividaAtivaAvulsaDTO filtro) {
    return ResponseEntity.ok(debitoService.findDebitosDividaAtivaAvulsa(filtro));
  }

  /**
   * Because id is a Long formatted with %d, the fragment can only hold digits and an optional
   * minus sign around the fixed column condition; a null id prints as null.
   */
  private String createStringFilter(Long id) {
    return String.format(" TRIBCADASTROGERAL.IDKEY = %d ", id);
  }

	/**
	 * identifica Débitos a partir do Cadastro Imobiliário/Mobiliário para o
	 * contribuinte
	 */
  @GetMapping(path = "/agrupados/cidadao", params = { "tipoCadastro", "cadastroGeral" })
  public ResponseEntity<List<DebitoDTO>> getDebitosAgrupadosCidadao(CadastroGeralParams params) {
    // Calls the same service method as /agrupados, so both paths return the same list for the same
    // parameters.
    return ResponseEntity.ok().body(aiseDebitoService.getDebitosAgrupados(params));
  }

  @GetMapping(path = "/{id}/subdividas")
  public ResponseEntity<List<DebitoSubdividaDTO>> getDebitoSubdividas(@PathVariable("id") Long id) {
    return ResponseEntity.ok(debitoService.getDebitoSubdividas(id));
  }

  @PostMapping(path = "/gerar-por-divida")
  public ResponseEntity<GerarDebitoDividaResponseDTO> gerarDebitoByDivida(@Valid @RequestBody GerarDebitoDividaDTO divida) {
    return ResponseEntity.ok(geraDebitoService.gerarDebitoPorDivida(divida));
  }

  @PostMapping(path = "/{id}/estorno-ajuizamento")
  @ResponseStatus(HttpStatus.NO_CONTENT)
  public void estornoAjuizamento(@PathVariable("id") Long id, @RequestBody @Valid EstornoAjuizamentoDTO dto) {
    // Only the observacao text from the validated body is forwarded, and success answers 204 with
    // no body because of @ResponseStatus.
    estornoAjuizamentoService.estornar(id, dto.getObservacao());
  }

}
