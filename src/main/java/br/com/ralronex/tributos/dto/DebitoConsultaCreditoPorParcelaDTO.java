/*
 * Holds one taxpayer-credit entry tied to an installment; both amounts start at zero, and bloqueto
 * and lote are each identified by a number plus an exercício.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class DebitoConsultaCreditoPorParcelaDTO {
    private Long exercicio;
    private Long creditoContribuinte;
    private BigDecimal valorLancado = BigDecimal.ZERO;
    private BigDecimal valorDevolvido = BigDecimal.ZERO;
    private Long bloqueto;
    private Long exercicioBloqueto;
    private Long lote;
    private Long exercicioLote;
}
