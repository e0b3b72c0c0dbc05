/*
 * Carries one simulated value adjustment: its id, adjustment type, exercicio and amount, with
 * Lombok accessors.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.domain.parcelamento.TipoReajusteValor;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ReajusteValorSimulacaoDTO {
    private Long id;
    private TipoReajusteValor tipoReajuste;
    private Long exercicio;
    private BigDecimal valor;
}
