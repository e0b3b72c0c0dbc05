/*
 * Holds the money breakdown of collections for one entity, tied to either a payment or a credit.
 * The separate payment and credit identifiers stay out of JSON; getExercicio and getItem expose
 * one merged pair instead, preferring the payment side whenever it is set.
 */
package br.com.ralronex.tributos.domain.integracaocontabil;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.util.Optional;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
public class ArrecadacaoPorTipoDetalheDTO {

    private Long entidade;

    @JsonIgnore
    private Long exercicioPagamento;

    @JsonIgnore
    private Long pagamento;

    @JsonIgnore
    private Long exercicioCredito;

    @JsonIgnore
    private Long credito;

    /**
     * Amounts start at zero so totals can be summed without null checks; equals compares
     * BigDecimal scale too, so 1.0 and 1.00 differ.
     */
    private BigDecimal valorPrincipal = BigDecimal.ZERO;
    private BigDecimal valorJuros = BigDecimal.ZERO;
    private BigDecimal valorMulta = BigDecimal.ZERO;
    private BigDecimal valorCorrecao = BigDecimal.ZERO;
    private BigDecimal valorDesconto = BigDecimal.ZERO;
    private BigDecimal valorTotal = BigDecimal.ZERO;

    /**
     * Example: exercicioPagamento null and exercicioCredito 2023 gives 2023; if both are null the
     * result is null.
     */
    public Long getExercicio() {
        return Optional.ofNullable(exercicioPagamento)
                .orElse(exercicioCredito);
    }

    /**
     * Same fallback as getExercicio, giving pagamento first and credito otherwise.
     */
    public Long getItem() {
        return Optional.ofNullable(pagamento)
                .orElse(credito);
    }

}
