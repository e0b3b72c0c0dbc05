/*
 * Carries one address row of a person, pairing numeric codes for street, district, city and street
 * type with their descriptions; Lombok @Data generates accessors, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto.integracaofintelsgo;

import java.io.Serializable;

import lombok.Data;

@Data
public class EnderecoPessoaFintelSgoIntegracaoDTO implements Serializable {

    private Long pessoa;

    private Long sequencia;

    private String tipoEndereco;

    private Long logradouro;

    private String logradouroDescr;

    private Long bairro;

    private String bairroDescr;

    private Long cidade;

    private String cidadeDescr;

    private String numero;

    private String complemento;

    private Long cep;

    private String unidadeFederacao;

    private Long tipoLogradouro;

    private String tipoLogradouroDescr;

    private String principal;

    private Long codigoIbge;

    /**
     * Builds a composite key from pessoa and sequencia, so 12 and 3 give "12-3"; a null part
     * prints as "null".
     */
    public String getId() {
        return String.format("%s-%s", pessoa, sequencia);
    }
}
