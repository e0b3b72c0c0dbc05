package br.com.ralronex.unico.client.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An address of the Único registry: street, number, neighbourhood, city and postal code.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class EnderecoDTO {

    private Long id;

    private Long cep;

    private String numero;

    private String complemento;

    private LogradouroDTO logradouro;

    private BairroDTO bairro;

    private CidadeDTO cidade;
}
