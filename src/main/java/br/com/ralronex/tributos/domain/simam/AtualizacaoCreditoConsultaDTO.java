/*
 * Mutable Lombok @Data carrier for one credit update, tying credit number and year to a payment
 * slip, debt installment and credit item.
 */
package br.com.ralronex.tributos.domain.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class AtualizacaoCreditoConsultaDTO {

    private Long idTipoAtualizacaoCredito;

    /**
     * Defaults to today's date in the system default zone, fixed when the object is constructed.
     */
    private LocalDate dtAtualizacao = LocalDate.now();

    private Long nrCredito;

    private Long nrAnoCredito;

    private Long idPagamentoBloqueto;

    private Long idDebitoParcelaReceita;

    private Long idCreditoContribuinteItem;

    /**
     * Starts at zero, not null, until a setter assigns another value.
     */
    private BigDecimal vlAtualizacao = BigDecimal.ZERO;

    private Long cdControleLeiAto;
}
