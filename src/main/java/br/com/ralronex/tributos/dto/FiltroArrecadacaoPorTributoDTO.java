package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.exception.EloValidationException;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Objects;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Filter of the collection-by-tributo report: the collection period. The dates are bound as query parameters, so
 * the extra where clause is empty.
 */
@Data
@NoArgsConstructor
public class FiltroArrecadacaoPorTributoDTO {

    private static final DateTimeFormatter FORMATO_DATA = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    @NotNull(message = "É obrigatório o preenchimento da Data Início.")
    private LocalDate dataInicio;

    @NotNull(message = "É obrigatório o preenchimento da Data Fim.")
    private LocalDate dataFim;

    /**
     * The period as printed in the report header.
     */
    @JsonIgnore
    public String getSearch() {
        return "dataInicio: " + (Objects.isNull(dataInicio) ? "" : dataInicio.format(FORMATO_DATA))
                + " dataFim: " + (Objects.isNull(dataFim) ? "" : dataFim.format(FORMATO_DATA));
    }

    /**
     * Conditions added to the report query besides the period (none).
     */
    @JsonIgnore
    public String getWhereClausule() {
        return "";
    }

    /**
     * Both dates are required and the start may not be after the end.
     */
    public void validaDatas() {
        if (Objects.isNull(dataInicio) || Objects.isNull(dataFim)) {
            throw new EloValidationException("É obrigatório o preenchimento da Data Início e da Data Fim.");
        }
        if (dataInicio.isAfter(dataFim)) {
            throw new EloValidationException("A Data Início não pode ser posterior à Data Fim.");
        }
    }

}
