/*
 * Lombok getter/setter holder tying an idParcelamento to nrDivida, nrAnoDivida and
 * idDebitoParcelaReceita plus a BigDecimal percentual; equality uses all five fields.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class AtualizacaoMonetariaDAParcelamentoNrDividaDTO {

    private Long idParcelamento, idDebitoParcelaReceita, nrDivida, nrAnoDivida;
    private BigDecimal percentual;
}
