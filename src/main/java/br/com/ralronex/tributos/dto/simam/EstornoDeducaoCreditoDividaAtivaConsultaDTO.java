/*
 * Carries one deduction-reversal row, with Lombok generating accessors, equals, hashCode, toString
 * and a no-argument constructor, and builds a hyphen-joined key from it.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class EstornoDeducaoCreditoDividaAtivaConsultaDTO {

    private Long nrDeducao;
    private Long nrAnoDeducao;
    private Long idAto;
    private LocalDate dtEstorno;
    private BigDecimal vlEstorno;
    private String dsMotivo;
    private Long idCancelamento;
    private Long entidade;
    private Long exercicio;
    private Long idPagamentoBloqueto;
    private Long idCreditoContribuinteItem;
    private Long idDebitoParcelaReceita;
    private Long idParcelamento;
    private Long idEstornoParcelamento;
    private Long idTipoCredito;

    /**
     * The parameter shadows the field, so the key uses the passed year; dtEstorno must be non-null
     * or toString throws, while null Longs print as "null"; year 12, deducao 5, ato 7, tipo 2
     * gives "12-5-7-<ISO date>-2".
     */
    public String buildChave(Long nrAnoDeducao) {
        return String.format("%d-%d-%d-%s-%d",
                nrAnoDeducao,
                getNrDeducao(),
                getIdAto(),
                getDtEstorno().toString(),
                idTipoCredito);
    }
}
