/*
 * Builds flat, per-tax payment rows from two domain sources: a payment record (PagamentoDebito)
 * and a credit devolution record (DevolucaoCreditoDebito). Each factory first copies the
 * installment identity (debit, registry, year, debt, sub-debt, installment, tax) from the linked
 * DebitoParcelaTributo. It then fills in the money columns, and two of the factories derive a
 * credit-used total and a remaining balance. The two balance formulas differ: one starts from the
 * amount paid, the other from the calculated amount. getValorAcrescimos sums the surcharges from
 * whatever values the DTO holds at call time.
 */
package br.com.ralronex.tributos.dto.pagamento;

import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.PagamentoBoleto;
import br.com.ralronex.tributos.domain.PagamentoDebito;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCreditoDebito;

import java.math.BigDecimal;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates the getters, setters, equals, hashCode and toString from the declared fields,
 * so the derived getValorAcrescimos takes no part in equality or toString.
 */
@Data
@NoArgsConstructor
public class PagamentoDebitoPorTributoDTO {

    private Long idDebito;
    private Long idDebitoParcelatributo;
    private Long idPagamentoBoleto;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long exercicioDebito;
    private Long divida;
    private Long subDivida;
    private Long parcela;
    private String tributo;
    /**
     * Money fields start at zero, so a DTO from fromWithoutValue or a skipped branch reads as
     * zero. A setter can still store null, and the factories below do this when they copy raw
     * values.
     */
    private BigDecimal valorPrincipal = BigDecimal.ZERO;
    private BigDecimal valorCorrecao = BigDecimal.ZERO;
    private BigDecimal valorJuros = BigDecimal.ZERO;
    private BigDecimal valorMulta = BigDecimal.ZERO;
    private BigDecimal valorDesconto = BigDecimal.ZERO;
    private BigDecimal valorCalculado = BigDecimal.ZERO;
    private BigDecimal valorPago = BigDecimal.ZERO;
    private BigDecimal valorDevolvido = BigDecimal.ZERO;
    private BigDecimal valorCreditoUtilizado = BigDecimal.ZERO;
    private BigDecimal valorADevolver = BigDecimal.ZERO;
    private BigDecimal saldoADevolver = BigDecimal.ZERO;
    private BigDecimal valorAcerto = BigDecimal.ZERO;
    private BigDecimal valorPgtoNegociado = BigDecimal.ZERO;

    /**
     * Copies only identifiers and leaves every amount at zero. It throws NullPointerException if
     * getId() or its DebitoParcelaTributo is null.
     */
    public static PagamentoDebitoPorTributoDTO fromWithoutValue(PagamentoDebito pagamentoDebito) {
        var dto = new PagamentoDebitoPorTributoDTO();

        dto.setIdDebito(pagamentoDebito.getId().getDebitoParcelaTributo().getIdDebito());
        dto.setTipoCadastro(pagamentoDebito.getId().getDebitoParcelaTributo().getTipoCadastro());
        dto.setCadastroGeral(pagamentoDebito.getId().getDebitoParcelaTributo().getCadastroGeral());
        dto.setExercicioDebito(pagamentoDebito.getId().getDebitoParcelaTributo().getExercicio());
        dto.setDivida(pagamentoDebito.getId().getDebitoParcelaTributo().getDivida());
        dto.setSubDivida(pagamentoDebito.getId().getDebitoParcelaTributo().getSubDivida());
        dto.setParcela(pagamentoDebito.getId().getDebitoParcelaTributo().getParcela());
        dto.setTributo(pagamentoDebito.getId().getDebitoParcelaTributo().getTributo());
        dto.setIdDebitoParcelatributo(pagamentoDebito.getId().getDebitoParcelaTributo().getId());
        dto.setIdPagamentoBoleto(pagamentoDebito.getId().getIdPagamentoBoleto());

        return dto;
    }

