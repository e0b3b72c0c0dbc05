package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.exception.EloValidationException;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The values of one tributo of a debt grouped into a negotiated payment, with the new debt value the
 * apportionment gives it.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AgrupamentoTributosDTO implements Cloneable {

    private Long idDebitoParcelaTributo;

    private String tributo;

    private BigDecimal valorPrincipal;

    private BigDecimal valorDescontoPrincipal;

    private BigDecimal valorCorrecao;

    private BigDecimal valorDescontoCorrecao;

    private BigDecimal valorJuros;

    private BigDecimal valorDescontoJuros;

    private BigDecimal valorMulta;

    private BigDecimal valorDescontoMulta;

    private BigDecimal valorDescontoJurosFinan;

    private BigDecimal valorNovoDebito;

    /**
     * Shallow copy: every field is an immutable value.
     */
    @Override
    public AgrupamentoTributosDTO clone() {
        try {
            return (AgrupamentoTributosDTO) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new EloValidationException("Não foi possível clonar o AgrupamentoTributosDTO");
        }
    }

}
