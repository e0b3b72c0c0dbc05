package br.com.ralronex.unico.client.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An address of a person in the Único registry; the address itself starts empty so it can be filled in place.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class PessoaEnderecoDTO {

    private Long id;

    private Boolean principal;

    @Builder.Default
    private EnderecoDTO endereco = new EnderecoDTO();
}
