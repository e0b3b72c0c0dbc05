/*
 * Lombok data holder for one entity, fiscal year and month under analysis, carrying launched,
 * forecast, discount, revision and collection amounts plus record counts. Every money field starts
 * at zero, so the derived getters at the end can add and subtract without a null check unless a
 * setter stores null.
 */
package br.com.ralronex.tributos.dto.relatoriogerencial;

import static java.math.BigDecimal.ZERO;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

import org.springframework.batch.core.BatchStatus;

/**
 * Lombok generates accessors for every field except valorRevisado, whose getter is written by hand
 * below.
 */
@Data
public class LancamentoArrecadacaoDTO {

    private Long entidade;
    private Long exercicio;
    private Long mesAnalise;
    private BigDecimal lancamentoAnual = ZERO;
    private BigDecimal previsaoLancamentoAnual = ZERO;
    private BigDecimal desconto = ZERO;
    private BigDecimal descontoMes = ZERO;
    private BigDecimal arrecadacaoAVista = ZERO;
    private BigDecimal arrecadacaoAVistaMes = ZERO;
    private BigDecimal arrecadacaoParcelado = ZERO;
    private BigDecimal arrecadacaoParceladoMes = ZERO;
    private BigDecimal revisoes = ZERO;
    private BigDecimal revisoesLiquido = ZERO;
    /**
     * Anything set here is not returned by getValorRevisado.
     */
    private BigDecimal valorRevisado = ZERO;
    private Long qtdeCadastroParcAno;
    private Long qtdeCadastroVista;
    private Long qtdeCadastroParc;
    private Long qtdeCadastroParcelado;
    private Long qtdeCadastroLancamento;
    private Long qtdeCadastroRestanteArrecadar;
    private Long qtdeCadastroDesconto;
    private Long qtdeCadastroRenuncia;
    private Long qtdeCadastroRenunciaZerado;
    private Long qtdeCadastroCancelado;
    private BigDecimal lancamentoAnterior = ZERO;
    private LocalDate ultimoMovimento;
    /**
     * Together with jobStatus, links these figures to a Spring Batch job run.
     */
    private Long idJob;
    private BatchStatus jobStatus;

    private BigDecimal revisoesAnteriores = ZERO;
    private BigDecimal descontoAnterior = ZERO;
    private BigDecimal arrecadacaoVistaAnterior = ZERO;
    private BigDecimal arrecadacaoParcelaAnterior = ZERO;

    private BigDecimal previsaoArrecadacaoTotal = ZERO;
    private BigDecimal previsaoValorRevisado = ZERO;
    private BigDecimal previsaoSaldoArrecadar = ZERO;
    private BigDecimal previsaoRevisoes = ZERO;
    private BigDecimal previsaoDesconto = ZERO;
    private BigDecimal previsaoArrecadacaoVista = ZERO;
    private BigDecimal previsaoArrecadacaoParcelado = ZERO;


    /**
     * Total collected is the cash plus instalment amounts, for example 300 + 200 = 500.
     */
    public BigDecimal getArrecadacaoTotal() {
        return this.arrecadacaoAVista.add(this.arrecadacaoParcelado);
    }

    // Computed from lancamentoAnual and revisoes; the stored field is not returned
    public BigDecimal getValorRevisado() {
        return this.lancamentoAnual.subtract(this.revisoes);
    }

    /**
     * Subtracts revisions, discount and total collection from the annual launch, for example 1000
     * − 100 − 50 − 500 = 350; the result turns negative when deductions exceed the launch.
     */
    public BigDecimal getSaldoParaArrecadar() {
        return this.lancamentoAnual.subtract(this.revisoes).subtract(this.desconto).subtract(this.arrecadacaoAVista.add(this.arrecadacaoParcelado));
    }
}
