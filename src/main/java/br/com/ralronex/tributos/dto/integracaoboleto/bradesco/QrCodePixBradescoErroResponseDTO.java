/*
 * Maps the bank's Pix error response, read by Jackson with unknown fields skipped, and folds its
 * title, detail and property violations into one readable message.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bradesco;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Error body of the bank's Pix API (problem details: title, detail and the violations of each property).
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class QrCodePixBradescoErroResponseDTO {

    private String type;

    private String title;

    private Integer status;

    private String detail;

    /**
     * Starts as an empty list when the body has no violations; an explicit JSON null still leaves
     * it null, which the method below guards against.
     */
    private List<QrCodePixBradescoViolacaoDTO> violacoes = new ArrayList<>();

    /**
     * Title, detail and each violation ("propriedade: razao"), joined by "; ".
     */
    @JsonIgnore
    public String getErrosConcatenado() {
        Stream<String> violacoesTexto = Optional.ofNullable(violacoes).orElse(List.of()).stream()
                .map(violacao -> Stream.of(violacao.getPropriedade(), violacao.getRazao())
                        .filter(Objects::nonNull).collect(Collectors.joining(": ")));
        // Blank parts are dropped, so title "Erro", null detail and violation (valor, "invalido")
        // give "Erro; valor: invalido"; a violation with both parts null joins to "" and is
        // dropped too.
        return Stream.concat(Stream.of(title, detail), violacoesTexto)
                .filter(Objects::nonNull)
                .filter(texto -> !texto.isBlank())
                .collect(Collectors.joining("; "));
    }

}
