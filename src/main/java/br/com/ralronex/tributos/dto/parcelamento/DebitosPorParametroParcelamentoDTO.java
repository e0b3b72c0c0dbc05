/*
 * Groups the debts and installment simulations found for one parameter, and derives the total
 * amount and the combined debt descriptions from the debt list on each call.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

@Data
public class DebitosPorParametroParcelamentoDTO {

    private List<AiseDebitoParcelamentoDTO> debitos = new ArrayList<>();
    private List<SimulacaoParcelamentoDTO> simulacoes = new ArrayList<>();
    /**
     * Starts true for each new instance until something sets it otherwise.
     */
    private Boolean hasMaisSimulacoes = Boolean.TRUE;

    /**
     * Sums every debt's value from zero, so an empty list yields zero.
     */
    public BigDecimal getValorTotal() {
        return debitos.stream().map(AiseDebitoParcelamentoDTO::getValorDebito).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * Keeps each description once, in first-seen order, so debts described A, B, A give "A, B"; an
     * empty list gives an empty string.
     */
    public String getDescricaoDividas() {
        return debitos
                .stream()
                .map(AiseDebitoParcelamentoDTO::getTipoDividaDescricao)
                .distinct()
                .collect(Collectors.joining(", "));
    }

}
