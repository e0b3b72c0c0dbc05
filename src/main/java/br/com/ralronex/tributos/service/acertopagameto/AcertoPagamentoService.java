/*
 * Records a payment settlement that pays a set of boletos with existing payment credits, and
 * searches stored settlements through RSQL filters. The public save method drives the whole flow
 * in this order. It resolves the settlement agreement from a general parameter and checks the
 * boletos. It opens a manual payment lot, generates one payment per boleto and closes the lot.
 * Then it applies the credits to the boletos and can transfer leftover balances. Finally it saves
 * an AcertoPagamento whose items link each new payment to the credit movements behind it, writes
 * an observation on every affected debit, and builds a response DTO with totals.
 */
package br.com.ralronex.tributos.service.acertopagameto;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.AcertoPagamento;
import br.com.ralronex.tributos.domain.AcertoPagamentoItem;
import br.com.ralronex.tributos.domain.AcertoPagamentoItemId;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.BoletoDebito;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.PagamentoId;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.domain.pagamento.SituacaoPagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.TipoPagamentoLote;
import br.com.ralronex.tributos.domain.pagamentocredito.PagamentoCredito;
import br.com.ralronex.tributos.domain.pagamentocredito.PagamentoCreditoMovimentacao;
import br.com.ralronex.tributos.dto.BoletoDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.pagamento.AcertoPagamentoItemDTO;
import br.com.ralronex.tributos.dto.pagamento.AcertoPagamentoNovoDTO;
import br.com.ralronex.tributos.dto.pagamento.AcertoPagamentoResponseDTO;
import br.com.ralronex.tributos.dto.pagamento.InformacaoCreditosResponseDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoResumoDTO;
import br.com.ralronex.tributos.dto.pagamentocredito.PagamentoCreditoDTO;
import br.com.ralronex.tributos.dto.pagamentocredito.PagamentoCreditoMovimentacaoDTO;
import br.com.ralronex.tributos.enums.pagamentocredito.OrigemCredito;
import br.com.ralronex.tributos.repository.AcertoPagamentoRepository;
import br.com.ralronex.tributos.repository.pagamentocredito.PagamentoCreditoMovimentacaoRepository;
import br.com.ralronex.tributos.service.BloquetoService;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.ConvenioService;
import br.com.ralronex.tributos.service.DebitoObservacaoService;
import br.com.ralronex.tributos.service.DebitoParcelaTributoService;
import br.com.ralronex.tributos.service.PagamentoLoteManualService;
import br.com.ralronex.tributos.service.PagamentoLoteService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.pagamentocredito.CreditoService;
import br.com.ralronex.tributos.util.UsuarioUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

/**
 * Spring service on top of the generic CrudService; Lombok's all-args constructor injects every
 * final field below.
 */
@Service
@AllArgsConstructor
public class AcertoPagamentoService extends CrudService<AcertoPagamento, Long> {

  private final AcertoPagamentoRepository acertoPagamentoRepository;
  private final ConvenioService convenioService;
  private final PagamentoLoteService pagamentoLoteService;
  /**
   * Despite the field name this is the BloquetoService, used both to load single boletos and to
   * reload lists of them by id.
   */
  private final BloquetoService boletoService;
  private final PagamentoLoteManualService pagamentoLoteManualService;
  /**
   * CreditoService, which applies credits to boletos, transfers leftover balances and saves
   * credits.
   */
  private final CreditoService pagamentoCreditoService;
  private final ContextService contextService;
  private final ParametroGeralService parametroGeralService;
  private final DebitoObservacaoService debitoObservacaoService;
  private final DebitoParcelaTributoService debitoParcelaTributoService;
  private final PagamentoCreditoMovimentacaoRepository pagamentoCreditoMovimentacaoRepository;

