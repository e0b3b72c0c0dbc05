package br.com.ralronex.tributos.dto.integracaoboleto.sicredi;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Error body of the Sicredi boleto API: a code, a message and the parameter it refers to.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErroRespostaSicrediDTO {

    @JsonAlias("code")
    private String codigo;

    @JsonAlias("message")
    private String mensagem;

    @JsonAlias("parameter")
    private String parametro;

    /**
     * The code trimmed, or null when there is none.
     */
    @JsonIgnore
    public String getCodigoFormatado() {
        return Objects.isNull(codigo) || codigo.isBlank() ? null : codigo.trim();
    }

    /**
     * The message followed by the parameter it refers to; null when both are missing.
     */
    @JsonIgnore
    public String getErrosConcatenado() {
        String texto = Stream.of(mensagem, Objects.isNull(parametro) ? null : "Parâmetro: " + parametro)
                .filter(Objects::nonNull)
                .filter(parte -> !parte.isBlank())
                .collect(Collectors.joining(" - "));
        return texto.isEmpty() ? null : texto;
    }

}
