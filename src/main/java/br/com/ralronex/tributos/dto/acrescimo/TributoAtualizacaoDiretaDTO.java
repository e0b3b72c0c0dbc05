/*
 * Builds a flat view of one tax item of a debt installment for a direct adjustment, taking
 * identifiers and the tax from the DebitoParcelaTributo. The static factory derives the
 * pre-adjustment amount by subtracting the adjustment item from the current value, which it stores
 * as the updated value.
 */
package br.com.ralronex.tributos.dto.acrescimo;

import br.com.ralronex.tributos.domain.DebitoParcelaTributo;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class TributoAtualizacaoDiretaDTO {
    private Long idDebito;
    private Integer exercicio;
    private Integer divida;
    private Integer subDivida;
    private String tributo;
    private BigDecimal valor = BigDecimal.ZERO;
    private BigDecimal valorAtualizado = BigDecimal.ZERO;

    public static TributoAtualizacaoDiretaDTO from (final DebitoParcelaTributo debitoParcelaTributo,
                                                    final BigDecimal valorAtualizacaoDiretaItem) {
        TributoAtualizacaoDiretaDTO dto = new TributoAtualizacaoDiretaDTO();
        dto.setIdDebito(debitoParcelaTributo.getIdDebito());
        // Math.toIntExact throws ArithmeticException when the long value does not fit in an int,
        // and the same holds for divida and subDivida.
        dto.setExercicio(Math.toIntExact(debitoParcelaTributo.getExercicio()));
        dto.setDivida(Math.toIntExact(debitoParcelaTributo.getDivida()));
        dto.setSubDivida(Math.toIntExact(debitoParcelaTributo.getSubDivida()));
        dto.setTributo(debitoParcelaTributo.getTributo());
        // The installment's current value is treated as already adjusted, so the item is
        // subtracted back out; for a value of 100.00 and an item of 5.00, valor is 95.00 and
        // valorAtualizado is 100.00.
        dto.setValor(debitoParcelaTributo.getValor().subtract(valorAtualizacaoDiretaItem));
        dto.setValorAtualizado(debitoParcelaTributo.getValor());
        return dto;
    }
}