  @Override
  public Page<AcertoPagamento> findByRsql(String search, Pageable pageable) {
    // The raw search is first rewritten by AcertoPagamentoFilterBuilder, and trimToNull turns an
    // empty rewrite into null.
    String expandedSearch = StringUtils.trimToNull(AcertoPagamentoFilterBuilder.buildFilter(search));
    if (StringUtils.isBlank(expandedSearch)) {
      // With no filter left, the inherited unfiltered query is used and passed the null search.
      return super.findByRsql(expandedSearch, pageable);
    }
    // The intersection cast makes the lambda Serializable; the RSQL specification is rebuilt from
    // the expanded search each time the query runs.
    Specification<AcertoPagamento> specification = (Specification<AcertoPagamento> & Serializable) (root, query, cb) -> {
      // Distinct keeps one row per settlement even when the filter matches several joined rows of
      // the same settlement.
      query.distinct(true);
      Specification<AcertoPagamento> rsqlSpec = RsqlUtils.createSpecFrom(getEm(), expandedSearch);
      return rsqlSpec.toPredicate(root, query, cb);
    };
    return this.acertoPagamentoRepository.findAll(specification, pageable);
  }

  /**
   * All steps, from lot creation to debit observations, run inside one transaction.
   */
  @Transactional
  public AcertoPagamentoResponseDTO salvarAcertoPagamento(AcertoPagamentoNovoDTO acertoPagamentoNovoDTO) {
    if (acertoPagamentoNovoDTO.getBoletos().isEmpty()) {
      throw new EloValidationException("Acerto pagamento deve possuir pelo menos um boleto.");
    }
    // The agreement is resolved before anything is written, so a missing CONTAACERTO setting fails
    // before a lot is created.
    Convenio convenioContaAcerto = findConvenioContaAcertoPagamento();
    List<Bloqueto> boletos = validaBoletos(acertoPagamentoNovoDTO);

    // The lot is saved as ABERTO, receives its generated payments, and is only closed afterwards
    // through fecharLote.
    PagamentoLote pagamentoLote = createPagamentoLote(acertoPagamentoNovoDTO, convenioContaAcerto);
    List<Pagamento> pagamentosNovos = geraPagamentos(pagamentoLote, boletos);
    pagamentoLoteService.fecharLote(pagamentoLote);

    // Credits are applied to boletos that are reloaded by id here, not to the list returned by
    // validaBoletos.
    List<PagamentoCredito> creditos = createMovimentacaoCredito(acertoPagamentoNovoDTO);
    // Runs after the credits are used, so it sees the balance each credit has left.
    List<PagamentoCreditoMovimentacao> transferencias = transferirSaldoRemanescenteCredito(creditos, acertoPagamentoNovoDTO.getTransferirSaldoRemanescente());

    AcertoPagamento acertoPagamento = createAcertoPagamento(pagamentosNovos, creditos, transferencias,
        acertoPagamentoNovoDTO);
    // Comes after the settlement is saved because the observation text embeds the settlement's
    // generated id.
    adicionarObservacaoDebitos(acertoPagamentoNovoDTO, acertoPagamento);

    return mountResponseDTO(acertoPagamento);
  }

  public Optional<AcertoPagamento> findByPagamentoNovo(Pagamento pagamento) {
    return this.acertoPagamentoRepository.findAcertoPagamentoByPagamentoNovo(pagamento);
  }

  /**
   * usarCredito returns a map from credit to the boletos it paid; only the credits present as keys
   * are saved and returned, and those keys drive the item movements later.
   */
  private List<PagamentoCredito> createMovimentacaoCredito(AcertoPagamentoNovoDTO novoPagamento) {
    List<PagamentoCredito> creditos = findCreditoPagamento(novoPagamento.getPagamentoCreditos());

    List<Bloqueto> bloquetos = findBloquetos(novoPagamento.getBoletos());

    Map<PagamentoCredito, List<Bloqueto>> pagamentoCreditos = pagamentoCreditoService.usarCredito(creditos,
        bloquetos);

    return pagamentoCreditoService.save(new ArrayList<>(pagamentoCreditos.keySet()));
  }

  private List<Bloqueto> findBloquetos(List<BoletoDTO> boletosDTO) {
    List<Long> bloquetoIds = boletosDTO.stream().map(BoletoDTO::getId).collect(Collectors.toList());
    List<Bloqueto> bloquetos = boletoService.findByBloquetoIds(bloquetoIds);
    // Fails only when no boleto at all is found; a partial match is returned as is.
    if (bloquetos.isEmpty()) {
      throw new EloValidationException("Boleto não encontrado.");
    }
    return bloquetos;
  }

