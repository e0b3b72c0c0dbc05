/*
 * Holds one record as plain mutable data, with no logic of its own: dates, Long keys, text codes
 * and decimal amounts. Lombok builds the getters, setters, equals, hashCode and toString from
 * every field, so adding or renaming a field changes both the accessor names and equality.
 */
package br.com.ralronex.tributos.dto.integracaofintelsgo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * The generated equals compares BigDecimal fields by value and scale, so 1.0 and 1.00 make two
 * otherwise equal records unequal.
 */
@Data
public class OperacaoFintelSgoIntegracaoDTO implements Serializable {
    /**
     * The LocalDate fields hold calendar dates only, with no time of day or zone.
     */
    private LocalDate dataBaixa;
    private Long exercicio;
    private Long exercicioReferencia;
    private Long tipoPagto;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long guiaRecolhimento;
    private Long subDivida;
    private Long parcelaOriginal;
    private Long parcela;
    private Long exercicioLote;
    private Long lote;
    private Long sequenciaLote;
    private LocalDate dataPagamento;
    private LocalDate dataMovimento;
    private Long situacaoBaixa;
    private Long contaBancaria;
    private String contaBancariaDescr;
    private Long banco;
    private String agencia;
    private String ocorrencia;
    private String tipoBloqueto;
    private String nossoNumero;
    private String codigoBarras;
    private String tipoDebito;
    private Long autoInfracaoFiscal;
    private Long exercicioAutoInfracao;
    private String tipoDocumento;
    private String mesReferencia;
    private String sistemaGeracao;
    private String chavePagamentoAise;
    private String codigoDas;
    private String codigoGuiaIsse;
    /**
     * The amounts use BigDecimal so decimal values stay exact; nothing in this class checks them
     * or relates them to each other.
     */
    private BigDecimal valorPago;
    private BigDecimal valorPrincipal;
    private BigDecimal valorMulta;
    private BigDecimal valorJuros;
    private BigDecimal valorCorrecao;
    private String tipoOperacao;
}
