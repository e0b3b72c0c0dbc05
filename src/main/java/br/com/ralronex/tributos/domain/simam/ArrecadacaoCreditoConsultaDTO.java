/*
 * Mutable query row for one collection entry, linking entity, fiscal year, payment slip, credit
 * and debt references and month/year. Lombok @Data generates accessors, equals, hashCode and
 * toString.
 */
package br.com.ralronex.tributos.domain.simam;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ArrecadacaoCreditoConsultaDTO {

    private Long entidade;

    private Long exercicio;

    private Long idPagamentoBloqueto;

    private Long idCreditoContribuinteItem;

    private Long idTipoOrigemReceita;

    private Long idTipoArrecadacao;

    private Long idDebitoParcelaReceita;

    /**
     * BigDecimal keeps the monetary amount exact.
     */
    private BigDecimal vlArrecadacao;

    private Long nrCredito;

    private Long nrAnoCredito;

    private Long nrDivida;

    private Long nrAnoDivida;

    private Long nrMes;

    private Long nrAno;
}
