/*
 * Carries one row of bank, batch, file and payment data as a DatasetRecord, with extra getters
 * that turn its three dates into strings through DateUtils.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.fluent.dataset.DatasetRecord;
import br.com.ralronex.tributos.util.DateUtils;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class ConsistenciaBaixaDTO implements DatasetRecord {

    private LocalDate dataMovimento;
    private String banco;
    private String contaBancaria;
    private String convenio;
    private String descricaoLote;
    private Long lote;
    private Long entidade;
    private Long exercicio;
    private LocalDate dataLote;
    private Long numeroBaixas;
    private String nomeArquivo;
    private Long sequenciaArquivo;
    private String mensagem;

    private String nossoNumero;

    private LocalDate dataPagamento;

    private BigDecimal valor;

    private BigDecimal valorPago;

    private BigDecimal diferenca;

    public String getDataMovimentoFormatada() {
        return DateUtils.localDateToStringFormatoBrasileiro(this.dataMovimento);
    }

    public String getDataLoteFormatada() {
        return DateUtils.localDateToStringFormatoBrasileiro(this.dataLote);
    }

    public String getDataPagamentoFormatada() {
        return DateUtils.localDateToStringFormatoBrasileiro(this.dataPagamento);
    }

    /**
     * Reads the same dataMovimento as getDataMovimentoFormatada but through a different DateUtils
     * conversion.
     */
    public String getCompetenciaMovimento() {
        return DateUtils.localDateToCompetenciaStringFormatoBrasileiro(this.dataMovimento);
    }
}
