/*
 * Spreads a payment's amounts over the debit rows it settles, and reads those rows back as DTOs.
 * Two read methods load the rows for one entity, payment year and payment: one maps each row as
 * is, and the other merges rows that share a parcel key and sums their amounts.
 * aplicaDescontosNaBaixa first caps a discount component by component (juros, multa, correcao,
 * juros de financiamento, principal), then hands each capped amount to ratearValorDesconto, which
 * writes it into the rows. atualizaValorAMaior and atualizaValorAMenor spread an overpaid or
 * underpaid amount in proportion to each row's getValorTotal. The writing methods change the
 * passed objects in place, round shares to two decimals with HALF_UP and put any rounding
 * remainder on a single row chosen by max.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.PagamentoDebito;
import br.com.ralronex.tributos.domain.PagamentoDebitoId;
import br.com.ralronex.tributos.dto.pagamento.PagamentoDebitoPorParcelaDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoDebitoPorTributoDTO;
import br.com.ralronex.tributos.repository.PagamentoDebitoRepository;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

import static java.math.BigDecimal.ZERO;
import static java.math.RoundingMode.HALF_UP;
import static java.util.Comparator.comparing;

/**
 * Spring service bean built on CrudService keyed by PagamentoDebitoId; its own methods read
 * through the injected repository and otherwise work on the lists callers pass in.
 */
@Service
public class PagamentoDebitoService extends CrudService<PagamentoDebito, PagamentoDebitoId> {

    private final PagamentoDebitoRepository pagamentoDebitoRepository;

    public PagamentoDebitoService(PagamentoDebitoRepository pagamentoDebitoRepository) {
        this.pagamentoDebitoRepository = pagamentoDebitoRepository;
    }

    /**
     * Returns one DTO per row found for the payment, in the repository's order, each built with
     * the flag set to Boolean.TRUE; no rows gives an empty list.
     */
    public List<PagamentoDebitoPorTributoDTO> findPagamentoDebitoPorTributoByPagamento(Long entidade, Long exercicioPagamento, Long pagamento) {
        return pagamentoDebitoRepository.findPagamentoDebito(entidade, exercicioPagamento, pagamento).stream()
                .map(pd -> PagamentoDebitoPorTributoDTO.of(pd, Boolean.TRUE))
                .collect(Collectors.toList());
    }

