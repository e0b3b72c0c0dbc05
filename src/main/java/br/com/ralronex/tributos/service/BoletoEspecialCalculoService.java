/*
 * Every entry point works on the received DTO's debts. calcularDescontos picks a discount strategy
 * by type, then recomputes each debt's totals. calcularAcrescimos reloads each debt's installment,
 * has DebitoParcelaTributoService compute the surcharges for the context's main entity, copies the
 * four values and clears the discounts. The Componente record lets the fixed-amount spread treat
 * the four value/discount pairs of every debt as one flat list and write each share back to the
 * right field.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.dto.boleto.BoletoEspecialAcrescimoDTO;
import br.com.ralronex.tributos.dto.boleto.BoletoEspecialDTO;
import br.com.ralronex.tributos.dto.boleto.BoletoEspecialDebitoDTO;
import br.com.ralronex.tributos.dto.boleto.BoletoEspecialDescontoDTO;
import br.com.ralronex.tributos.dto.enums.TipoDescontoBoletoEspecial;
import br.com.ralronex.tributos.repository.DebitoParcelaTributoRepository;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Recalculates the values of a special boleto: the discounts (a percentage of one component of
 * every debt, a fixed amount spread over all components, or none) and the surcharges (juros, multa
 * and correção of every debt at a reference date). The boleto received is changed and returned.
 */
@Service
public class BoletoEspecialCalculoService {

    /**
     * Divisor for percentages and the inclusive upper bound of a valid percentage.
     */
    private static final BigDecimal CEM = BigDecimal.valueOf(100);

    /**
     * Scale of every computed discount, so shares and percentages come out in cents.
     */
    private static final int CASAS_DECIMAIS = 2;

    private final DebitoParcelaTributoRepository debitoParcelaTributoRepository;
    private final DebitoParcelaTributoService debitoParcelaTributoService;
    private final ContextService contextService;

    public BoletoEspecialCalculoService(DebitoParcelaTributoRepository debitoParcelaTributoRepository,
                                        DebitoParcelaTributoService debitoParcelaTributoService,
                                        ContextService contextService) {
        this.debitoParcelaTributoRepository = debitoParcelaTributoRepository;
        this.debitoParcelaTributoService = debitoParcelaTributoService;
        this.contextService = contextService;
    }

    /**
     * PORCENTAGEM_* sets that component's discount of every debt to the percentage (0 to 100) of
     * the component, rounded half-up to cents, keeping the other discounts. VALOR_FIXO replaces all
     * discounts by the amount, spread over every component of every debt in proportion to its
     * value (the rounding difference goes to the largest component); it cannot exceed the boleto
     * total. ZERAR_DESCONTO clears all discounts.
     */
    public BoletoEspecialDTO calcularDescontos(BoletoEspecialDescontoDTO desconto) {
        // A missing boleto is a validation error, while a missing type on the next line throws
        // NullPointerException from Objects.requireNonNull.
        BoletoEspecialDTO boleto = Optional.ofNullable(desconto.getDadosBoleto())
                .orElseThrow(() -> new EloValidationException("Os dados do boleto especial são obrigatórios."));
        TipoDescontoBoletoEspecial tipo = Objects.requireNonNull(desconto.getTipoDesconto(), "O tipo de desconto é obrigatório.");
        // A missing amount counts as zero: VALOR_FIXO then only clears the discounts, and a
        // percentage type sets that component's discount to 0.00.
        BigDecimal valor = Optional.ofNullable(desconto.getValorDesconto()).orElse(BigDecimal.ZERO);

        // Any enum constant not listed reaches default and is rejected.
        switch (tipo) {
            case ZERAR_DESCONTO:
                boleto.getDebitos().forEach(this::zerarDescontos);
                break;
            case VALOR_FIXO:
                aplicarValorFixo(boleto, valor);
                break;
            case PORCENTAGEM_PRINCIPAL:
            case PORCENTAGEM_JUROS:
            case PORCENTAGEM_MULTA:
            case PORCENTAGEM_CORRECAO:
                aplicarPercentual(boleto, tipo, valor);
                break;
            default:
                throw new EloValidationException(String.format("Tipo de desconto %s não suportado.", tipo));
        }
        // Runs for every type, so valorDescontos and valorTotal always match the component fields
        // set above.
        boleto.getDebitos().forEach(this::atualizarTotais);
        return boleto;
    }

