/*
 * Distributes a payment over the debtor's debits, which are held in the debitos list, and writes
 * each debit's paid amount, remaining amounts and status back onto that debit. There are two ways
 * to run it. The no-argument gerarRateioNegociacao spends valorNegociado, or settles every debit
 * outright when acordoTotal is set. The overload spends the available balance of each given credit
 * in turn and returns one summary per credit. Both paths pay the debits strictly in list order.
 * The credit path's helpers add each payment onto the debit's existing values, so a debit can be
 * finished by a later credit.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.pagamentocredito.PagamentoCredito;
import br.com.ralronex.tributos.enums.FonteValorPagamentoNegociado;
import br.com.ralronex.tributos.enums.pagamentocredito.StatusCredito;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates the accessors, equals, hashCode and toString, and the no-argument constructor
 * keeps the field defaults below.
 */
@Data
@NoArgsConstructor
public class FiltroSimulacaoPagamentoNegociadoDTO {
    private BigDecimal valorNegociado;
    private List<Long> creditos;
    private FonteValorPagamentoNegociado fonteValorPagamentoNegociado = FonteValorPagamentoNegociado.VALOR_NEGOCIADO;
    /**
     * A wrapper type, so null is possible; the Boolean.TRUE.equals check treats null the same as
     * false.
     */
    private Boolean acordoTotal = Boolean.FALSE;
    /**
     * List order is payment priority, and both distribution methods change these entries in place.
     */
    @NotNull
    private List<DebitoPagamentoNegociadoDTO> debitos;

    /**
     * Spreads valorNegociado over debitos in list order, paying each one in full until the amount
     * runs short. valorNegociado must be non-null unless acordoTotal is true.
     */
    public void gerarRateioNegociacao() {
        if (Boolean.TRUE.equals(acordoTotal)) {
            aplicarAcordoTotal();
            return;
        }
        BigDecimal valorRestanteNegociado = valorNegociado;
        for (DebitoPagamentoNegociadoDTO debito : debitos) {
            // Example: with 100 to spend and debits of 60 and 70, the first becomes TOTAL and
            // leaves 40. The second takes the partial branch with 40 paid and 30 still owed.
            if (valorRestanteNegociado.compareTo(debito.getValorTotal()) >= 0) {
                valorRestanteNegociado = valorRestanteNegociado.subtract(debito.getValorTotal());
                debito.setValorAbatido(debito.getValorTotal());
                debito.setValorRestante(BigDecimal.ZERO);
                debito.setValorRestanteComAcrescimos(BigDecimal.ZERO);
                debito.setStatus(StatusPagamentoNegociado.TOTAL);
            } else if (valorRestanteNegociado.compareTo(debito.getValorTotal()) <= 0 && valorRestanteNegociado.compareTo(BigDecimal.ZERO) > 0) {
                debito.setValorAbatido(valorRestanteNegociado);
                // The owed remainder times percentualPrincipal, rounded half-even to two places,
                // gives the principal part (30 × 0.8 = 24.00). valorRestanteComAcrescimos keeps
                // the unscaled 30.
                BigDecimal valorRestante = debito.getValorTotal().subtract(valorRestanteNegociado)
                        .multiply(debito.getPercentualPrincipal())
                        .setScale(2, RoundingMode.HALF_EVEN);
                debito.setValorRestante(valorRestante);
                debito.setValorRestanteComAcrescimos(debito.getValorTotal().subtract(valorRestanteNegociado));
                // Going negative here (50 - 80 = -30) sends every later debit to IGNORADO.
                valorRestanteNegociado = valorRestanteNegociado.subtract(debito.getValorTotal());
                debito.setStatus(StatusPagamentoNegociado.PARCIAL);
            } else {
                // Reached once the amount is used up, either spent exactly or driven negative by
                // the partial branch.
                debito.setValorAbatido(BigDecimal.ZERO);
                debito.setValorRestante(debito.getValorTotal());
                debito.setValorRestanteComAcrescimos(debito.getValorTotal());
                debito.setStatus(StatusPagamentoNegociado.IGNORADO);
            }
        }
    }

    /**
     * valorNegociado is not read on this path, so it may be null.
     */
    private void aplicarAcordoTotal() {
        for (DebitoPagamentoNegociadoDTO debito : debitos) {
            debito.setValorAbatido(debito.getValorTotal());
            debito.setValorRestante(BigDecimal.ZERO);
            debito.setValorRestanteComAcrescimos(BigDecimal.ZERO);
            debito.setStatus(StatusPagamentoNegociado.TOTAL);
        }
    }

