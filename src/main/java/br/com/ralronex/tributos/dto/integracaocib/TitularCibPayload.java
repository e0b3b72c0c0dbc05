/*
 * Plain serializable Lombok data object for CIB integration, with getters, setters,
 * equals/hashCode, a builder and both constructors, so Jackson can map it to and from JSON.
 */
package br.com.ralronex.tributos.dto.integracaocib;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Modelo de integração CIB
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TitularCibPayload implements Serializable {

    private String niTitular;
    private String nomeTitular;
    private BigDecimal percTitularidade;
    /**
     * Jackson reads and writes this date as a text string in year-month-day form with a four-digit
     * year, not as a numeric array or timestamp.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
    private LocalDate dtAquisicaoTitular;
    private Long tipoTitularidade;
    private Long docTitularidade;

}
