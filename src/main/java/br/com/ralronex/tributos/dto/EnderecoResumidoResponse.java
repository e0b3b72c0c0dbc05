/*
 * Holds a short address. Lombok adds only getters and setters, so equals, hashCode and toString
 * stay Object's defaults.
 */
package br.com.ralronex.tributos.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EnderecoResumidoResponse {

    private Long cep;
    private String tipoLogradouro;
    private String logradouro;
    private String numero;
    private String complemento;
    private String cidade;
    private String unidadeFederacao;
    private String bairro;
}
