/*
 * Mutable Lombok data holder for negotiated-payment query criteria. Its three dates bind from
 * yyyy-MM-dd request text through Spring's @DateTimeFormat, while year, debt, sub-debt and
 * installment are kept as strings rather than numbers.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.enums.negociacaodebito.TipoNegociacao;

import java.time.LocalDate;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

@Data
public class FiltroPagamentoNegociadoDTO {

    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private LocalDate dataReferencia;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private String exercicio;
    private String divida;
    private String subDivida;
    private String parcela;
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private LocalDate dataVencimentoInicial;
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private LocalDate dataVencimentoFinal;
    private Long numeroCDA;
    private Long anoCDA;
    private Long situacaoLegal;
    private TipoNegociacao tipoNegociacao;
}
