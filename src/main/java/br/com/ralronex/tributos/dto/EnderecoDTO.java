/*
 * Address value that JPA can embed in entities, built from a CEP response by the static factory.
 */
package br.com.ralronex.tributos.dto;

import javax.persistence.Embeddable;

import lombok.Data;

@Data
@Embeddable
public class EnderecoDTO {

    private String cep;

    private String logradouro;

    private String numero;

    private String cidade;

    private String bairro;

    private String uf;

    private String ibge;

    /**
     * Copies the response fields, maps localidade to cidade and strips hyphens from the CEP, so
     * "12345-678" becomes "12345678". It sets numero to an empty string rather than null, and a
     * null CEP throws NullPointerException.
     */
    public static EnderecoDTO from(ResponseCepDTO cep) {
        final var dto = new EnderecoDTO();
        dto.setCep(cep.getCep().replace("-", ""));
        dto.setLogradouro(cep.getLogradouro());
        dto.setNumero("");
        dto.setCidade(cep.getLocalidade());
        dto.setBairro(cep.getBairro());
        dto.setUf(cep.getUf());
        dto.setIbge(cep.getIbge());
        return dto;
    }
}
