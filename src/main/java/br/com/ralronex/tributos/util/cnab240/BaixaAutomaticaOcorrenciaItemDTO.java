package br.com.ralronex.tributos.util.cnab240;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * DTO para representar os dados extraídos de cada ocorrência (segmento T e U)
 * do arquivo de retorno CNAB240.
 * 
 * Contém informações como código de movimento, nosso número, datas,
 * valores e motivo da ocorrência.
 */
@Data
public class BaixaAutomaticaOcorrenciaItemDTO {

    private String codigoMovimento;
    private String nossoNumero;
    private LocalDate dataVencimento;
    private LocalDate dataCredito;
    private LocalDate dataPagamento;
    private BigDecimal valor;
    private BigDecimal valorPago;
    private String motivoOcorrencia;
    /**
     * Holds the raw segment T line only; the U line is never stored here.
     */
    private String linhaCompleta;
}