    public List<PagamentoDebitoPorParcelaDTO> findPagamentoDebitoPorParcelaByPagamento(Long entidade, Long exercicioPagamento, Long pagamento) {
        // groupingBy puts rows in one bucket when their fromWithoutValue DTOs are equal, so the
        // grouping follows that DTO's equals and hashCode.
        Map<PagamentoDebitoPorParcelaDTO, List<PagamentoDebito>> agrupado =
                pagamentoDebitoRepository.findPagamentoDebito(entidade, exercicioPagamento, pagamento).stream()
                        .collect(Collectors.groupingBy(PagamentoDebitoPorParcelaDTO::fromWithoutValue));

        List<PagamentoDebitoPorParcelaDTO> itens = new ArrayList<>();

        // The key itself is the reduce identity and is mutated and returned, so each list entry is
        // that key object holding the sums; its amount getters must return non-null values before
        // the first add.
        agrupado.forEach((key, pagamentoDebitos) ->
                itens.add(pagamentoDebitos.stream()
                        .map(PagamentoDebitoPorParcelaDTO::of)
                        .reduce(key, (acumulator, item) -> {
                            // These seven amounts are added as is, so a null in any of them on a
                            // row's DTO throws NullPointerException; the three below count as zero
                            // when null.
                            acumulator.setValorPrincipal(acumulator.getValorPrincipal().add(item.getValorPrincipal()));
                            acumulator.setValorJuros(acumulator.getValorJuros().add(item.getValorJuros()));
                            acumulator.setValorMulta(acumulator.getValorMulta().add(item.getValorMulta()));
                            acumulator.setValorCorrecao(acumulator.getValorCorrecao().add(item.getValorCorrecao()));
                            acumulator.setValorDesconto(acumulator.getValorDesconto().add(item.getValorDesconto()));
                            acumulator.setValorCalculado(acumulator.getValorCalculado().add(item.getValorCalculado()));
                            acumulator.setValorPago(acumulator.getValorPago().add(item.getValorPago()));
                            acumulator.setValorDevolvido(
                                    acumulator.getValorDevolvido().add(Optional.ofNullable(item.getValorDevolvido()).orElse(BigDecimal.ZERO)));

                            acumulator.setValorAcerto(
                                    acumulator.getValorAcerto().add(Optional.ofNullable(item.getValorAcerto()).orElse(BigDecimal.ZERO)));

                            acumulator.setValorPgtoNegociado(
                                    acumulator.getValorPgtoNegociado().add(Optional.ofNullable(item.getValorPgtoNegociado()).orElse(BigDecimal.ZERO)));
                            return acumulator;
                        })));
        // groupingBy's map has no defined order, so sorting fixes the output order; none of these
        // comparators handles null, so a null in any sort field throws.
        itens.sort(Comparator.comparing(PagamentoDebitoPorParcelaDTO::getTipoCadastro)
                .thenComparing(PagamentoDebitoPorParcelaDTO::getCadastroGeral)
                .thenComparing(PagamentoDebitoPorParcelaDTO::getExercicioDebito)
                .thenComparing(PagamentoDebitoPorParcelaDTO::getDivida)
                .thenComparing(PagamentoDebitoPorParcelaDTO::getSubDivida)
                .thenComparing(PagamentoDebitoPorParcelaDTO::getParcela));

        return itens;
    }

