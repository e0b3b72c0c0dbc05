/*
 * Read-only contract for a created requerimento's result: registration pair, boleto number,
 * exercise, value, due date, print URL, barcode, Pix QR code as bytes and text, and requerimento
 * number, year and date.
 */
package br.com.ralronex.tributos.dto.integracoes.disponibilizados;

import java.math.BigDecimal;
import java.time.LocalDate;

public interface NovoRequerimentoResponse {

    /**
     * These identifiers are primitive long, unlike the request's Long, so they cannot be null.
     */
    long getTipoCadastro();

    long getCadastroGeral();

    long getNumeroBoleto();

    long getExercicioBoleto();

    BigDecimal getValorBoleto();

    LocalDate getDataVencimentoBoleto();

    String getUrlImpressaoBoleto();

    String getCodigoDeBarras();

    byte[] getQrCodePix();

    String getQrCodeText();

    long getRequerimento();

    long getAnoRequerimento();

    LocalDate getDataRequerimento();

}
