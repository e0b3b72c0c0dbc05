/*
 * Holds the flat fields of one contributor credit query row with Lombok-generated accessors; every
 * field defaults to null, including valorCredito.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class CreditoContribuintePesquisaDTO {
    private Long entidade;
    private Long exercicio;
    private Long creditoContribuinte;
    private Long lote;
    private Long exercicioLote;
    private Long sequenciaArquivo;
    private LocalDate dataMovimento;
    private LocalDate dataPagamento;
    private BigDecimal valorCredito;
}