    /**
     * Example: a discount of 100 with 30 of juros, 20 of multa, 0 of correcao, 10 of financing
     * interest and 200 of principal available is capped to 30, 20, 0, 10 and 40, leaving 0.
     */
    public void aplicaDescontosNaBaixa(List<PagamentoDebito> pagamentoDebitos, BigDecimal valorDesconto) {
        BigDecimal valorRestanteDesconto = valorDesconto;

        // All five caps are computed before any row is changed, so each measures the rows as
        // passed in, and each later step only sees what the earlier ones left over.
        BigDecimal valorDescontoJuros = rateioPorSobra(pagamentoDebitos, PagamentoDebito::getValorJurosComDesconto, valorRestanteDesconto);
        valorRestanteDesconto = valorRestanteDesconto.subtract(valorDescontoJuros);

        BigDecimal valorDescontoMulta = rateioPorSobra(pagamentoDebitos, PagamentoDebito::getValorMultaComDesconto, valorRestanteDesconto);
        valorRestanteDesconto = valorRestanteDesconto.subtract(valorDescontoMulta);

        BigDecimal valorDescontoCorrecao = rateioPorSobra(pagamentoDebitos, PagamentoDebito::getValorCorrecaoComDesconto, valorRestanteDesconto);
        valorRestanteDesconto = valorRestanteDesconto.subtract(valorDescontoCorrecao);

        // Only rows with a non-null, positive valorDescontoJurosFinanciamento take part in this
        // step, here and in the matching distribution below.
        BigDecimal valorDescontoJurosFinanciamento =
                rateioPorSobraValorPrincipalComDescontoJurosFinanciamento(pagamentoDebitos, valorRestanteDesconto);
        valorRestanteDesconto = valorRestanteDesconto.subtract(valorDescontoJurosFinanciamento);

        BigDecimal valorDescontoPrincipal = rateioPorSobra(pagamentoDebitos, PagamentoDebito::getValorPrincipalComDesconto, valorRestanteDesconto);
        valorRestanteDesconto = valorRestanteDesconto.subtract(valorDescontoPrincipal);

        // A leftover means the rows cannot absorb the whole discount; no row has been written yet
        // at this point.
        if (valorRestanteDesconto.compareTo(ZERO) != 0) {
            throw new IllegalStateException("O valor de desconto nunca deverá ser maior que o valor do boleto.");
        }

        // Each call uses the same available-value getter as its cap above, which keeps the amount
        // at or under the sum that ratearValorDesconto divides by.
        ratearValorDesconto(pagamentoDebitos, valorDescontoJuros, PagamentoDebito::getValorJurosComDesconto,
                PagamentoDebito::getValorDescontoJuros, PagamentoDebito::getValorJuros, PagamentoDebito::setValorDescontoJuros);
        ratearValorDesconto(pagamentoDebitos, valorDescontoMulta, PagamentoDebito::getValorMultaComDesconto,
                PagamentoDebito::getValorDescontoMulta, PagamentoDebito::getValorMulta, PagamentoDebito::setValorDescontoMulta);
        ratearValorDesconto(pagamentoDebitos, valorDescontoCorrecao, PagamentoDebito::getValorCorrecaoComDesconto,
                PagamentoDebito::getValorDescontoCorrecao, PagamentoDebito::getValorCorrecao, PagamentoDebito::setValorDescontoCorrecao);
        ratearValorDesconto(pagamentoDebitos.stream()
                        .filter(p -> Objects.nonNull(p.getValorDescontoJurosFinanciamento())
                                && p.getValorDescontoJurosFinanciamento().compareTo(ZERO) > 0)
                        .collect(Collectors.toList()),
                valorDescontoJurosFinanciamento, PagamentoDebito::getValorPrincipalComDescontoJurosFinanciamento,
                PagamentoDebito::getValorDescontoJurosFinanciamento, PagamentoDebito::getValorPrincipal,
                PagamentoDebito::setValorDescontoJurosFinanciamento);
        ratearValorDesconto(pagamentoDebitos, valorDescontoPrincipal, PagamentoDebito::getValorPrincipalComDesconto,
                PagamentoDebito::getValorDescontoPrincipal, PagamentoDebito::getValorPrincipal, PagamentoDebito::setValorDescontoPrincipal);

        // Runs last so these getters are read after all five discount setters above.
        pagamentoDebitos.forEach(pagamentoDebito -> {
            pagamentoDebito.setValorDesconto(pagamentoDebito.getValorTotalDesconto());
            pagamentoDebito.setValorPago(pagamentoDebito.getValorTotal());
        });
    }

    /**
     * Returns the smaller of the remaining discount and the summed available values: remaining 50
     * with 30 available gives 30, remaining 20 with 30 available gives 20. A zero remaining skips
     * the sum.
     */
    private BigDecimal rateioPorSobra(List<PagamentoDebito> pagamentoDebitos, Function<PagamentoDebito, BigDecimal> getValorComDesconto,
                                      BigDecimal valorRestanteDesconto) {
        if (valorRestanteDesconto.compareTo(ZERO) == 0) {
            return ZERO;
        }

        BigDecimal valorDisponivel =
                pagamentoDebitos.stream()
                        .map(getValorComDesconto)
                        .reduce(ZERO, BigDecimal::add);

        if (valorDisponivel.compareTo(valorRestanteDesconto) >= 0) {
            return valorRestanteDesconto;
        }

        return valorDisponivel;
    }

    /**
     * Same cap as rateioPorSobra, but sums only over rows with a positive
     * valorDescontoJurosFinanciamento, so other rows cannot absorb this part.
     */
    private BigDecimal rateioPorSobraValorPrincipalComDescontoJurosFinanciamento(List<PagamentoDebito> pagamentoDebitos,
                                                                                 BigDecimal valorRestanteDesconto) {
        if (valorRestanteDesconto.compareTo(ZERO) == 0) {
            return ZERO;
        }

        BigDecimal valorDisponivel =
                pagamentoDebitos.stream()
                        .filter(p -> Objects.nonNull(p.getValorDescontoJurosFinanciamento())
                                && p.getValorDescontoJurosFinanciamento().compareTo(ZERO) > 0)
                        .map(PagamentoDebito::getValorPrincipalComDescontoJurosFinanciamento)
                        .reduce(ZERO, BigDecimal::add);

        if (valorDisponivel.compareTo(valorRestanteDesconto) >= 0) {
            return valorRestanteDesconto;
        }

        return valorDisponivel;
    }

