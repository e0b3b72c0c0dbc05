package br.com.ralronex.tributos.dto.deducaoanaliticacontribuinte;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One row of the analytic deductions per taxpayer query (SIM-AM DeducaoAnaliticaContribuinte), with the coded
 * fields still as codes.
 */
@Data
@NoArgsConstructor
public class DeducaoAnaliticaContribuinteConsultaDTO {

    private Long idDebitoParcelaReceita;
    private Long idTipoDeducao;
    private Long tpDocContribuinte;
    private String nrDocContribuinte;
    private Long idTipoCredito;
    private Long idTipoOrigemReceita;
    private LocalDate dtDeducao;
    private Long cdCadastro;
    private Long cdControleLeiAto;
    private Long nrMesBase;
    private Long nrAnoBase;
    private BigDecimal vlDeducao;

}
