/*
 * Holds the filter for an integration query: a date range plus a registration type and
 * registration number.
 */
package br.com.ralronex.tributos.dto.integracaofintelsgo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@AllArgsConstructor
public class FiltroIntegracaoFintelSgoDTO {

    /**
     * Spring binds request text in yyyy-MM-dd form to this date, and unknown JSON properties are
     * skipped during deserialization.
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private LocalDate dataInicial;

    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private LocalDate dataFinal;

    private Long tipoCadastro;

    private Long cadastroGeral;
}