    /**
     * When the available sum equals the discount exactly, each row's field is set to its base
     * value; otherwise each row gets a share proportional to its available value, added to its
     * existing discount.
     */
    private void ratearValorDesconto(List<PagamentoDebito> pagamentoDebitos, BigDecimal valorDesconto,
                                     Function<PagamentoDebito, BigDecimal> getValorComDesconto,
                                     Function<PagamentoDebito, BigDecimal> getValorDescontoExistente,
                                     Function<PagamentoDebito, BigDecimal> getValorBase,
                                     BiConsumer<PagamentoDebito, BigDecimal> setValorDesconto) {
        // For a positive valorDesconto from the matching cap, the available sum is at least the
        // discount and so nonzero past this point, which keeps the division below from dividing by
        // zero.
        if (valorDesconto.compareTo(ZERO) == 0) {
            return;
        }

        BigDecimal valorDisponivelParaDesconto =
                pagamentoDebitos.stream()
                        .map(getValorComDesconto)
                        .reduce(ZERO, BigDecimal::add);

        BigDecimal descontoAcumulado = ZERO;

        for (PagamentoDebito pagamentoDebito : pagamentoDebitos) {
            // Stops once the written amount reaches the discount; later rows are left untouched.
            if (valorDesconto.compareTo(descontoAcumulado) <= 0) {
                break;
            }

            // Exact match: each row's field becomes its base, and the accumulator counts only the
            // part added on top of the existing discount.
            if (valorDisponivelParaDesconto.compareTo(valorDesconto) == 0) {
                BigDecimal valorDescontoAdicionado =
                        getValorBase.apply(pagamentoDebito).subtract(getValorDescontoExistente.apply(pagamentoDebito));
                descontoAcumulado = descontoAcumulado.add(valorDescontoAdicionado);
                setValorDesconto.accept(pagamentoDebito, getValorBase.apply(pagamentoDebito));
            } else {
                // Example: 10.00 over three rows with 1 available each gives 10 × 1 / 3 = 3.33 per
                // row, 9.99 in all.
                BigDecimal valorDescontoProporcional =
                        valorDesconto.multiply(getValorComDesconto.apply(pagamentoDebito))
                                .divide(valorDisponivelParaDesconto, 2, HALF_UP);
                setValorDesconto.accept(pagamentoDebito, getValorDescontoExistente.apply(pagamentoDebito).add(valorDescontoProporcional));
                descontoAcumulado = descontoAcumulado.add(valorDescontoProporcional);
            }
        }

        // Rounding can leave the total off by cents either way; in the example 0.01 goes to the
        // row whose discount field is now largest, and a negative difference is applied the same
        // way.
        BigDecimal diferencaDesconto = valorDesconto.subtract(descontoAcumulado);
        if (diferencaDesconto.compareTo(ZERO) != 0) {
            pagamentoDebitos.stream()
                    .max(comparing(getValorDescontoExistente))
                    .ifPresent(debito -> setValorDesconto.accept(debito, getValorDescontoExistente.apply(debito).add(diferencaDesconto)));
        }
    }