    public static PagamentoDebitoPorTributoDTO of(PagamentoDebito pagamentoDebito, Boolean calcularValorAcerto) {
        // Only an explicit FALSE suppresses the adjustment. A null flag fails
        // Boolean.FALSE.equals, so the stored valorAcerto is used, with null read as zero.
        final var valorAcerto = Boolean.FALSE.equals(calcularValorAcerto) ?
                BigDecimal.ZERO : Optional.ofNullable(pagamentoDebito.getValorAcerto()).orElse(BigDecimal.ZERO);

        var dto = new PagamentoDebitoPorTributoDTO();
        dto.setIdDebito(pagamentoDebito.getId().getDebitoParcelaTributo().getIdDebito());
        dto.setTipoCadastro(pagamentoDebito.getId().getDebitoParcelaTributo().getTipoCadastro());
        dto.setCadastroGeral(pagamentoDebito.getId().getDebitoParcelaTributo().getCadastroGeral());
        dto.setExercicioDebito(pagamentoDebito.getId().getDebitoParcelaTributo().getExercicio());
        dto.setDivida(pagamentoDebito.getId().getDebitoParcelaTributo().getDivida());
        dto.setSubDivida(pagamentoDebito.getId().getDebitoParcelaTributo().getSubDivida());
        dto.setParcela(pagamentoDebito.getId().getDebitoParcelaTributo().getParcela());
        dto.setTributo(pagamentoDebito.getId().getDebitoParcelaTributo().getTributo());
        dto.setValorPrincipal(Optional.ofNullable(pagamentoDebito.getValorPrincipal()).orElse(BigDecimal.ZERO));
        dto.setValorCorrecao(Optional.ofNullable(pagamentoDebito.getValorCorrecao()).orElse(BigDecimal.ZERO));
        dto.setValorJuros(Optional.ofNullable(pagamentoDebito.getValorJuros()).orElse(BigDecimal.ZERO));
        dto.setValorMulta(Optional.ofNullable(pagamentoDebito.getValorMulta()).orElse(BigDecimal.ZERO));
        dto.setValorDesconto(Optional.ofNullable(pagamentoDebito.getValorDesconto()).orElse(BigDecimal.ZERO));
        dto.setValorCalculado(Optional.ofNullable(pagamentoDebito.getValorCalculado()).orElse(BigDecimal.ZERO));
        // Shown paid amount is the regular payment plus the overpayment, for example 100 + 5 =
        // 105.
        dto.setValorPago(Optional.ofNullable(pagamentoDebito.getValorPago())
                .orElse(BigDecimal.ZERO).add(Optional.ofNullable(pagamentoDebito.getValorPagoMaior())
                        .orElse(BigDecimal.ZERO)));
        // Copied without a null default, so this field can end up null even though the lines
        // around it coerce to zero.
        dto.setValorDevolvido(pagamentoDebito.getValorDevolvido());
        // Credit used counts the devolved amount plus the adjustment, but not the negotiated
        // payment.
        dto.setValorCreditoUtilizado(Optional.ofNullable(
                pagamentoDebito.getValorDevolvido()).orElse(BigDecimal.ZERO).add(valorAcerto));
        dto.setIdPagamentoBoleto(pagamentoDebito.getId().getIdPagamentoBoleto());
        dto.setIdDebitoParcelatributo(pagamentoDebito.getId().getDebitoParcelaTributo().getId());
        // Balance starts from valorPago alone, without the overpayment added above. For example,
        // paid 100, devolved 20, adjustment 10 and negotiated 30 gives 100 - 20 - 10 - 30 = 40,
        // which can go negative.
        dto.setSaldoADevolver(Optional.ofNullable(pagamentoDebito.getValorPago())
                .orElse(BigDecimal.ZERO)
                .subtract(Optional.ofNullable(pagamentoDebito.getValorDevolvido()).orElse(BigDecimal.ZERO))
                .subtract(valorAcerto)
                .subtract(Optional.ofNullable(pagamentoDebito.getValorPgtoNegociado()).orElse(BigDecimal.ZERO)));
        // Must run after the balance is set, because it copies that value into the amount to
        // return.
        dto.setValorADevolver(dto.getSaldoADevolver());
        dto.setValorAcerto(valorAcerto);
        dto.setValorPgtoNegociado(Optional.ofNullable(pagamentoDebito.getValorPgtoNegociado()).orElse(BigDecimal.ZERO));

        return dto;
    }

