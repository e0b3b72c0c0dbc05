/*
 * Maps the bank's error response, read by Jackson with unknown fields skipped, and tells whether
 * it carries any error and what its combined message is.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.delbank;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Error body of the Delbank API (problem details with a list of error messages).
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseErrorDelbankDTO {

    private String type;

    private String title;

    private Integer status;

    private String detail;

    private List<String> errors = new ArrayList<>();

    /**
     * True when the errors list has an entry or detail or title has non-blank text; an empty list
     * with blank or null title and detail reports false.
     */
    @JsonIgnore
    public boolean hasErro() {
        return (errors != null && !errors.isEmpty()) || (detail != null && !detail.isBlank())
                || (title != null && !title.isBlank());
    }

    /**
     * Title, detail and each listed error, joined by "; ".
     */
    @JsonIgnore
    public String getErrosConcatenado() {
        // A null list adds nothing; title "Falha", null detail and errors ["cpf inválido"] give
        // "Falha; cpf inválido".
        return Stream.concat(Stream.of(title, detail), errors == null ? Stream.empty() : errors.stream())
                .filter(Objects::nonNull)
                .filter(texto -> !texto.isBlank())
                .collect(Collectors.joining("; "));
    }

}
