/*
 * Holds one row of query data as plain mutable fields (Long codes, String values, LocalDate dates
 * and a BigDecimal amount), with no logic of its own.
 */
package br.com.ralronex.tributos.dto.saldoanaliticocontribuinte;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field.
 */
@Data
public class SaldoAnaliticoContribuinteConsultaDTO {


    private Long idConsultaDebito;
    private Long idTipoControleDado;
    private Long tpDocContribuinte;
    private String nrDocContribuinte;
    private Long idTipoCredito;
    private Long idTipoOrigemReceita;
    private LocalDate dtLancamento;
    private String flExecucaoJudicial;
    private Long cdCadastro;
    private String flParcelado;
    private LocalDate dtParcelamento;
    private LocalDate dtVencUltimaParcPaga;
    private String nrProcessoJudicial;
    private Long cdControleLeiAto;
    private Long nrMesBase;
    private Long nrAnoBase;
    private LocalDate dtSaldo;
    /**
     * The generated equals uses BigDecimal.equals, which compares scale, so 1.0 and 1.00 differ.
     */
    private BigDecimal vlSaldo;
}
