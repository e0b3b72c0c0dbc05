/*
 * Flattens a persisted CalculoResultado into a summary that carries its id, the debt and tax codes
 * with their descriptions, and the four monetary amounts.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.domain.CalculoResultado;

import java.math.BigDecimal;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class CalculoResultadoResumidoDTO {
    private Long id;

    private Long divida;

    private String descricaoDivida;

    private String tributo;

    private String descricaoTributo;

    private BigDecimal valorBaseCalculo;

    private BigDecimal valor;

    private BigDecimal valorDeducoes;

    private BigDecimal valorTotal;

    public static CalculoResultadoResumidoDTO from(CalculoResultado calculoResultado) {

        CalculoResultadoResumidoDTO dto = new CalculoResultadoResumidoDTO();
        dto.setId(calculoResultado.getId());
        // Each of these four lines walks calculoTributo into divida or tributo, so the result must
        // have a calculoTributo with both set or a NullPointerException is thrown.
        dto.setDivida(calculoResultado.getCalculoTributo().getDivida().getDivida());
        dto.setDescricaoDivida(calculoResultado.getCalculoTributo().getDivida().getDescricao());
        dto.setTributo(calculoResultado.getCalculoTributo().getTributo().getTributo());
        dto.setDescricaoTributo(calculoResultado.getCalculoTributo().getTributo().getDescricao());
        // Amounts are copied as stored; valorTotal is not recomputed from valor and valorDeducoes.
        dto.setValorBaseCalculo(calculoResultado.getValorBaseCalculo());
        dto.setValor(calculoResultado.getValor());
        dto.setValorDeducoes(calculoResultado.getValorDeducoes());
        dto.setValorTotal(calculoResultado.getValorTotal());
        return dto;
    }
}
