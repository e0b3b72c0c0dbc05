/*
 * Builds a flat view of one refund item from a stored refund item, a payment or a payment credit.
 * Each static from copies registrant, payment and credit data into a new instance and fills
 * pagamentoDebitos with per-tax debit rows, which the three summing getters then total. The
 * overloads that take link lists call the matching single-argument from first, then mark the item
 * as already included in refunds and list the distinct refund ids. getPagamentoItem reads no state
 * of the instance it is called on and returns a new item.
 */
package br.com.ralronex.tributos.dto.devolucaocredito;

import static br.com.ralronex.tributos.domain.TipoCadastro.fromValue;
import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static java.math.BigDecimal.ZERO;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCredito;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCreditoItem;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCreditoItemId;
import br.com.ralronex.tributos.domain.pagamentocredito.PagamentoCredito;
import br.com.ralronex.tributos.dto.pagamento.PagamentoDebitoPorTributoDTO;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class DevolucaoCreditoItemDTO {
  private Long sequenciaItem;
  private TipoCadastro tipoCadastro;
  private Long entidade;
  private String nomeCadastro;
  private Long cadastroGeral;
  private Long idContribuinte;
  private Long creditoContribuinte;
  private Long exercicioCreditoContribuinte;
  private Long pagamento;
  private Long exercicioPagamento;
  private Long idCredito;
  /**
   * The monetary fields start at ZERO, so an item that no factory fills still reads as zero
   * instead of null.
   */
  private BigDecimal valorCredito = ZERO;
  private BigDecimal valorDevolucao = ZERO;
  private BigDecimal valorCorrecao = ZERO;
  private BigDecimal valorCorrigido = ZERO;
  private LocalDate dataCredito;
  private LocalDate dataPagamento;
  private List<PagamentoDebitoPorTributoDTO> pagamentoDebitos;
  /**
   * Starts FALSE. from(DevolucaoCreditoItem) always sets it TRUE, and the link overloads set it
   * TRUE only when their link list is not empty.
   */
  private Boolean inclusoEmDevolucaoCredito = FALSE;
  /**
   * Starts as a mutable empty list, but the factories replace it with List.of or Stream.toList
   * results, which reject later additions.
   */
  private List<Long> devolucoesCredito = new ArrayList<>();

  /**
   * Adds each debit row's valorDevolvido and counts a null value as zero. A null row list also
   * gives zero. For example, rows of 10.00, null and 5.50 give 15.50.
   */
  public BigDecimal getValorDevolvido() {
    if (Objects.isNull(pagamentoDebitos)) {
      return BigDecimal.ZERO;
    }
    return pagamentoDebitos.stream()
        .map(pd -> Optional.ofNullable(pd.getValorDevolvido()).orElse(BigDecimal.ZERO))
        .reduce(BigDecimal.ZERO, BigDecimal::add);
  }

  /**
   * Uses the same null-tolerant sum as getValorDevolvido, here over each row's
   * valorCreditoUtilizado.
   */
  public BigDecimal getValorCreditoUtilizado() {
    if (Objects.isNull(pagamentoDebitos)) {
      return BigDecimal.ZERO;
    }
    return pagamentoDebitos.stream()
        .map(pd -> Optional.ofNullable(pd.getValorCreditoUtilizado()).orElse(BigDecimal.ZERO))
        .reduce(BigDecimal.ZERO, BigDecimal::add);
  }

  /**
   * Uses the same null-tolerant sum again, over each row's saldoADevolver.
   */
  public BigDecimal getSaldoADevolver() {
    if (Objects.isNull(pagamentoDebitos)) {
      return BigDecimal.ZERO;
    }
    return pagamentoDebitos.stream()
        .map(pd -> Optional.ofNullable(pd.getSaldoADevolver()).orElse(BigDecimal.ZERO))
        .reduce(BigDecimal.ZERO, BigDecimal::add);
  }

  public static DevolucaoCreditoItemDTO from(DevolucaoCreditoItem devolucaoCreditoItem) {
    var devolucaoCreditoItemDTO = new DevolucaoCreditoItemDTO();
    // The general registration takes precedence. The contributor is read only when it is absent,
    // and in that case tipoCadastro and cadastroGeral stay null.
    Optional.ofNullable(devolucaoCreditoItem.getCadastroGeral())
        .ifPresentOrElse(
            cadastro -> {
              devolucaoCreditoItemDTO.setTipoCadastro(cadastro.getTipoCadastro());
              devolucaoCreditoItemDTO.setCadastroGeral(cadastro.getCadastroGeral());
              // Requires the registration to carry a pessoa.
              devolucaoCreditoItemDTO.setNomeCadastro(cadastro.getPessoa().getNome());
            },
            () ->
                Optional.ofNullable(devolucaoCreditoItem.getContribuinte())
                    .ifPresent(
                        pessoa -> {
                          devolucaoCreditoItemDTO.setNomeCadastro(pessoa.getNome());
                          devolucaoCreditoItemDTO.setIdContribuinte(pessoa.getId());
                        }));
    Optional.ofNullable(devolucaoCreditoItem.getCreditoContribuinte())
        .ifPresent(
            credito -> {
              devolucaoCreditoItemDTO.setCreditoContribuinte(credito.getId().getCreditoContribuinte());
              devolucaoCreditoItemDTO.setExercicioCreditoContribuinte(credito.getId().getExercicio());
            });
    Optional.ofNullable(devolucaoCreditoItem.getPagamento())
        .ifPresent(
            pagamento -> {
              devolucaoCreditoItemDTO.setPagamento(pagamento.getId().getPagamento());
              devolucaoCreditoItemDTO.setExercicioPagamento(pagamento.getId().getExercicioPagamento());
              devolucaoCreditoItemDTO.setDataCredito(pagamento.getDataCredito());
              devolucaoCreditoItemDTO.setDataPagamento(pagamento.getDataPagamento());
            });
    // Runs after the payment block, so a credit's dataOrigem overwrites the payment's dataCredito.
    // Its origin payment also overwrites pagamento, exercicioPagamento and dataPagamento.
    Optional.ofNullable(devolucaoCreditoItem.getPagamentoCredito())
        .ifPresent(
            credito -> {
              devolucaoCreditoItemDTO.setIdCredito(credito.getId());
              devolucaoCreditoItemDTO.setValorCredito(credito.getSaldoDisponivel());
              devolucaoCreditoItemDTO.setDataCredito(credito.getDataOrigem());
              Optional.ofNullable(credito.getPagamentoOrigem())
                  .ifPresent(
                      po -> {
                        devolucaoCreditoItemDTO.setPagamento(po.getId().getPagamento());
                        devolucaoCreditoItemDTO.setExercicioPagamento(
                            po.getId().getExercicioPagamento());
                        devolucaoCreditoItemDTO.setDataPagamento(po.getDataPagamento());
                      });
            });
    // Prefers the entity of the parent refund reached through the id. It falls back to the item's
    // own entity when the id or the parent is null.
    devolucaoCreditoItemDTO.setEntidade(
        Optional.ofNullable(devolucaoCreditoItem.getId())
            .map(DevolucaoCreditoItemId::getDevolucaoCredito)
            .map(DevolucaoCredito::getEntidade)
            .orElse(devolucaoCreditoItem.getEntidade()));
    Long devolucaoCredito =
        Optional.ofNullable(devolucaoCreditoItem.getId())
            .map(DevolucaoCreditoItemId::getDevolucaoCredito)
            .map(DevolucaoCredito::getDevolucaocredito)
            .orElse(null);
    // A stored item already belongs to a refund, so the flag is set whether or not the refund
    // number could be read.
    devolucaoCreditoItemDTO.setInclusoEmDevolucaoCredito(TRUE);
    if (devolucaoCredito != null) {
      devolucaoCreditoItemDTO.setDevolucoesCredito(List.of(devolucaoCredito));
    }
    devolucaoCreditoItemDTO.setValorDevolucao(devolucaoCreditoItem.getValorDevolucao());
    devolucaoCreditoItemDTO.setValorCorrecao(devolucaoCreditoItem.getValorCorrecao());
    devolucaoCreditoItemDTO.setValorCorrigido(devolucaoCreditoItem.getValorCorrigido());
    // Requires a non-null id and a non-null debit collection, because both are dereferenced
    // directly.
    devolucaoCreditoItemDTO.setSequenciaItem(devolucaoCreditoItem.getId().getSequenciaItem());
    devolucaoCreditoItemDTO.setPagamentoDebitos(
        devolucaoCreditoItem.getDebitos().stream()
            .map(PagamentoDebitoPorTributoDTO::of)
            .collect(Collectors.toList()));
    return devolucaoCreditoItemDTO;
  }

  /**
   * The payment must be linked to a boleto. Registrant data comes from the boleto, not from the
   * payment.
   */
  public static DevolucaoCreditoItemDTO from(Pagamento pagamento) {
    var devolucao = new DevolucaoCreditoItemDTO();
    var boleto = pagamento.getPagamentoBoleto().getBoleto();
    devolucao.setPagamento(pagamento.getId().getPagamento());
    Optional.ofNullable(boleto.getCadastroGeral())
        .ifPresentOrElse(
            cadastro -> {
              devolucao.setCadastroGeral(cadastro.getCadastroGeral());
              devolucao.setTipoCadastro(cadastro.getTipoCadastro());
              devolucao.setNomeCadastro(cadastro.getPessoa().getNome());
            },
            () -> {
              // The fallback reads the boleto's pessoa, so a boleto without a general registration
              // must have one.
              devolucao.setNomeCadastro(boleto.getPessoa().getNome());
              devolucao.setIdContribuinte(boleto.getPessoa().getId());
            });
    // valorDevolucao is the full amount paid, while valorCorrigido below is the net amount still
    // held.
    devolucao.setValorDevolucao(pagamento.getValorPago());
    devolucao.setEntidade(pagamento.getId().getEntidade());
    devolucao.setValorCorrecao(BigDecimal.ZERO);
    // For example, paid 100, already refunded 20, adjustment 5 and negotiated 10 give a corrected
    // value of 65. All four values must be non-null, or subtract throws.
    devolucao.setValorCorrigido(
        pagamento
            .getValorPago()
            .subtract(pagamento.getValorDevolvido())
            .subtract(pagamento.getValorAcerto())
            .subtract(pagamento.getValorPagamentoNegociado()));
    devolucao.setExercicioPagamento(pagamento.getId().getExercicioPagamento());
    devolucao.setDataCredito(pagamento.getDataCredito());
    devolucao.setDataPagamento(pagamento.getDataPagamento());
    // Each debit row is built with TRUE as the second argument. The credit factory instead passes
    // the result of processarSaldoAcerto.
    devolucao.setPagamentoDebitos(
        pagamento.getPagamentoBoleto().getPagamentosDebito().stream()
            .map(pd -> PagamentoDebitoPorTributoDTO.of(pd, TRUE))
            .collect(Collectors.toList()));
    return devolucao;
  }

  /**
   * Uses the credit's available balance as the refund, corrected and credit value, with zero
   * correction. nomeCadastro is not set here.
   */
  public static DevolucaoCreditoItemDTO from(PagamentoCredito credito) {
    var devolucao = new DevolucaoCreditoItemDTO();
    devolucao.setCadastroGeral(credito.getCadastroGeral());
    // Converts the credit's stored registration type with TipoCadastro.fromValue.
    devolucao.setTipoCadastro(fromValue(credito.getTipoCadastro()));
    devolucao.setValorDevolucao(credito.getSaldoDisponivel());
    devolucao.setValorCorrecao(BigDecimal.ZERO);
    devolucao.setValorCorrigido(credito.getSaldoDisponivel());
    devolucao.setIdCredito(credito.getId());
    devolucao.setValorCredito(credito.getSaldoDisponivel());
    devolucao.setDataCredito(credito.getDataOrigem());
    // Entity, payment number, year and payment date are filled only when the credit has an origin
    // payment. Otherwise they stay null.
    Optional.ofNullable(credito.getPagamentoOrigem())
        .ifPresent(
            po -> {
              devolucao.setEntidade(po.getId().getEntidade());
              devolucao.setPagamento(po.getId().getPagamento());
              devolucao.setExercicioPagamento(po.getId().getExercicioPagamento());
              devolucao.setDataPagamento(po.getDataPagamento());
            });
    devolucao.setPagamentoDebitos(
        credito.getReceitas().stream()
            .map(
                receita ->
                    PagamentoDebitoPorTributoDTO.of(
                        receita.getPagamentoDebito(), credito.processarSaldoAcerto()))
            .collect(Collectors.toList()));
    return devolucao;
  }

  /**
   * Builds a lighter item with no debit rows, so its three summing getters return zero. Unlike
   * from(Pagamento), valorCorrigido is the whole amount paid, and the entity and type are taken
   * from the arguments.
   */
  public DevolucaoCreditoItemDTO getPagamentoItem(
      Pagamento pagamento, CadastroGeral cadastroGeral, Long tipoCadastro, Long entidade) {
    var item = new DevolucaoCreditoItemDTO();
    item.setPagamento(pagamento.getId().getPagamento());
    item.setCadastroGeral(cadastroGeral.getCadastroGeral());
    item.setTipoCadastro(fromValue(tipoCadastro));
    item.setValorDevolucao(pagamento.getValorPago());
    item.setEntidade(entidade);
    item.setValorCorrecao(BigDecimal.ZERO);
    item.setValorCorrigido(pagamento.getValorPago());
    item.setExercicioPagamento(pagamento.getId().getExercicioPagamento());
    item.setNomeCadastro(cadastroGeral.getPessoa().getNome());
    return item;
  }

  /**
   * Requires a non-null link list. An empty list leaves the flag FALSE and the refund list empty.
   * distinct drops repeated refund ids, so links to refunds 7, 7 and 9 give [7, 9].
   */
  public static DevolucaoCreditoItemDTO from(
      PagamentoCredito credito, List<CreditoDevolucaoVinculoDTO> vinculos) {
    var dto = from(credito);
    if (!vinculos.isEmpty()) {
      dto.setInclusoEmDevolucaoCredito(TRUE);
      dto.setDevolucoesCredito(
          vinculos.stream().map(CreditoDevolucaoVinculoDTO::devolucaoCredito).distinct().toList());
    }
    return dto;
  }

  /**
   * Mirrors the credit overload for payments: it builds from the payment, then flags the item and
   * collects distinct refund ids only when links exist.
   */
  public static DevolucaoCreditoItemDTO from(
      Pagamento pagamento, List<PagamentoDevolucaoVinculoDTO> vinculos) {
    var dto = from(pagamento);
    if (!vinculos.isEmpty()) {
      dto.setInclusoEmDevolucaoCredito(TRUE);
      dto.setDevolucoesCredito(
          vinculos.stream().map(PagamentoDevolucaoVinculoDTO::devolucaoCredito).distinct().toList());
    }
    return dto;
  }
}
