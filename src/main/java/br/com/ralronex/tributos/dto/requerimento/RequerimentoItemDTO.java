/*
 * Describes one requerimento item: the required service id plus a unit value and quantity, both
 * defaulting to zero.
 */
package br.com.ralronex.tributos.dto.requerimento;

import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.domain.TipoRequerimentoItem;

import java.math.BigDecimal;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class RequerimentoItemDTO {

    @NotNull
    @Caption("Serviço")
    private Long tipoRequerimentoItem;

    private BigDecimal valorUnitario = BigDecimal.ZERO;
    private BigDecimal quantidade = BigDecimal.ZERO;

    /**
     * Copies id, unit value and quantity from a TipoRequerimentoItem; a null from those getters
     * overwrites the zero defaults.
     */
    public static RequerimentoItemDTO from(TipoRequerimentoItem item) {
        RequerimentoItemDTO dto = new RequerimentoItemDTO();
        dto.setTipoRequerimentoItem(item.getId());
        dto.setValorUnitario(item.getValorUnitario());
        dto.setQuantidade(item.getQuantidade());
        return dto;
    }

}