  private List<PagamentoCredito> findCreditoPagamento(List<PagamentoCreditoDTO> creditosDTO) {
    List<Long> creditoIds = creditosDTO.stream().map(PagamentoCreditoDTO::getId).collect(Collectors.toList());
    List<PagamentoCredito> creditos = pagamentoCreditoService.findAllById(creditoIds);
    // Like findBloquetos, this rejects only an empty result, not a partial one.
    if (creditos.isEmpty()) {
      throw new EloValidationException("Crédito de Pagamento não encontrado.");
    }
    return creditos;

  }


  private AcertoPagamento createAcertoPagamento(List<Pagamento> pagamentosNovos, List<PagamentoCredito> creditos,
      List<PagamentoCreditoMovimentacao> transferencias, AcertoPagamentoNovoDTO acertoPagamentoNovoDTO) {
    // A mutable counter is needed inside the lambda; items get sequences 1, 2, 3… in the order of
    // pagamentosNovos.
    AtomicLong sequencia = new AtomicLong(1);

    AcertoPagamento acertoPagamento = new AcertoPagamento();
    acertoPagamento.setDataAcerto(LocalDateTime.now());
    acertoPagamento.setUsuario(UsuarioUtils.getUsuarioAise());
    acertoPagamento.setNumeroProtocolo(acertoPagamentoNovoDTO.getNumeroProtocolo());
    acertoPagamento.setProcessoSei(acertoPagamentoNovoDTO.getProcessoSei());
    acertoPagamento.setObservacao(acertoPagamentoNovoDTO.getObservacao());

    // Maps each boleto to the credits whose movements paid it, used to find the credits behind
    // each new payment.
    Map<Bloqueto, List<PagamentoCredito>> bloquetoToPagamentoCreditoHashTable = getBloquetoToPagamentoCreditoHashTable(
        creditos);
    // Groups the leftover-balance transfer movements by the credit they came from.
    Map<PagamentoCredito, List<PagamentoCreditoMovimentacao>> transferenciasPorPagamento = transferencias.stream().collect(Collectors.groupingBy(PagamentoCreditoMovimentacao::getPagamentoCredito));

    pagamentosNovos.stream()
        .map(pagamentoNovo -> {
          Bloqueto boleto = pagamentoNovo.getPagamentoBoleto().getBoleto();
          AcertoPagamentoItemId acertoPagamentoItemId = new AcertoPagamentoItemId();
          acertoPagamentoItemId.setAcertoPagamento(acertoPagamento);
          acertoPagamentoItemId.setSequencia(sequencia.getAndIncrement());

          List<PagamentoCredito> creditosUtilizados = bloquetoToPagamentoCreditoHashTable.get(boleto);

          AcertoPagamentoItem acertoPagamentoItem = new AcertoPagamentoItem();
          acertoPagamentoItem.setPagamentoNovo(pagamentoNovo);
          acertoPagamentoItem.setId(acertoPagamentoItemId);
          // Takes, from each credit that paid this boleto, its movement for this specific boleto.
          List<PagamentoCreditoMovimentacao> movimentacoesUtilizadas = creditosUtilizados
                  .stream()
                  .map(credito -> credito.getMovimentacaoPagamentoPorBoleto(boleto))
                  .collect(Collectors.toList());
          // Then appends every transfer movement of those credits. A credit that paid two boletos
          // therefore adds its transfer to both items.
          movimentacoesUtilizadas.addAll(
                  creditosUtilizados.stream()
                          .flatMap(v -> transferenciasPorPagamento.getOrDefault(v, Collections.emptyList()).stream())
                          .toList()
          );
          acertoPagamentoItem.setMovimentacoes(movimentacoesUtilizadas);
          return acertoPagamentoItem;
        }).forEach(acertoPagamento.getAcertoPagamentoItemList()::add);


    return acertoPagamentoRepository.save(acertoPagamento);
  }