    /**
     * Spends each credit's available balance on the debits in order. The debit index carries
     * across credits, so a debit left partial by one credit is continued by the next.
     */
    public List<CreditoPagamentoNegociadoDTO> gerarRateioNegociacao(List<PagamentoCredito> creditos) {
        List<CreditoPagamentoNegociadoDTO> resultado = new ArrayList<>();
        // The index moves only on full payment, so a partially paid debit is picked up again by
        // the next credit.
        int indiceDebito = 0;
        for (PagamentoCredito credito : creditos) {
            BigDecimal saldoCredito = credito.getSaldoDisponivel();
            // The loop stops when the credit is spent or no debits remain. In the second case
            // saldoCredito is left over unused.
            while (saldoCredito.compareTo(BigDecimal.ZERO) > 0 && indiceDebito < debitos.size()) {
                DebitoPagamentoNegociadoDTO debito = debitos.get(indiceDebito);
                BigDecimal saldoDebito = obterSaldoDebito(debito);
                // Example: credit 50 on a debit owing 80 pays 50 partially and leaves 30. The next
                // credit of 40 then pays that 30 in full, bringing the paid total to 80, and keeps
                // 10.
                if (saldoCredito.compareTo(saldoDebito) >= 0) {
                    saldoCredito = saldoCredito.subtract(saldoDebito);
                    aplicarPagamentoTotal(debito, saldoDebito);
                    indiceDebito++;
                } else {
                    aplicarPagamentoParcial(debito, saldoCredito);
                    saldoCredito = BigDecimal.ZERO;
                }
            }
            // Returns one entry per credit, with whatever balance the debits did not absorb.
            resultado.add(buildCreditoPagamentoNegociadoDTO(credito.getId(), credito.getSaldoDisponivel(), saldoCredito));
        }
        // Debits no credit reached still have a null status; debits already marked keep their
        // status.
        marcarDebitosAsIgnorados(debitos);
        return resultado;
    }

    private void marcarDebitosAsIgnorados(List<DebitoPagamentoNegociadoDTO> debitos) {
        debitos.stream()
                .filter(debitoPagamentoNegociadoDTO -> Objects.isNull(debitoPagamentoNegociadoDTO.getStatus()))
                .forEach(debito -> debito.setStatus(StatusPagamentoNegociado.IGNORADO));
    }

    /**
     * A positive valorRestanteComAcrescimos means an earlier partial payment; otherwise the full
     * total is owed.
     */
    private BigDecimal obterSaldoDebito(DebitoPagamentoNegociadoDTO debito) {
        // Zero or null falls back to valorTotal. Within one call a debit paid in full is never
        // looked at again, because the index has already passed it.
        if (debito.getValorRestanteComAcrescimos() != null && debito.getValorRestanteComAcrescimos().compareTo(BigDecimal.ZERO) > 0) {
            return debito.getValorRestanteComAcrescimos();
        }
        return debito.getValorTotal();
    }

    private void aplicarPagamentoParcial(DebitoPagamentoNegociadoDTO debito, BigDecimal valorPago) {
        // The caller only takes this branch when valorPago is below this balance, so novoSaldo is
        // always positive.
        BigDecimal saldoAtual = obterSaldoDebito(debito);
        BigDecimal novoSaldo = saldoAtual.subtract(valorPago);
        BigDecimal valorRestante = novoSaldo.multiply(debito.getPercentualPrincipal())
                .setScale(2, RoundingMode.HALF_EVEN);
        debito.setValorAbatido(getValorAbatido(debito, valorPago));
        debito.setValorRestante(valorRestante);
        debito.setValorRestanteComAcrescimos(novoSaldo);
        debito.setStatus(StatusPagamentoNegociado.PARCIAL);
    }

    private void aplicarPagamentoTotal(DebitoPagamentoNegociadoDTO debito, BigDecimal saldoDebito) {
        // saldoDebito is exactly what was still owed, so the paid total of a debit finished by a
        // second credit adds up to the sum of both payments.
        debito.setValorAbatido(getValorAbatido(debito, saldoDebito));
        debito.setValorRestante(BigDecimal.ZERO);
        debito.setValorRestanteComAcrescimos(BigDecimal.ZERO);
        debito.setStatus(StatusPagamentoNegociado.TOTAL);
    }

    /**
     * Accumulates, so a debit paid by two credits sums both amounts.
     */
    private BigDecimal getValorAbatido(DebitoPagamentoNegociadoDTO debito, BigDecimal valorPago) {
        BigDecimal valorAtual = debito.getValorAbatido();
        if (valorAtual == null) {
            // Null on a debit's first payment in the credit path.
            valorAtual = BigDecimal.ZERO;
        }
        return valorAtual.add(valorPago);
    }

    private CreditoPagamentoNegociadoDTO buildCreditoPagamentoNegociadoDTO(Long id, BigDecimal saldoInicial, BigDecimal saldoRestante) {
        StatusCredito statusCredito = StatusCredito.DISPONIVEL;
        // For example, a balance of 100 with 30 left is DISPONIVEL and used 70; with 0 left it is
        // LIQUIDADO.
        if (saldoRestante.compareTo(BigDecimal.ZERO) <= 0) {
            statusCredito = StatusCredito.LIQUIDADO;
        }
        // Amount used is saldoInicial − saldoRestante, i.e. the part of the credit absorbed by
        // debits.
        return new CreditoPagamentoNegociadoDTO(id, saldoInicial, saldoRestante, saldoInicial.subtract(saldoRestante), statusCredito);
    }
}
