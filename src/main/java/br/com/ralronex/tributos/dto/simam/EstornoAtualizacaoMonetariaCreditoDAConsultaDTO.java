/*
 * Plain data holder for one query result; Lombok's @Data generates getters, setters, equals,
 * hashCode and toString from every field.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class EstornoAtualizacaoMonetariaCreditoDAConsultaDTO {

    /**
     * Every field uses a wrapper or reference type, so any of them may be null when the source
     * leaves it unset.
     */
    private Long nrAtualizacao;
    private Long nrAnoAtualizacao;
    private Long idAto;
    private LocalDate dtEstorno;
    private BigDecimal vlEstorno;
    private String dsMotivo;
    private Long idPagamentoBloqueto;
    private Long idParcelamento;
    private Long idEstornoParcelamento;
    private Long idCreditoContribuinteItem;
    private Long idDebitoParcelaReceita;
    private Long idTipoAtualizacaoCredito;
    private Long idTipoCredito;
    private Long idEstornoReajuste;
    private Long idReajuste;

}
