/*
 * Holds an item count and a BigDecimal total, passed to the constructor in field order.
 */
package br.com.ralronex.tributos.dto.sanepar;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Data
@AllArgsConstructor
public class BaixaSaneparTotalizadorDTO {

    private Long totalItens;
    private BigDecimal valorTotal;

}
