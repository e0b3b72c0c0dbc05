/*
 * Pairs an item id with the value calculated for it, created through its all-arguments
 * constructor.
 */
package br.com.ralronex.tributos.dto.requerimento;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class CalculoTipoRequerimentoItemResultDTO {

    private Long idItem;

    private BigDecimal valorCalculado;
}
