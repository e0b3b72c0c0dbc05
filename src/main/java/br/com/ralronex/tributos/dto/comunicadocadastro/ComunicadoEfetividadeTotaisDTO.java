/*
 * Carries only the summed amounts and the record count, without rows, so the totals can be passed
 * apart from a page.
 */
package br.com.ralronex.tributos.dto.comunicadocadastro;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ComunicadoEfetividadeTotaisDTO {

    private BigDecimal totalValorNotificacao = BigDecimal.ZERO;

    private BigDecimal totalValorPagoAposNotificacao = BigDecimal.ZERO;

    private Long totalRegistros;
}
