/*
 * Converts a raw balance query row into a typed balance record for one taxpayer entry. The static
 * factory `of` copies plain fields such as dates, numbers and the balance amount as they are.
 * Coded columns such as ids and flags are turned into enum types through each type's `fromValue`.
 * The result is built empty and then filled by setters.
 */
package br.com.ralronex.tributos.dto.saldoanaliticocontribuinte;

import br.com.ralronex.tributos.dto.BooleanSimNao;
import br.com.ralronex.tributos.dto.diarioarrecadacao.TipoOrigemReceita;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field below; the
 * no-args constructor lets `of` start from an empty instance.
 */
@Data
@NoArgsConstructor
public class SaldoAnaliticoContribuinteDTO {

    private Long idConsultaDebito;
    private TipoControleDado tipoControleDado;
    private TipoDocumentoContribuinte tpDocContribuinte;
    private String nrDocContribuinte;
    private ConsolidacaoTipoCredito tipoCredito;
    private TipoOrigemReceita tipoOrigemReceita;
    private LocalDate dtLancamento;
    private BooleanSimNao flExecucaoJudicial;

    private Long cdCadastro;
    private BooleanSimNao flParcelado;
    private LocalDate dtParcelamento;
    private LocalDate dtVencUltimaParcPaga;
    private String nrProcessoJudicial;
    private Long cdControleLeiAto;
    private Long nrMesBase;
    private Long nrAnoBase;

    /**
     * Balance date and amount come straight from the query row with no conversion or rounding.
     */
    private LocalDate dtSaldo;
    private BigDecimal vlSaldo;


    /**
     * Always returns a new instance, never null, so callers can map query results without null
     * checks on the output.
     */
    public static SaldoAnaliticoContribuinteDTO of(final SaldoAnaliticoContribuinteConsultaDTO consultaDTO) {

        final SaldoAnaliticoContribuinteDTO saldoAnaliticoContribuinteDTO = new SaldoAnaliticoContribuinteDTO();

        // A null query row gives an instance whose fields all stay null instead of raising an
        // error.
        if (Objects.nonNull(consultaDTO)) {

            saldoAnaliticoContribuinteDTO.setIdConsultaDebito(consultaDTO.getIdConsultaDebito());
            // Query columns holding ids or codes go through the matching enum's fromValue, so this
            // DTO exposes types rather than raw values.
            saldoAnaliticoContribuinteDTO.setTipoControleDado(TipoControleDado.fromValue(consultaDTO.getIdTipoControleDado()));
            saldoAnaliticoContribuinteDTO.setTpDocContribuinte(TipoDocumentoContribuinte.fromValue(consultaDTO.getTpDocContribuinte()));
            saldoAnaliticoContribuinteDTO.setNrDocContribuinte(consultaDTO.getNrDocContribuinte());
            saldoAnaliticoContribuinteDTO.setTipoCredito(ConsolidacaoTipoCredito.fromValue(consultaDTO.getIdTipoCredito()));
            saldoAnaliticoContribuinteDTO.setTipoOrigemReceita(TipoOrigemReceita.fromValue(consultaDTO.getIdTipoOrigemReceita()));
            saldoAnaliticoContribuinteDTO.setDtLancamento(consultaDTO.getDtLancamento());
            // Flag columns are mapped the same way into BooleanSimNao.
            saldoAnaliticoContribuinteDTO.setFlExecucaoJudicial(BooleanSimNao.fromValue(consultaDTO.getFlExecucaoJudicial()));
            saldoAnaliticoContribuinteDTO.setCdCadastro(consultaDTO.getCdCadastro());
            saldoAnaliticoContribuinteDTO.setFlParcelado(BooleanSimNao.fromValue(consultaDTO.getFlParcelado()));
            saldoAnaliticoContribuinteDTO.setDtParcelamento(consultaDTO.getDtParcelamento());
            saldoAnaliticoContribuinteDTO.setDtVencUltimaParcPaga(consultaDTO.getDtVencUltimaParcPaga());
            saldoAnaliticoContribuinteDTO.setNrProcessoJudicial(consultaDTO.getNrProcessoJudicial());
            saldoAnaliticoContribuinteDTO.setCdControleLeiAto(consultaDTO.getCdControleLeiAto());
            saldoAnaliticoContribuinteDTO.setNrMesBase(consultaDTO.getNrMesBase());
            saldoAnaliticoContribuinteDTO.setNrAnoBase(consultaDTO.getNrAnoBase());
            saldoAnaliticoContribuinteDTO.setDtSaldo(consultaDTO.getDtSaldo());
            saldoAnaliticoContribuinteDTO.setVlSaldo(consultaDTO.getVlSaldo());
        }

        return saldoAnaliticoContribuinteDTO;
    }

}
