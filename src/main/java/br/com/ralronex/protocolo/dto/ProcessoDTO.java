package br.com.ralronex.protocolo.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A process of the protocolo service as its API returns it; the id is the text form of the process key.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProcessoDTO {

    private String id;

    private Long numero;

    private Long ano;

    private LocalDate dataAbertura;

    private String requerente;

    private String assunto;

    private TipoProcesso tipo;

    /**
     * The type of a protocolo process.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TipoProcesso {

        private Long id;

        private String descricao;
    }
}
