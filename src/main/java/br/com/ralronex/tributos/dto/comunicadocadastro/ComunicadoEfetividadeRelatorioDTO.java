/*
 * Pairs one page of notification rows with summed amounts and a record count for the report
 * response.
 */
package br.com.ralronex.tributos.dto.comunicadocadastro;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.domain.Page;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ComunicadoEfetividadeRelatorioDTO {

    private Page<ComunicadoEfetividadeNotificacoesDTO> dados;

    private BigDecimal totalValorNotificacao = BigDecimal.ZERO;

    private BigDecimal totalValorPagoAposNotificacao = BigDecimal.ZERO;

    /**
     * Unlike the amounts, this starts as null until it is set.
     */
    private Long totalRegistros;
}