  /**
   * Walks all movements of all given credits, grouping each credit under the boleto its movement
   * paid. For example, credit A paying B1 and B2 and credit C paying B1 gives {B1: [A, C], B2:
   * [A]}.
   */
  private Map<Bloqueto, List<PagamentoCredito>> getBloquetoToPagamentoCreditoHashTable(List<PagamentoCredito> creditos) {
    Map<Bloqueto, List<PagamentoCredito>> bloquetoToPagamentoHashTable = new HashMap<>();

    creditos.stream()
        .flatMap(credito -> credito.getMovimentacoes().stream())
        .forEach(movimentacao -> {
          PagamentoCredito credito = movimentacao.getPagamentoCredito();
          // getOrDefault returns the existing list, which is grown in place; putIfAbsent inserts
          // the new list only the first time a boleto is seen.
          List<PagamentoCredito> creditoList = bloquetoToPagamentoHashTable.getOrDefault(movimentacao.getBoletoPago(),
              new ArrayList<>());
          creditoList.add(credito);
          bloquetoToPagamentoHashTable.putIfAbsent(movimentacao.getBoletoPago(), creditoList);
        });
    return bloquetoToPagamentoHashTable;

  }

  /**
   * Builds a text with the settlement id, the paid payment number and exercise, the target boleto
   * number and exercise, and the user.
   */
  public String createDescricaoAcertoPagamento(PagamentoId pagamentoId, AcertoPagamento acertoPagamento,
      Bloqueto bloquetoDestino) {
    return String.format(
        "Pagamento realizado pelo Acerto de Pagamento %d. Baixa do Pagamento %d/%d, pelo Boleto %d/%d. %s",
        acertoPagamento.getId(), pagamentoId.getPagamento(), pagamentoId.getExercicioPagamento(),
        bloquetoDestino.getBloqueto(), bloquetoDestino.getExercicioBloqueto(), acertoPagamento.getUsuario());
  }

  /**
   * Delegates to the manual lot service with the flag fixed to FALSE.
   */
  public List<Pagamento> geraPagamentos(PagamentoLote pagamentoLote, List<Bloqueto> boletos) {
    return pagamentoLoteManualService.geraPagamentos(pagamentoLote, boletos, Boolean.FALSE);
  }

  private List<Bloqueto> validaBoletos(AcertoPagamentoNovoDTO acertoPagamento) {
    // Each boleto is loaded by id in the order given. A missing one, a paid one or one with a paid
    // installment aborts the whole settlement.
    return acertoPagamento.getBoletos().stream().map(boletoDTO -> {
      Bloqueto boleto = boletoService.findById(boletoDTO.getId())
          .orElseThrow(() -> new EloValidationException("Boleto não encontrado."));
      if (boleto.getPago() || boleto.validaSeBoletoComParcelaPaga()) {
        throw new EloValidationException(
            String.format("Boleto %d/%d pago ou com parcelas pagas.", boleto.getBloqueto(),
                boleto.getExercicioBloqueto()));
      }
      preencheCamposValorAcrescimoBoleto(boleto);
      return boleto;
    }).collect(Collectors.toList());
  }

  /**
   * Copies principal, interest, fine and correction into their acrescimo counterparts on the
   * loaded debits, before payments are generated from these boletos.
   */
  private void preencheCamposValorAcrescimoBoleto(Bloqueto boleto) {
    boleto.getDebitos().forEach(boletoDebito -> {
      boletoDebito.setValorPrincipalAcrescimo(boletoDebito.getValorPrincipal());
      boletoDebito.setValorJurosAcrescimo(boletoDebito.getValorJuros());
      boletoDebito.setValorMultaAcrescimo(boletoDebito.getValorMulta());
      boletoDebito.setValorCorrecaoAcrescimo(boletoDebito.getValorCorrecao());
    });
  }

  private PagamentoLote createPagamentoLote(AcertoPagamentoNovoDTO acertoPagamento, Convenio convenio) {
    PagamentoLoteId id = new PagamentoLoteId();
    // The lot key uses the current context's main entity and current exercise.
    id.setEntidade(contextService.getEntidadePrincipal());
    id.setExercicio(contextService.getExercicioAtual());

    PagamentoLote pagamentoLote = new PagamentoLote();
    pagamentoLote.setId(id);
    // The DTO date-times are cut to dates, and none of the three may be null here.
    pagamentoLote.setDataMovimento(acertoPagamento.getDataMovimento().toLocalDate());
    pagamentoLote.setDataCredito(acertoPagamento.getDataCredito().toLocalDate());
    pagamentoLote.setDataLote(acertoPagamento.getDataLote().toLocalDate());
    pagamentoLote.setSituacao(SituacaoPagamentoLote.ABERTO);
    pagamentoLote.setTipo(TipoPagamentoLote.MANUAL);
    pagamentoLote.setConvenio(convenio);
    pagamentoLote.setContaBancaria(convenio.getContaBancaria());
    pagamentoLote.setBanco(convenio.getBanco());

    return pagamentoLoteService.save(pagamentoLote, null);
  }

