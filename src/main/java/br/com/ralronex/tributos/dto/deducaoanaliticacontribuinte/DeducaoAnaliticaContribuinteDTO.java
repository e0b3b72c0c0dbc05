/*
 * Converts one row of the analytic deduction query, where the document type, credit type and
 * revenue origin are still raw Long codes, into a DTO that holds those three as enums. The static
 * of method copies every other field unchanged, so ids, dates, base month and year and the
 * deducted value match the query row.
 */
package br.com.ralronex.tributos.dto.deducaoanaliticacontribuinte;

import br.com.ralronex.tributos.dto.diarioarrecadacao.TipoOrigemReceita;
import br.com.ralronex.tributos.dto.saldoanaliticocontribuinte.ConsolidacaoTipoCredito;
import br.com.ralronex.tributos.dto.saldoanaliticocontribuinte.TipoDocumentoContribuinte;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One analytic deduction per taxpayer (SIM-AM DeducaoAnaliticaContribuinte) with the coded fields as enums.
 */
@Data
@NoArgsConstructor
public class DeducaoAnaliticaContribuinteDTO {

    private Long idDebitoParcelaReceita;
    private Long idTipoDeducao;
    private TipoDocumentoContribuinte tpDocContribuinte;
    private String nrDocContribuinte;
    /**
     * Named tipoCredito, without the id prefix the query row uses; it is filled from
     * idTipoCredito.
     */
    private ConsolidacaoTipoCredito tipoCredito;
    private TipoOrigemReceita tipoOrigemReceita;
    private LocalDate dtDeducao;
    private Long cdCadastro;
    private Long cdControleLeiAto;
    private Long nrMesBase;
    private Long nrAnoBase;
    private BigDecimal vlDeducao;

    /**
     * A null row gives a DTO with every field null.
     */
    public static DeducaoAnaliticaContribuinteDTO of(DeducaoAnaliticaContribuinteConsultaDTO consulta) {
        DeducaoAnaliticaContribuinteDTO dto = new DeducaoAnaliticaContribuinteDTO();
        if (Objects.nonNull(consulta)) {
            dto.setIdDebitoParcelaReceita(consulta.getIdDebitoParcelaReceita());
            dto.setIdTipoDeducao(consulta.getIdTipoDeducao());
            // Each coded column goes through its enum's fromValue. For example,
            // idTipoOrigemReceita 2 becomes TipoOrigemReceita.DIVIDA_ATIVA and 1 becomes
            // NAO_INSCRITO_DIVIDA_ATIVA.
            dto.setTpDocContribuinte(TipoDocumentoContribuinte.fromValue(consulta.getTpDocContribuinte()));
            dto.setNrDocContribuinte(consulta.getNrDocContribuinte());
            dto.setTipoCredito(ConsolidacaoTipoCredito.fromValue(consulta.getIdTipoCredito()));
            dto.setTipoOrigemReceita(TipoOrigemReceita.fromValue(consulta.getIdTipoOrigemReceita()));
            dto.setDtDeducao(consulta.getDtDeducao());
            dto.setCdCadastro(consulta.getCdCadastro());
            dto.setCdControleLeiAto(consulta.getCdControleLeiAto());
            dto.setNrMesBase(consulta.getNrMesBase());
            dto.setNrAnoBase(consulta.getNrAnoBase());
            dto.setVlDeducao(consulta.getVlDeducao());
        }
        return dto;
    }

}
