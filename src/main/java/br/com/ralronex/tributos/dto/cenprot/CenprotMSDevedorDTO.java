/*
 * Mutable holder for one debtor's identity, address and contact fields; Lombok supplies accessors,
 * field-wise equals/hashCode, toString and a builder for creating instances.
 */
package br.com.ralronex.tributos.dto.cenprot;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@Builder
public class CenprotMSDevedorDTO {

    private String nome;
    private String documentoTipo;
    private String documento;
    private String endereco;
    private String numero;
    private String complemento;
    /**
     * Postal code, number and phone stay text, so leading zeros and formatting survive.
     */
    private String cep;
    private String bairro;
    private String municipio;
    private String uf;
    private String principal;
    private String fone;
    private String email;

}
