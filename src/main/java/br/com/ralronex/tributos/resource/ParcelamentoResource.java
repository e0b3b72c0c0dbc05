/*
 * Exposes the installment-agreement REST API under /api/parcelamentos, covering lookups,
 * simulations, synchronous and asynchronous generation, contract settlement and PDF printing of
 * slips, booklets, contracts and simulations. Each handler delegates to an injected service and
 * either wraps the result in a ResponseEntity or writes PDF bytes straight into the servlet
 * response. Whenever a PDF service returns null bytes, the handler turns that into a 400
 * ResponseStatusException. Three handlers read the tax module's GERACAO_CARNEPARCELAMENTO_OXY
 * general parameter on every call and pick between two printing paths depending on whether its
 * value equals the SIM code. Nothing is kept between requests except the injected services.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.enumerable.common.SimNao;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.core.utils.web.ResponseUtils;
import br.com.ralronex.tributos.domain.ParametroGeral;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.ParcelamentoCarne;
import br.com.ralronex.tributos.domain.parcelamento.Parcelamento;
import br.com.ralronex.tributos.domain.parcelamento.SituacaoParcelamentoEnum;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoTarefaAssincrona;
import br.com.ralronex.tributos.dto.BloquetoDTO;
import br.com.ralronex.tributos.dto.ImpressaoCarneParcelamentoDTO;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.dto.ParcelamentoListItem;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.dto.filtros.FiltroMultiValueParcelamento;
import br.com.ralronex.tributos.dto.parcelamento.AiseDebitoParcelamentoDTO;
import br.com.ralronex.tributos.dto.parcelamento.BuscarNumeroParcelasImpressaoBoletoDTO;
import br.com.ralronex.tributos.dto.parcelamento.EstornoParcelamentoEmLoteDTO;
import br.com.ralronex.tributos.dto.parcelamento.EstornoParcelamentoRowDTO;
import br.com.ralronex.tributos.dto.parcelamento.FiltroEstornoParcelamentoEmLoteDTO;
import br.com.ralronex.tributos.dto.parcelamento.ImpressaoBoletoParcelamentoDTO;
import br.com.ralronex.tributos.dto.parcelamento.NumeroParcelasImpressaoBoletoDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoDebitoDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoDebitoParcelasDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoPassivelQuitacaoDTO;
import br.com.ralronex.tributos.dto.parcelamento.RequestSimularQuitarContratoDTO;
import br.com.ralronex.tributos.dto.parcelamento.ResumoParcelamentoDTO;
import br.com.ralronex.tributos.dto.parcelamento.SimulacaoParcelamentoDTO;
import br.com.ralronex.tributos.dto.parcelamento.SimulacaoParcelamentoRequestDTO;
import br.com.ralronex.tributos.dto.parcelamento.SimularQuitarContratoDTO;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.HistoricoAtendimentoService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.ParcelamentoCarneService;
import br.com.ralronex.tributos.service.ParcelamentoService;
import br.com.ralronex.tributos.service.TarefaAssincronaService;
import br.com.ralronex.tributos.service.exception.UserNotFoundException;
import br.com.ralronex.tributos.service.ws.AiseParcelamentoService;
import br.com.ralronex.tributos.ws.rest.dto.ParamDebitosPassiveisParcelamentoDTO;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

@RequiredArgsConstructor
@RestController
@RequestMapping("/api/parcelamentos")
public class ParcelamentoResource extends CrudResource<Parcelamento, Long> {

  /**
   * Download names passed to ResponseUtils.writePdfToResponse; imprimirSimulacaoRefis uses its own
   * literal name instead of one of these.
   */
  private static final String ARQUIVO_IMPRESSAO_BOLETO = "BoletoParcelamento.pdf";
  private static final String ARQUIVO_SIMULACAO_QUITACAO = "SimulacaoQuitacao.pdf";
  private static final String ARQUIVO_CONTRATO_PARCELAMENTO = "ContratoParcelamento.pdf";
  /**
   * Threshold for the booklet path in imprimirBoleto: only a request with more than one
   * installment (for example 2 or more) can take it.
   */
  private static final Integer PARCELA_UNICA = 1;

  private final ParcelamentoService parcelamentoService;
  private final ParcelamentoCarneService parcelamentoCarneService;
  private final AiseParcelamentoService aiseParcelamentoService;
  /**
   * Another resource, used here only to render the generic report DTOs built for the contract and
   * contract-situation printouts.
   */
  private final RelatorioResource relatorioResource;
  private final ParametroGeralService parametroGeralService;
  private final TarefaAssincronaService tarefaAssincronaService;
  private final HistoricoAtendimentoService historicoAtendimentoService;

  /**
   * Lists the debts that the service reports as new for the given agreement id; the /origem
   * endpoint below is its counterpart for the original debts.
   */
  @GetMapping("/{idParcelamento}/novo")
  public ResponseEntity<List<ParcelamentoDebitoDTO>> findParcelamentoDebitoNovo(
      @PathVariable Long idParcelamento) {
    return ResponseEntity.ok(this.parcelamentoService.findParcelamentoDebitoNovo(idParcelamento));
  }

  @GetMapping("/{idParcelamento}/origem")
  public ResponseEntity<List<ParcelamentoDebitoDTO>> findParcelamentoDebitoOrigem(
      @PathVariable Long idParcelamento) {
    return ResponseEntity.ok(
        this.parcelamentoService.findParcelamentoDebitoOrigem(idParcelamento));
  }

  @GetMapping(value = "/debitos-passiveis-parcelamento", params = {
      "tipoCadastro",
      "cadastroGeral",
      "dataCorrecao",
      "idParametroParcelamento"
  })
  public ResponseEntity<List<AiseDebitoParcelamentoDTO>> findDebitosPassiveisParcelamento(
      ParamDebitosPassiveisParcelamentoDTO param) {
    return ResponseEntity.ok(this.aiseParcelamentoService.findDebitosPassiveisParcelamento(param));
  }

  @PostMapping("/simular-cidadao")
  public ResponseEntity<SimulacaoParcelamentoDTO> simularParcelamentoCidadao(
      @RequestBody SimulacaoParcelamentoRequestDTO simulacaoParcelamentoRequestDTO
  ) {
    return ResponseEntity
        .ok(this.aiseParcelamentoService.getSimulacoesCidadao(simulacaoParcelamentoRequestDTO));
  }

  @PostMapping("/simular")
  public ResponseEntity<SimulacaoParcelamentoDTO> simularParcelamento(
      @Valid @RequestBody SimulacaoParcelamentoDTO param) {
    return ResponseEntity.ok(this.aiseParcelamentoService.simularParcelamento(param));
  }

  /**
   * Writes the simulation PDF directly into the response instead of returning an entity. A null
   * result becomes a 400 carrying the message shown.
   */
  @PostMapping("/imprimir-simulacao-refis")
  public void imprimirSimulacaoRefis(
      @RequestBody SimulacaoParcelamentoDTO simulacao,
      HttpServletResponse response) throws IOException {
    byte[] arquivo = this.parcelamentoService.imprimirSimulacaoRefis(simulacao);
    if (arquivo == null) {
      throw new ResponseStatusException(
          HttpStatus.BAD_REQUEST,
          "Não foi possível gerar a simulação de parcelamento de débito(s).");
    }
    ResponseUtils.writePdfToResponse(response, arquivo, "simulacao-refis.pdf");
  }

  /**
   * The attendance header is set on the DTO first so that gerarParcelamento receives it along with
   * the logged-in user taken from SecurityUtils.
   */
  @PostMapping("/gerar")
  public ResponseEntity<ResumoParcelamentoDTO> gerarParcelamento(
      @Valid @RequestBody SimulacaoParcelamentoDTO param) throws JsonProcessingException {
    param.setHeaderAtendimento(historicoAtendimentoService.getHeaderAtendimento());
    return ResponseEntity
        .ok(this.aiseParcelamentoService.gerarParcelamento(param, SecurityUtils.getUserSecurityDTO()));
  }

  @GetMapping("/{idParcelamento}/parcelas")
  public ResponseEntity<List<ParcelamentoDebitoParcelasDTO>> findParcelamentoDebitoParcelas(
      @PathVariable Long idParcelamento) {
    return ResponseEntity
        .ok(this.parcelamentoService.findParcelamentoDebitoParcelas(idParcelamento));
  }

  /**
   * Returns the open, overdue installments of several agreements, but only when the general
   * parameter equals SIM; otherwise it returns an empty list without querying the installments at
   * all.
   */
  @PostMapping("/parcelas-vencidas")
  public ResponseEntity<List<ParcelamentoDebitoParcelasDTO>> findParcelas(
      @RequestBody List<Long> idParcelamentos) {
    ParametroGeral parametroGeracaoCarneparcelamentoOxy =
      this.parametroGeralService.findByParametroAndModulo(
      ParametroGeralEnum.GERACAO_CARNEPARCELAMENTO_OXY,
      ModuloEnum.MODULO_TRIBUTARIO.getValue());
    // Calling equals on the constant first means a null parameter value counts as not SIM instead
    // of throwing.
    if (SimNao.SIM.getSigla().equals(parametroGeracaoCarneparcelamentoOxy.getValor())) {
        // Both flags must be Boolean.TRUE, so null counts as false. Example: (aberto true, vencido
        // true), (true, null) and (false, true) leave only the first installment.
        List<ParcelamentoDebitoParcelasDTO> parcelasVencidasEmAberto =
          this.parcelamentoService.findParcelamentoDebitoParcelas(idParcelamentos)
              .stream()
              .filter(p -> Boolean.TRUE.equals(p.getAberto())
                  && Boolean.TRUE.equals(p.getVencido()))
              .collect(Collectors.toList());

      return ResponseEntity.ok(parcelasVencidasEmAberto);
    } 

    return ResponseEntity.ok(Collections.emptyList());
  }

  /**
   * Lists the agreements the service considers compatible with the given one for settlement.
   */
  @GetMapping("/{idParcelamento}/parcelamentos-compativeis")
  public ResponseEntity<List<ParcelamentoPassivelQuitacaoDTO>> findParcelamentosCompativeis(
      @PathVariable Long idParcelamento) {
    return ResponseEntity
        .ok(this.aiseParcelamentoService.findParcelamentosCompativeis(idParcelamento));
  }

  @PostMapping("/simular-quitar-contrato")
  public ResponseEntity<SimularQuitarContratoDTO> simularQuitarContrato(
      @RequestBody RequestSimularQuitarContratoDTO request) {
    return ResponseEntity.ok(this.aiseParcelamentoService.simularQuitarContrato(request));
  }

  /**
   * Same PDF pattern as the other printouts, but a null report produces the 400 message "O
   * relatório está inválido".
   */
  @PostMapping("/imprimir-simulacao-quitar-contrato")
  public void imprimirSimulacaoQuitarContrato(
      @RequestBody SimularQuitarContratoDTO request, HttpServletResponse response)
      throws IOException {
    byte[] arquivo = this.aiseParcelamentoService.imprimirSimulacaoQuitarContrato(request);
    if (arquivo == null) {
      throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "O relatório está inválido");
    }

    ResponseUtils.writePdfToResponse(response, arquivo, ARQUIVO_SIMULACAO_QUITACAO);
  }

  @PostMapping("/quitar-contrato")
  public ResponseEntity<BloquetoDTO> quitarContrato(
      @RequestBody RequestSimularQuitarContratoDTO request) {
    return ResponseEntity.ok(this.aiseParcelamentoService.quitarContrato(request));
  }

  /**
   * Prints the slip for an agreement. With the parameter set to SIM and more than one installment,
   * the booklet is generated or reused via gerarOuImprimirBoleto(request, true) and printed as a
   * booklet. Otherwise the single slip is printed. Example: SIM with quantidadeParcelas 1 still
   * takes the else branch.
   */
  @PostMapping("/imprimir-boleto")
  public ResponseEntity<Object> imprimirBoleto(
    @Valid @RequestBody ImpressaoBoletoParcelamentoDTO request, 
    HttpServletResponse response
  ) throws IOException {
    byte[] arquivo = null;

    ParametroGeral parametroGeracaoCarneparcelamentoOxy =
        this.parametroGeralService.findByParametroAndModulo(
            ParametroGeralEnum.GERACAO_CARNEPARCELAMENTO_OXY,
            ModuloEnum.MODULO_TRIBUTARIO.getValue());

    if (
      SimNao.SIM.getSigla().equals(parametroGeracaoCarneparcelamentoOxy.getValor())
        && request.getQuantidadeParcelas() > PARCELA_UNICA
    ) {
      ImpressaoCarneParcelamentoDTO impressaoCarneParcelamentoDTO =
          this.parcelamentoService.gerarOuImprimirBoleto(request, true);

      // When the service reports that a task is still processing, the handler answers 204 with
      // nothing written. A null flag counts as not processing.
      if (Boolean.TRUE.equals(impressaoCarneParcelamentoDTO.getTarefaEmProcessamento())) {
        return ResponseEntity.noContent().build();
      }

      // The booklet DTO is converted by ImpressaoBoletoParcelamentoDTO.of before printing, the
      // same conversion used by both imprimirCarne handlers.
      arquivo =
        this.aiseParcelamentoService.imprimirCarneParcelamentoAise(
          ImpressaoBoletoParcelamentoDTO.of(impressaoCarneParcelamentoDTO)
        );
    } else {
      arquivo = this.aiseParcelamentoService.imprimirBoleto(request);
    }

    if (arquivo == null) {
      throw new ResponseStatusException(
          HttpStatus.BAD_REQUEST,
          "Não foi possível gerar o boleto.");
    }

    ResponseUtils.writePdfToResponse(response, arquivo, ARQUIVO_IMPRESSAO_BOLETO);

    // The PDF is already in the servlet response at this point; this empty 200 only completes the
    // handler's declared return type.
    return ResponseEntity.ok().build();
  }

  /**
   * Reports how many installments are available for slip printing, based on the validated request.
   */
  @PostMapping("/numero-parcelas-boleto")
  public ResponseEntity<NumeroParcelasImpressaoBoletoDTO> getNumeroParcelasImpressaoBoleto(
      @Valid @RequestBody BuscarNumeroParcelasImpressaoBoletoDTO request) {

    return ResponseEntity
        .ok(this.aiseParcelamentoService.buscarNumeroParcelasImpressaoBoleto(request));
  }

  /**
   * This path has no leading slash, but Spring joins it to the class path, giving
   * /api/parcelamentos/{id}/imprimir-contrato. It has two segments, so it does not collide with
   * the three-segment tenant variant below.
   */
  @GetMapping("{idParcelamento}/imprimir-contrato")
  public void imprimirContrato(
      @PathVariable Long idParcelamento, HttpServletResponse response) throws IOException {
    // The service builds only the report description; RelatorioResource renders it and writes it
    // to the response.
    ImprimirRelatorioDTO dto = this.parcelamentoService.getImprimirContratoDTO(idParcelamento);
    relatorioResource.imprimirRelatorioGenerico(dto, response);
  }

  /**
   * Tenant-scoped contract printout: the tenant comes from the path and is passed to the service
   * together with the agreement id.
   */
  @GetMapping("/{tenant}/{idParcelamento}/imprimir-contrato")
  public void imprimirContratoParcelamento(
      @PathVariable String tenant, @PathVariable Long idParcelamento, HttpServletResponse response)
      throws IOException {
    byte[] arquivo =
        parcelamentoService.imprimirContratoParcelamentoFromTenant(tenant, idParcelamento);
    if (arquivo == null) {
      throw new ResponseStatusException(
          HttpStatus.BAD_REQUEST,
          "Não foi possível gerar o contrato de parcelamento.");
    }
    ResponseUtils.writePdfToResponse(response, arquivo, ARQUIVO_CONTRATO_PARCELAMENTO);
  }

  /**
   * Same two-step report flow as imprimirContrato, using the contract-situation report DTO.
   */
  @GetMapping("{idParcelamento}/imprimir-situacao-contrato")
  public void imprimirSituacaoContrato(
      @PathVariable Long idParcelamento, HttpServletResponse response) throws IOException {
    ImprimirRelatorioDTO dto = parcelamentoService.getImprimirSituacaoContratoDTO(idParcelamento);
    relatorioResource.imprimirRelatorioGenerico(dto, response);
  }

  @GetMapping("{idParcelamento}/estornos")
  public ResponseEntity<List<EstornoParcelamentoRowDTO>> getEstornos(
      @PathVariable Long idParcelamento) {
    return ResponseEntity.ok(parcelamentoService.getEstornos(idParcelamento));
  }

  /**
   * Returns the summary DTO the service builds for a single agreement.
   */
  @GetMapping("/{idParcelamento}/resumo")
  public ResponseEntity<ParcelamentoDTO> getResumo(@PathVariable Long idParcelamento) {
    return ResponseEntity.ok(parcelamentoService.getResumo(idParcelamento));
  }

  /**
   * Prints the whole booklet for an agreement id, switching on the same parameter as
   * imprimirBoleto. Here the SIM path passes false to gerarOuImprimirBoleto, has no
   * installment-count condition and does not check for a task in processing.
   */
  @GetMapping("/{idParcelamento}/imprimir-carne")
  public void imprimirCarne(
      @PathVariable Long idParcelamento, HttpServletResponse response) throws IOException {
    byte[] arquivo = null;

    ParametroGeral parametroGeracaoCarneparcelamentoOxy =
        this.parametroGeralService.findByParametroAndModulo(
            ParametroGeralEnum.GERACAO_CARNEPARCELAMENTO_OXY,
            ModuloEnum.MODULO_TRIBUTARIO.getValue());

    if (SimNao.SIM.getSigla().equals(parametroGeracaoCarneparcelamentoOxy.getValor())) {
      ImpressaoCarneParcelamentoDTO impressaoCarneParcelamentoDTO =
          this.parcelamentoService.gerarOuImprimirBoleto(idParcelamento, false);

      arquivo = this.aiseParcelamentoService
          .imprimirCarneParcelamentoAise(
            ImpressaoBoletoParcelamentoDTO.of(impressaoCarneParcelamentoDTO));
    } else {
      // Path taken when the parameter is not SIM, including when its value is null.
      arquivo = this.aiseParcelamentoService.imprimirCarne(idParcelamento);
    }

    if (arquivo == null) {
      throw new ResponseStatusException(
          HttpStatus.BAD_REQUEST,
          "Não foi possível gerar o boleto.");
    }

    ResponseUtils.writePdfToResponse(response, arquivo, ARQUIVO_IMPRESSAO_BOLETO);
  }

  /**
   * Reprints installments parcelaInicial through parcelaFinal of a stored booklet identified by
   * its key. The four-segment path keeps it apart from /{idParcelamento}/imprimir-carne.
   */
  @GetMapping("/{chave}/{parcelaInicial}/{parcelaFinal}/imprimir-carne")
  public void imprimirCarneByChave(
      @PathVariable String chave,
      @PathVariable Long parcelaInicial,
      @PathVariable Long parcelaFinal,
      HttpServletResponse response) throws IOException {

    List<ParcelamentoCarne> parcelamentoCarne =
        this.parcelamentoCarneService.getByChaveAndParcela(chave, parcelaInicial, parcelaFinal);

    // A null or empty result becomes a 400. Example: key X with range 3 to 5 gives "... carnê X e
    // parcela 3 até 5.".
    if (Objects.isNull(parcelamentoCarne) || parcelamentoCarne.size() == 0) {
      throw new ResponseStatusException(HttpStatus.BAD_REQUEST, String.format(
          "Nenhum carne de parcelamento gerado para o carnê %s e parcela %d até %d.",
          chave, parcelaInicial, parcelaFinal));
    }

    // Only the first stored booklet record is used; the requested range is passed along with it.
    ImpressaoCarneParcelamentoDTO impressaoCarneDto =
        ImpressaoCarneParcelamentoDTO.from(parcelamentoCarne.get(0), parcelaInicial, parcelaFinal);

    byte[] arquivo = this.aiseParcelamentoService
        .imprimirCarneParcelamentoAise(
          ImpressaoBoletoParcelamentoDTO.of(impressaoCarneDto));

    if (arquivo == null) {
      throw new ResponseStatusException(
          HttpStatus.BAD_REQUEST,
          "Não foi possível gerar o boleto.");
    }

    ResponseUtils.writePdfToResponse(response, arquivo, ARQUIVO_IMPRESSAO_BOLETO);
  }

  /**
   * Spring Data resolves Pageable from the page, size and sort query parameters, while the filter
   * arrives in the body.
   */
  @PostMapping("/filtro-estorno-parcelamento-em-lote")
  public ResponseEntity<Page<EstornoParcelamentoEmLoteDTO>> findListaEstornoEmLote(
      @RequestBody FiltroEstornoParcelamentoEmLoteDTO filtroEstornoParcelamentoEmLoteDTO,
      Pageable pageable) {
    return ResponseEntity.ok(
        this.parcelamentoService.filtroEstornoParcelamentoEmLote(
            filtroEstornoParcelamentoEmLoteDTO, pageable
        )
    );
  }

  /**
   * Queues agreement generation as an asynchronous task and returns an empty 200. The steps run in
   * this order: the attendance header is set, the duplicate check runs, the logged-in user is
   * checked, and only then is the task created.
   */
  @PostMapping("/geracao-parcelamento")
  public void generateParcelamentoAssincrono(@Valid @RequestBody SimulacaoParcelamentoDTO param) {
    param.setHeaderAtendimento(historicoAtendimentoService.getHeaderAtendimento());
    // Looks for a running GERACAO_PARCELAMENTO task whose ID_PARCELAMENTO_ASSINCRONO value matches
    // the key derived from this request. A match rejects the request, so one registration cannot
    // run two generations at once.
    Boolean tarefaEmExecucao =
        this.tarefaAssincronaService
            .existsProcessoEmExecucao(
                TipoTarefaAssincrona.GERACAO_PARCELAMENTO,
                "ID_PARCELAMENTO_ASSINCRONO",
                SimulacaoParcelamentoDTO.getChaveParcelamentoAssincrono(param));

    if (Boolean.TRUE.equals(tarefaEmExecucao)) {
      throw new EloValidationException(
          "Já existe uma tarefa em execução para parcelamento do cadastro informado.");
    }

    UserSecurityDTO userSecurityDTO = SecurityUtils.getUserSecurityDTO();

    // Checked before task creation, because the task is created on behalf of the user whose id is
    // read here.
    if (Objects.isNull(userSecurityDTO.getUserId())) {
      throw new UserNotFoundException("Usuário logado não encontrado.");
    }

    aiseParcelamentoService.createGeracaoParcelamentoAssincrono(param, userSecurityDTO);
  }

  @PostMapping("/situacao/{situacao}")
  public ResponseEntity<Page<ParcelamentoListItem>> getParcelamentosBySituacao(
      @PathVariable(name = "situacao") String situacao,
      @RequestBody FiltroMultiValueParcelamento filtros,
      Pageable pageable) {
    // Upper-casing lets the path value match constant names regardless of case. A value that
    // matches no constant makes Enum.valueOf throw IllegalArgumentException.
    SituacaoParcelamentoEnum situacaoEnum = SituacaoParcelamentoEnum.valueOf(situacao.toUpperCase());

    Page<ParcelamentoListItem> parcelamentos =
        this.parcelamentoService.findPaginatedParcelamentosBySituacao(
          situacaoEnum, filtros, pageable
      );

    return ResponseEntity.ok(parcelamentos);
  }

  /**
   * Returns whatever boolean the service's full-booklet check produces for the given agreement id.
   */
  @GetMapping("/{id}/pode-imprimir-carne")
  public ResponseEntity<Boolean> podeImprimirCarne(@PathVariable Long id) {
    return ResponseEntity.ok(parcelamentoService.podeImprimirCarneCompleto(id));
  }
}
