/*
 * Serializable data holder whose Lombok-generated accessors, equals and hashCode cover the
 * declared fields, plus a derived identifier that joins three of them.
 */
package br.com.ralronex.tributos.dto.integracaofintelsgo;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

@Data
public class ProprietarioRuralFintelSgoIntegracaoDTO implements Serializable {
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long pessoa;
    private String tipoPessoa;
    private String cnpjCpf;
    private String rg;
    private String orgaoEmissor;
    private Long vinculo;
    private BigDecimal percentual;
    private String principal;
    private String proprietario;
    private String vinculoDescr;
    private Long cidade;
    private String estado;
    private Long bairro;
    private Long cep;
    private String sigla;
    private String numero;
    private String complemento;
    private String telefoneCelular;
    private String telefoneResidencial;
    private String telefoneComercial;
    private String cidadeDescricao;
    private String bairroDescricao;
    private String logradouroDescricao;

    /**
     * Builds the key from tipoCadastro, cadastroGeral and pessoa in that order, so 1, 20 and 300
     * give "1-20-300". A null field appears as the text "null", so the result is never null.
     */
    public String getId() {
        return String.format("%s-%s-%s", tipoCadastro, cadastroGeral, pessoa);
    }
}