    /**
     * A zero or negative amount returns at once with no change.
     */
    public void atualizaValorAMaior(List<PagamentoDebito> pagamentoDebitos, BigDecimal valorPagoAMaior) {
        if (valorPagoAMaior.compareTo(ZERO) <= 0) {
            return;
        }

        // Example: 1.00 over totals 100 and 200 gives 1 × 100 / 300 = 0.33 and 1 × 200 / 300 =
        // 0.67, summing to 1.00 with no remainder.
        BigDecimal valorTotal = pagamentoDebitos.stream()
                .map(PagamentoDebito::getValorTotal)
                .reduce(ZERO, BigDecimal::add);

        BigDecimal valorPagoAMaiorAcumuladoDebito = ZERO;
        // With a zero total no share can be computed, so the loop is skipped and the whole amount
        // becomes the remainder below.
        if (valorTotal.compareTo(ZERO) != 0) {
            for (PagamentoDebito pagamentoDebito : pagamentoDebitos) {
                if (valorPagoAMaior.compareTo(valorPagoAMaiorAcumuladoDebito) <= 0) {
                    break;
                }

                BigDecimal valorPagoAMaiorDebito = pagamentoDebito.getValorTotal()
                        .multiply(valorPagoAMaior)
                        .divide(valorTotal, 2, HALF_UP);
                valorPagoAMaiorAcumuladoDebito = valorPagoAMaiorAcumuladoDebito.add(valorPagoAMaiorDebito);
                // The share replaces any earlier valorPagoMaior on the row; rows after the break
                // keep their previous value.
                pagamentoDebito.setValorPagoMaior(valorPagoAMaiorDebito);
            }
        }

        // The remainder is added to the current valorPagoMaior of the row with the largest total,
        // so that getter must not return null for that row.
        BigDecimal diferencaPagoAMaior = valorPagoAMaior.subtract(valorPagoAMaiorAcumuladoDebito);
        if (diferencaPagoAMaior.compareTo(ZERO) != 0) {
            pagamentoDebitos.stream()
                    .max(comparing(PagamentoDebito::getValorTotal))
                    .ifPresent(debito -> debito.setValorPagoMaior(debito.getValorPagoMaior().add(diferencaPagoAMaior)));
        }
    }
    /**
     * Each row's principal and paid value become its share of valorTotalPago in proportion to its
     * total, then zeraAcrescimosEDescontos is called on it; 50 paid over totals 30 and 70 gives
     * 15.00 and 35.00.
     */
    public void atualizaValorAMenor(List<PagamentoDebito> pagamentoDebitos, BigDecimal valorTotalPago) {
        // The boleto total is summed before any row changes, and each row's own total is read
        // before its setters run, so shares use the original totals.
        BigDecimal valorTotalBoleto = pagamentoDebitos.stream()
                .map(PagamentoDebito::getValorTotal)
                .reduce(ZERO, BigDecimal::add);

        BigDecimal valorAcumuladoPrincipal = ZERO;
        if (valorTotalBoleto.compareTo(ZERO) != 0) {
            for (PagamentoDebito pagamentoDebito : pagamentoDebitos) {
                // There is no sign check: a zero valorTotalPago breaks at the first row and
                // changes nothing.
                if (valorTotalPago.compareTo(valorAcumuladoPrincipal) <= 0) {
                    break;
                }

                BigDecimal valorPrincipalDebito = pagamentoDebito.getValorTotal()
                        .multiply(valorTotalPago)
                        .divide(valorTotalBoleto, 2, HALF_UP);
                valorAcumuladoPrincipal = valorAcumuladoPrincipal.add(valorPrincipalDebito);
                pagamentoDebito.setValorPrincipal(valorPrincipalDebito);
                pagamentoDebito.setValorPago(valorPrincipalDebito);
                pagamentoDebito.zeraAcrescimosEDescontos();
            }
        }

        // The remainder row is chosen by getValorTotal after the loop rewrote the rows; if the
        // boleto total was zero, that row gets the whole paid amount added to its unchanged
        // principal and paid values.
        BigDecimal diferencaPagoAMenor = valorTotalPago.subtract(valorAcumuladoPrincipal);
        if (diferencaPagoAMenor.compareTo(ZERO) != 0) {
            pagamentoDebitos.stream()
                    .max(comparing(PagamentoDebito::getValorTotal))
                    .ifPresent(debito -> {
                        debito.setValorPrincipal(debito.getValorPrincipal().add(diferencaPagoAMenor));
                        debito.setValorPago(debito.getValorPago().add(diferencaPagoAMenor));
                    });
        }
    }
}
