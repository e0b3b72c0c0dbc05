/*
 * Holds a type code, a percentage, an amount and a date kept as dotted text for the request body.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import lombok.Data;

@Data
public class EmissaoBoletoBBMultaDTO {

    private Long tipo;
    private String data;
    private BigDecimal porcentagem;
    private BigDecimal valor;

    public void setData(LocalDate data) {
        // Formats as dd.MM.yyyy, e.g. day 5 of month 3 becomes "05.03.…"; a null date throws
        // NullPointerException.
        this.data = data.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
    }
}