    /**
     * Requires a non-null DebitoParcelaTributo, since the identity lines dereference it before any
     * Optional guard runs.
     */
    public static PagamentoDebitoPorTributoDTO of(DevolucaoCreditoDebito devolucaoCreditoDebito) {
        var dto = new PagamentoDebitoPorTributoDTO();
        dto.setIdDebito(devolucaoCreditoDebito.getDebitoParcelaTributo().getIdDebito());
        dto.setTipoCadastro(devolucaoCreditoDebito.getDebitoParcelaTributo().getTipoCadastro());
        dto.setCadastroGeral(devolucaoCreditoDebito.getDebitoParcelaTributo().getCadastroGeral());
        dto.setExercicioDebito(devolucaoCreditoDebito.getDebitoParcelaTributo().getExercicio());
        dto.setDivida(devolucaoCreditoDebito.getDebitoParcelaTributo().getDivida());
        dto.setSubDivida(devolucaoCreditoDebito.getDebitoParcelaTributo().getSubDivida());
        dto.setParcela(devolucaoCreditoDebito.getDebitoParcelaTributo().getParcela());
        dto.setTributo(devolucaoCreditoDebito.getDebitoParcelaTributo().getTributo());
        // Amounts are copied raw, so a null in the source replaces the zero default.
        dto.setValorPrincipal(devolucaoCreditoDebito.getValorPrincipal());
        dto.setValorCorrecao(devolucaoCreditoDebito.getValorCorrecao());
        dto.setValorJuros(devolucaoCreditoDebito.getValorJuros());
        dto.setValorMulta(devolucaoCreditoDebito.getValorMulta());
        dto.setValorDesconto(devolucaoCreditoDebito.getValorDesconto());
        // In this factory the calculated column holds the amount devolved by the devolution
        // record.
        dto.setValorCalculado(devolucaoCreditoDebito.getValorDevolvido());
        // Without a linked boleto, idPagamentoBoleto stays null.
        Optional.ofNullable(devolucaoCreditoDebito.getPagamentoBoleto())
                .map(PagamentoBoleto::getId)
                .ifPresent(dto::setIdPagamentoBoleto);
        Optional.ofNullable(devolucaoCreditoDebito.getDebitoParcelaTributo())
                .map(DebitoParcelaTributo::getId)
                .ifPresent(dto::setIdDebitoParcelatributo);
        dto.setValorADevolver(devolucaoCreditoDebito.getValorDevolvido());

        // With no linked payment, paid, devolved, adjustment, negotiated, credit-used and balance
        // all keep their zero defaults.
        Optional.ofNullable(devolucaoCreditoDebito.getPagamentoDebito())
                .ifPresent(pagamentoDebito -> {
                    // Neither operand is null-guarded, so a null valorPago or valorPagoMaior
                    // throws NullPointerException.
                    dto.setValorPago(pagamentoDebito.getValorPago()
                            .add(pagamentoDebito.getValorPagoMaior()));
                    dto.setValorDevolvido(pagamentoDebito.getValorDevolvido());
                    dto.setValorAcerto(Optional.ofNullable(pagamentoDebito.getValorAcerto())
                            .orElse(BigDecimal.ZERO));
                    dto.setValorPgtoNegociado(Optional.ofNullable(pagamentoDebito.getValorPgtoNegociado())
                            .orElse(BigDecimal.ZERO));
                    // Unlike the payment factory, credit used here also adds the negotiated
                    // payment, and it throws if valorDevolvido is null.
                    dto.setValorCreditoUtilizado(pagamentoDebito.getValorDevolvido()
                            .add(Optional.ofNullable(pagamentoDebito.getValorAcerto()).orElse(BigDecimal.ZERO))
                            .add(Optional.ofNullable(pagamentoDebito.getValorPgtoNegociado()).orElse(BigDecimal.ZERO)));
                    // Balance here starts from valorCalculado, and the adjustment is always
                    // included because this factory has no flag. For example, calculated 100,
                    // devolved 20, adjustment 10 and negotiated 30 gives 40.
                    dto.setSaldoADevolver(pagamentoDebito.getValorCalculado()
                            .subtract(Optional.ofNullable(pagamentoDebito.getValorDevolvido()).orElse(BigDecimal.ZERO))
                            .subtract(Optional.ofNullable(pagamentoDebito.getValorAcerto()).orElse(BigDecimal.ZERO))
                            .subtract(Optional.ofNullable(pagamentoDebito.getValorPgtoNegociado()).orElse(BigDecimal.ZERO))
                    );
                });
        return dto;
    }

    /**
     * Sums interest, fine and monetary correction, reading null as zero. For example, 3 + 2 + 5 =
     * 10; a DTO from fromWithoutValue returns 0.
     */
    public BigDecimal getValorAcrescimos() {
        return Optional.ofNullable(valorJuros).orElse(BigDecimal.ZERO)
                .add(Optional.ofNullable(valorMulta).orElse(BigDecimal.ZERO))
                .add(Optional.ofNullable(valorCorrecao).orElse(BigDecimal.ZERO));
    }
}