    /**
     * Recalculates juros, multa and correção of every debt at the reference date, from the stored
     * installment, and clears the discounts, which referred to the old values.
     */
    @Transactional(readOnly = true)
    public BoletoEspecialDTO calcularAcrescimos(BoletoEspecialAcrescimoDTO acrescimo) {
        BoletoEspecialDTO boleto = acrescimo.getDadosBoleto();
        Long entidade = contextService.getEntidadePrincipal();
        for (BoletoEspecialDebitoDTO debito : boleto.getDebitos()) {
            DebitoParcelaTributo parcela = debitoParcelaTributoRepository.findById(debito.getIdDebitoParcelaReceita())
                    .orElseThrow(() -> new EloValidationException(String.format(
                            "Não foi possível encontrar o débito %d.", debito.getIdDebitoParcelaReceita())));
            // The setters below read the loaded parcel after this call, so they must stay after
            // it.
            debitoParcelaTributoService.calcularAcrescimosGeracaoCda(acrescimo.getDataReferencia(), List.of(parcela), entidade);
            debito.setValorPrincipal(valorOuZero(parcela.getValor()));
            debito.setValorJuros(valorOuZero(parcela.getValorJuros()));
            debito.setValorMulta(valorOuZero(parcela.getValorMulta()));
            debito.setValorCorrecao(valorOuZero(parcela.getValorCorrecao()));
            zerarDescontos(debito);
            atualizarTotais(debito);
        }
        return boleto;
    }

    private void aplicarPercentual(BoletoEspecialDTO boleto, TipoDescontoBoletoEspecial tipo, BigDecimal percentual) {
        // Both bounds are allowed: 0 gives 0.00 and 100 discounts the whole component.
        if (percentual.compareTo(BigDecimal.ZERO) < 0 || percentual.compareTo(CEM) > 0) {
            throw new EloValidationException("O percentual de desconto deve estar entre 0 e 100.");
        }
        // Only the chosen component's discount is overwritten on each debt; the other three keep
        // their values.
        for (BoletoEspecialDebitoDTO debito : boleto.getDebitos()) {
            switch (tipo) {
                case PORCENTAGEM_PRINCIPAL:
                    debito.setValorDescontoPrincipal(percentualDe(debito.getValorPrincipal(), percentual));
                    break;
                case PORCENTAGEM_JUROS:
                    debito.setValorDescontoJuros(percentualDe(debito.getValorJuros(), percentual));
                    break;
                case PORCENTAGEM_MULTA:
                    debito.setValorDescontoMulta(percentualDe(debito.getValorMulta(), percentual));
                    break;
                // Reached only by PORCENTAGEM_CORRECAO, the one remaining type calcularDescontos
                // sends here.
                default:
                    debito.setValorDescontoCorrecao(percentualDe(debito.getValorCorrecao(), percentual));
                    break;
            }
        }
    }

    private void aplicarValorFixo(BoletoEspecialDTO boleto, BigDecimal valorDesconto) {
        // Checked before any discount is cleared; zero is allowed.
        if (valorDesconto.compareTo(BigDecimal.ZERO) < 0) {
            throw new EloValidationException("O valor do desconto não pode ser negativo.");
        }
        List<Componente> componentes = new ArrayList<>();
        for (BoletoEspecialDebitoDTO debito : boleto.getDebitos()) {
            // Discounts are cleared while collecting, so they end up zeroed even when the method
            // returns early at the zero check, and also when the total check below throws.
            zerarDescontos(debito);
            componentes.add(new Componente(debito, Componente.PRINCIPAL, valorOuZero(debito.getValorPrincipal())));
            componentes.add(new Componente(debito, Componente.JUROS, valorOuZero(debito.getValorJuros())));
            componentes.add(new Componente(debito, Componente.MULTA, valorOuZero(debito.getValorMulta())));
            componentes.add(new Componente(debito, Componente.CORRECAO, valorOuZero(debito.getValorCorrecao())));
        }
        // Sum of the four components of every debt, nulls as zero.
        BigDecimal total = componentes.stream().map(Componente::valor).reduce(BigDecimal.ZERO, BigDecimal::add);
        if (valorDesconto.compareTo(total) > 0) {
            throw new EloValidationException("O valor do desconto não pode ser maior que o valor total do boleto.");
        }
        // Besides skipping useless work, a zero total would make the division below fail.
        if (valorDesconto.signum() == 0 || total.signum() == 0) {
            return;
        }

        BigDecimal distribuido = BigDecimal.ZERO;
        for (Componente componente : componentes) {
            // Each share is value × amount ÷ total at two decimals, half-even. Example: components
            // 100.00 and 50.00, amount 10.00, total 150.00: 6.666… becomes 6.67 and 3.333… becomes
            // 3.33, summing 10.00 with no difference left.
            BigDecimal parte = componente.valor().multiply(valorDesconto)
                    .divide(total, CASAS_DECIMAIS, RoundingMode.HALF_EVEN);
            componente.aplicar(parte);
            distribuido = distribuido.add(parte);
        }
        // Rounding can leave cents over or under. Example: three components of 1.00 and amount
        // 1.00 give 0.33 each, so 0.99 is distributed and 0.01 remains.
        BigDecimal diferenca = valorDesconto.subtract(distribuido);
        if (diferenca.signum() != 0) {
            // Stream.max keeps the first element among equal values, so in the 1.00 example the
            // first debt's principal takes the cent and ends at 0.34. A negative difference lowers
            // that discount instead.
            componentes.stream().max(Comparator.comparing(Componente::valor))
                    .ifPresent(maior -> maior.aplicar(maior.descontoAtual().add(diferenca)));
        }
    }

