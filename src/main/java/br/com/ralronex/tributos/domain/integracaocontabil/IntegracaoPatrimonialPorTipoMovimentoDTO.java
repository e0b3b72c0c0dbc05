/*
 * Holds one total for an integração patrimonial and tipoMovimento; the all-args constructor takes
 * idIntegracaoPatrimonial, tipoMovimento and total in field order, so reordering the fields
 * changes its signature.
 */
package br.com.ralronex.tributos.domain.integracaocontabil;

import br.com.ralronex.tributos.dto.integracaocontabil.TipoMovimentoPatrimonial;

import java.math.BigDecimal;

import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class IntegracaoPatrimonialPorTipoMovimentoDTO {
    private Long idIntegracaoPatrimonial;
    @Enumerated(EnumType.STRING)
    private TipoMovimentoPatrimonial tipoMovimento;
    private BigDecimal total;
}
