/*
 * Holds one open debt installment for the special boleto. from copies the key fields and flags
 * from a DebitoEmAbertoDTO and turns every null amount into zero. It then derives valorDescontos
 * and valorTotal from the eight component amounts. sameCadastroGeral groups installments by
 * registration.
 */
package br.com.ralronex.tributos.dto.boleto;

import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.DebitoEmAbertoDTO;

import java.math.BigDecimal;
import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

import static java.math.BigDecimal.ZERO;

/**
 * One debt installment of a special boleto (boleto especial): its key, emission flags and the
 * values and discounts that the discount/surcharge calculation adjusts.
 */
@Data
@NoArgsConstructor
public class BoletoEspecialDebitoDTO {

    private Long idDebito;
    private Long idDebitoParcelaReceita;
    private Long exercicio;
    private TipoCadastro tipoCadastro;
    private Long cadastroGeral;
    private Long divida;
    private Long subDivida;
    private Long parcela;
    private Boolean emiteBoleto;
    private Long tipoSituacaoParcela;

    /**
     * Every amount starts at ZERO, so an instance built with the no-arg constructor can be summed
     * without null checks.
     */
    private BigDecimal valorPrincipal = ZERO;
    private BigDecimal valorJuros = ZERO;
    private BigDecimal valorMulta = ZERO;
    private BigDecimal valorCorrecao = ZERO;
    private BigDecimal valorDescontoPrincipal = ZERO;
    private BigDecimal valorDescontoJuros = ZERO;
    private BigDecimal valorDescontoMulta = ZERO;
    private BigDecimal valorDescontoCorrecao = ZERO;
    private BigDecimal valorDescontos = ZERO;
    private BigDecimal valorTotal = ZERO;

    /**
     * Initial values of an open debt. The total discount sums the four component discounts and the
     * total is the gross value minus it, as the boleto especial calculation recomputes them.
     */
    public static BoletoEspecialDebitoDTO from(DebitoEmAbertoDTO debito) {
        BoletoEspecialDebitoDTO dto = new BoletoEspecialDebitoDTO();
        dto.setIdDebito(debito.getIdDebito());
        dto.setIdDebitoParcelaReceita(debito.getIdDebitoParcelaReceita());
        dto.setExercicio(debito.getExercicio());
        // The raw type code is converted with TipoCadastro.fromValue. A null code stays null and
        // never reaches that lookup.
        dto.setTipoCadastro(Objects.isNull(debito.getTipoCadastro()) ? null : TipoCadastro.fromValue(debito.getTipoCadastro()));
        dto.setCadastroGeral(debito.getCadastroGeral());
        dto.setDivida(debito.getDivida());
        dto.setSubDivida(debito.getSubDivida());
        dto.setParcela(debito.getParcela());
        dto.setEmiteBoleto(debito.getEmiteBoleto());
        dto.setTipoSituacaoParcela(debito.getTipoSituacaoParcela());

        // valorOuZero keeps the BigDecimal.add calls below from throwing NullPointerException when
        // the source leaves an amount null.
        dto.setValorPrincipal(valorOuZero(debito.getValorPrincipal()));
        dto.setValorJuros(valorOuZero(debito.getValorJuros()));
        dto.setValorMulta(valorOuZero(debito.getValorMulta()));
        dto.setValorCorrecao(valorOuZero(debito.getValorCorrecao()));
        dto.setValorDescontoPrincipal(valorOuZero(debito.getValorDescontoPrincipal()));
        dto.setValorDescontoJuros(valorOuZero(debito.getValorDescontoJuros()));
        dto.setValorDescontoMulta(valorOuZero(debito.getValorDescontoMulta()));
        dto.setValorDescontoCorrecao(valorOuZero(debito.getValorDescontoCorrecao()));

        // Example: principal 100.00, juros 5.00, multa 2.00 and correção 3.00 give bruto 110.00.
        // Discounts of 10.00 on principal and 1.00 on juros give descontos 11.00, so valorTotal is
        // 99.00.
        BigDecimal descontos = dto.getValorDescontoPrincipal()
                .add(dto.getValorDescontoJuros())
                .add(dto.getValorDescontoMulta())
                .add(dto.getValorDescontoCorrecao());
        BigDecimal bruto = dto.getValorPrincipal()
                .add(dto.getValorJuros())
                .add(dto.getValorMulta())
                .add(dto.getValorCorrecao());
        dto.setValorDescontos(descontos);
        dto.setValorTotal(bruto.subtract(descontos));
        return dto;
    }

    /** True when the other debt belongs to the same registration (tipo de cadastro and cadastro). */
    public boolean sameCadastroGeral(BoletoEspecialDebitoDTO other) {
        // A null other gives false. Two debts whose tipoCadastro and cadastroGeral are both null
        // count as the same registration, because Objects.equals treats null as equal to null.
        return Objects.nonNull(other)
                && Objects.equals(tipoCadastro, other.getTipoCadastro())
                && Objects.equals(cadastroGeral, other.getCadastroGeral());
    }

    /**
     * Returns the given value untouched when it is non-null, so the scale of the source amount is
     * preserved.
     */
    private static BigDecimal valorOuZero(BigDecimal valor) {
        return Objects.isNull(valor) ? ZERO : valor;
    }
}