  /**
   * Builds the response from a saved settlement, item by item. It also serves settlements loaded
   * elsewhere, whose items may carry an origin payment instead of a new one.
   */
  public AcertoPagamentoResponseDTO mountResponseDTO(AcertoPagamento acertoPagamento) {
    AcertoPagamentoResponseDTO acertoPagamentoResponseDTO = new AcertoPagamentoResponseDTO();
    acertoPagamentoResponseDTO.setAcertoPgto(acertoPagamento.getId());
    acertoPagamentoResponseDTO.setDataAcerto(acertoPagamento.getDataAcerto());
    acertoPagamentoResponseDTO.setUsuario(acertoPagamento.getUsuario());
    acertoPagamentoResponseDTO.setEstornado(acertoPagamento.getEstornado());
    acertoPagamentoResponseDTO.setObservacao(acertoPagamento.getObservacao());
    acertoPagamentoResponseDTO.setNumeroProtocolo(acertoPagamento.getNumeroProtocolo());
    acertoPagamentoResponseDTO.setProcessoSei(acertoPagamento.getProcessoSei());
    acertoPagamentoResponseDTO.setNomePessoa(acertoPagamento.getNomePessoa());

    BigDecimal valorTotalCredito = BigDecimal.ZERO;
    BigDecimal valorTotalPagamento = BigDecimal.ZERO;
    boolean isOrigemPagamento = false;


    List<AcertoPagamentoItemDTO> itensDTO = new ArrayList<>();
    for (AcertoPagamentoItem item : acertoPagamento.getAcertoPagamentoItemList()) {
      AcertoPagamentoItemDTO itemDTO = new AcertoPagamentoItemDTO();
      itemDTO.setSequencia(item.getId().getSequencia());
      itemDTO.setIdAcertoPagamento(item.getId().getAcertoPagamento().getId());
      itemDTO.setMovimentacao(item
              .getMovimentacoes()
              .stream()
              .map(PagamentoCreditoMovimentacaoDTO::from)
              .collect(Collectors.toList())
      );

      Optional.ofNullable(item.getPagamentoOrigem())
              .ifPresent(v -> {
                itemDTO.setPagamentoOrigem(PagamentoResumoDTO.of(item.getPagamentoOrigem()));
              });

      Optional.ofNullable(item.getPagamentoNovo())
              .ifPresent(v -> {
                itemDTO.setPagamentoNovo(PagamentoResumoDTO.of(item.getPagamentoNovo()));
              });
      itensDTO.add(itemDTO);


      // Only movements whose type is a payment count toward the credit total; transfer movements
      // are left out.
      valorTotalCredito = valorTotalCredito.add(getValorTotalFromMovimentacoesPagamento(item.getMovimentacoes()));

      if (Objects.nonNull(item.getPagamentoNovo())) {
        // The payment total sums valorPago of each item's new payment and skips items without one.
        valorTotalPagamento = valorTotalPagamento.add(item.getPagamentoNovo().getValorPago());
      }

      // One item with no movements is enough to mark the origin as Pagamento. For example, items
      // with 2 and 0 movements give Pagamento. An empty item list gives Crédito with both totals
      // zero.
      isOrigemPagamento = isOrigemPagamento || item.getMovimentacoes().isEmpty();
    }

    acertoPagamentoResponseDTO.setItens(itensDTO);
    acertoPagamentoResponseDTO.setOrigem(isOrigemPagamento ? "Pagamento" : "Crédito");
    acertoPagamentoResponseDTO.setValorTotalCredito(valorTotalCredito);
    acertoPagamentoResponseDTO.setValorTotalPagamento(valorTotalPagamento);
    acertoPagamentoResponseDTO.setCreditos(InformacaoCreditosResponseDTO.converter(acertoPagamento.getAcertoPagamentoItemList()));
    return acertoPagamentoResponseDTO;
  }

