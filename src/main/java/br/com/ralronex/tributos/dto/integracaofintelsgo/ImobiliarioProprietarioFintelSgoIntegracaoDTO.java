/*
 * Carries one flat row of data keyed by tipoCadastro, cadastroGeral and pessoa, with person, link,
 * percentage, address and contact fields. Lombok's @Data generates the accessors, equals, hashCode
 * and toString from these fields only.
 */
package br.com.ralronex.tributos.dto.integracaofintelsgo;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

@Data
public class ImobiliarioProprietarioFintelSgoIntegracaoDTO implements Serializable {

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long pessoa;

    private String tipoPessoa;

    private String nome;

    private String nomeFantasia;

    private String cnpjCpf;

    private String rg;

    private String orgaoEmissor;

    private String principal;

    private Long vinculo;

    private String descTipoVinculo;

    private BigDecimal percentual;

    private String sigla;

    private String descLogradouro;

    private String numero;

    private String cep;

    private String complemento;

    private String unidadeFederacao;

    private String descBairro;

    private String descCidade;

    private String telRes;

    private String telCom;

    private String celular;

    private String email;

    /**
     * Joins the three key fields with hyphens, so 1, 250 and 7 give "1-250-7". A null field is
     * written as "null" rather than causing an error.
     */
    public String getId() {
        return String.format("%s-%s-%s", tipoCadastro, cadastroGeral, pessoa);
    }

}
