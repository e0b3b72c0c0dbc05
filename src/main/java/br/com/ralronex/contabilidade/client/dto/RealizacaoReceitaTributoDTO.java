package br.com.ralronex.contabilidade.client.dto;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Revenue realized in the contabilidade for one tax (tributo) in one month; devolucao marks a return (reversal).
 */
@Builder
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class RealizacaoReceitaTributoDTO {

    private Long codigoTributo;

    private Long competencia;

    private BigDecimal valor;

    private Boolean devolucao;
}