  private Convenio findConvenioContaAcertoPagamento() {
    // Reads the CONTAACERTO parameter of the tax module as a bank account id and looks up the
    // agreement tied to that account.
    Long contaBancaria = parametroGeralService.getParamValueAsLong(ParametroGeralEnum.CONTAACERTO,
        ModuloEnum.MODULO_TRIBUTARIO.getValue());

    return convenioService.findByContaBancaria(contaBancaria)
        .orElseThrow(() -> new EloValidationException("Convênio não encontrado."));

  }

  private List<PagamentoCreditoMovimentacao> transferirSaldoRemanescenteCredito(List<PagamentoCredito> creditos,
                                             Boolean transferir) {

    // Only an explicit FALSE skips the transfer. A null flag falls through and transfers like
    // TRUE.
    if (Boolean.FALSE.equals(transferir)) {
      return List.of();
    }

    // Only credits that still have a balance and are flagged as remaining are transferred, each
    // with origin REMANESCENTE; the result is an unmodifiable list.
    return creditos
            .stream()
            .filter(credito -> credito.existeSaldo() && credito.isRemanescente())
            .map(creditoATransferir -> pagamentoCreditoService.transferirCredito(creditoATransferir, OrigemCredito.REMANESCENTE))
            .toList();

  }

  private void adicionarObservacaoDebitos(final AcertoPagamentoNovoDTO acertoPagamentoNovo,
  final AcertoPagamento acertoPagamentoSalvo) {

    // Any missing input or an empty boleto list makes this a no-op instead of an error.
    if (Objects.isNull(acertoPagamentoNovo) ||
        Objects.isNull(acertoPagamentoNovo.getBoletos()) ||
        acertoPagamentoNovo.getBoletos().isEmpty() ||
        Objects.isNull(acertoPagamentoSalvo)) {
      return;
    }

    // Null ids are dropped and duplicate ids collapsed before the boletos are reloaded.
    List<Long> idsBoletos = acertoPagamentoNovo.getBoletos().stream().map(BoletoDTO::getId).filter(Objects::nonNull)
        .distinct().collect(Collectors.toList());
    if (idsBoletos.isEmpty()) {
      return;
    }

    // Boletos are flattened to their debits and mapped to debit ids. The set makes a debit shared
    // by several boletos get only one observation, as far as DebitoIdDTO equality allows.
    Set<DebitoIdDTO> debitosUnicos = boletoService.findByBloquetoIds(idsBoletos).stream().filter(Objects::nonNull)
        .map(Bloqueto::getDebitos).filter(Objects::nonNull).flatMap(Collection::stream)
        // Converte BoletoDebito em DebitoIdDTO
        .map(this::toDebitoIdDTO).flatMap(Optional::stream).collect(Collectors.toSet());

    // A null settlement observation is formatted as the literal text null.
    debitosUnicos.forEach(debitoIdDTO -> debitoObservacaoService.save(debitoIdDTO, String.format(
        "Pagamento realizado pelo Acerto de Pagamento %d. %s", acertoPagamentoSalvo.getId(),
        acertoPagamentoSalvo.getObservacao())));

  }

  private Optional<DebitoIdDTO> toDebitoIdDTO(BoletoDebito boletoDebito) {
    if (boletoDebito == null || boletoDebito.getId() == null) {
      return Optional.empty();
    }
    // Follows parcel-tribute, then parcel, then debit; any null link yields an empty Optional, so
    // that debit is skipped.
    return Optional.ofNullable(boletoDebito.getId().getDebitoParcelaTributo()).map(DebitoParcelaTributo::getDebitoParcela).map(DebitoParcela::getDebito).map(DebitoIdDTO::from);
  }

  private BigDecimal getValorTotalFromMovimentacoesPagamento(List<PagamentoCreditoMovimentacao> movimentacoes) {
    // Sums valorUtilizado of payment-type movements only; an empty list gives ZERO.
    return movimentacoes.stream().filter(v -> v.getTipoMovimentacao().isPagamento())
            .map(PagamentoCreditoMovimentacao::getValorUtilizado)
            .reduce(BigDecimal.ZERO, BigDecimal::add);
  }
}