    /**
     * Writes explicit zeros, not nulls, so later sums and the DTO carry 0 for each discount.
     */
    private void zerarDescontos(BoletoEspecialDebitoDTO debito) {
        debito.setValorDescontoPrincipal(BigDecimal.ZERO);
        debito.setValorDescontoJuros(BigDecimal.ZERO);
        debito.setValorDescontoMulta(BigDecimal.ZERO);
        debito.setValorDescontoCorrecao(BigDecimal.ZERO);
    }

    /** Total discount and total to pay of the debt from its components. */
    private void atualizarTotais(BoletoEspecialDebitoDTO debito) {
        // Null discounts and values count as zero.
        BigDecimal descontos = valorOuZero(debito.getValorDescontoPrincipal())
                .add(valorOuZero(debito.getValorDescontoJuros()))
                .add(valorOuZero(debito.getValorDescontoMulta()))
                .add(valorOuZero(debito.getValorDescontoCorrecao()));
        BigDecimal bruto = valorOuZero(debito.getValorPrincipal())
                .add(valorOuZero(debito.getValorJuros()))
                .add(valorOuZero(debito.getValorMulta()))
                .add(valorOuZero(debito.getValorCorrecao()));
        debito.setValorDescontos(descontos);
        // Example: components summing 150.00 with 10.00 of discounts give a total of 140.00.
        debito.setValorTotal(bruto.subtract(descontos));
    }

    private static BigDecimal percentualDe(BigDecimal valor, BigDecimal percentual) {
        // Half-up to cents: 123.45 at 10% gives 12.345, which becomes 12.35. A null value gives
        // 0.00.
        return valorOuZero(valor).multiply(percentual).divide(CEM, CASAS_DECIMAIS, RoundingMode.HALF_UP);
    }

    private static BigDecimal valorOuZero(BigDecimal valor) {
        return Objects.isNull(valor) ? BigDecimal.ZERO : valor;
    }

    /** One value component of a debt and the discount field it feeds. */
    private record Componente(BoletoEspecialDebitoDTO debito, int tipo, BigDecimal valor) {
        /**
         * Codes that select which discount field the component reads and writes; any code other
         * than 0 to 2 falls to correção.
         */
        static final int PRINCIPAL = 0;
        static final int JUROS = 1;
        static final int MULTA = 2;
        static final int CORRECAO = 3;

        /**
         * Current discount of the component's field, used to add the rounding difference to the
         * share already applied.
         */
        BigDecimal descontoAtual() {
            return switch (tipo) {
                case PRINCIPAL -> valorOuZero(debito.getValorDescontoPrincipal());
                case JUROS -> valorOuZero(debito.getValorDescontoJuros());
                case MULTA -> valorOuZero(debito.getValorDescontoMulta());
                default -> valorOuZero(debito.getValorDescontoCorrecao());
            };
        }

        /**
         * Overwrites the component's discount field on the debt DTO shared by its four components.
         */
        void aplicar(BigDecimal desconto) {
            switch (tipo) {
                case PRINCIPAL -> debito.setValorDescontoPrincipal(desconto);
                case JUROS -> debito.setValorDescontoJuros(desconto);
                case MULTA -> debito.setValorDescontoMulta(desconto);
                default -> debito.setValorDescontoCorrecao(desconto);
            }
        }
    }
}
