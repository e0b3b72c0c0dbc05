/*
 * Jackson-mapped holder for a console entity and its address. Lombok generates the accessors,
 * equals/hashCode and both constructors. Unknown JSON properties are skipped, so extra fields in a
 * console response do not make reading fail.
 */
package br.com.ralronex.console.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An entity (public body) of a console client, with its address.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class EntidadeDTO {

    private UUID id;

    private String nome;

    private String cnpj;

    /**
     * Filled from a nested JSON object; it stays null when the response has no endereco.
     */
    private EnderecoDTO endereco;

    /**
     * Address of the entity.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class EnderecoDTO {

        private String logradouro;

        private String numero;

        private String bairro;

        private String cidade;

        private String uf;

        private String cep;
    }
}
