package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Error body returned by the Banco do Brasil boleto API when a cancellation (baixa) is refused.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class CancelamentoBoletoBBDTO {

    private List<ErroCancelamentoBB> errors = new ArrayList<>();

    @JsonIgnore
    public boolean hasErro() {
        return errors != null && !errors.isEmpty();
    }

    /**
     * Every error as "code - message", joined by ",".
     */
    @JsonIgnore
    public String getErrosConcatenado() {
        return Optional.ofNullable(errors).orElse(List.of()).stream()
                .map(erro -> erro.getCode() == null ? erro.getMessage() : erro.getCode() + " - " + erro.getMessage())
                .collect(Collectors.joining(","));
    }

    /**
     * One error of the response.
     */
    @Data
    @NoArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ErroCancelamentoBB {

        private String code;

        private String message;

        private String version;

    }

}
