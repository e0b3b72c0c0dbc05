/*
 * Lombok @Data holder for one contact of a person, with phone numbers, email, home page and flags
 * all kept as plain strings.
 */
package br.com.ralronex.tributos.dto.integracaofintelsgo;

import java.io.Serializable;

import lombok.Data;

@Data
public class ContatoPessoaFintelSgoIntegracaoDTO implements Serializable {

    private Long pessoa;
    private Long sequencia;
    private String nome;
    private String telefoneResidencial;
    private String telefoneComercial;
    private String telefoneFax;
    private String telefoneCelular;
    private String email;
    private String homePage;
    private String representanteLegal;
    private String principal;

    /**
     * Builds a composite key by joining pessoa and sequencia with a hyphen, so pessoa 12 with
     * sequencia 3 gives "12-3"; a null field appears as the text "null".
     */
    public String getId(){
        return String.format("%s-%s", this.pessoa, this.sequencia);
    }
}
