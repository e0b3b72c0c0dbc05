/*
 * Holds the parameters of a certificate request: the certificate type, registry data, the
 * subject's person type and tax id, and the requester's identity and purpose.
 */
package br.com.ralronex.gateway.dto;

import br.com.ralronex.gateway.enums.TipoPessoa;

import lombok.Data;

@Data
public class CertidaoParamDTO {

    private TipoCertidao tipoCertidao;
    private Integer tipoCadastro;

    private Long cadastroGeral;

    private TipoPessoa tipoPessoa;
    private String cpfCnpj;

    private TipoPessoa tipoPessoaRequerente;
    private String cpfCnpjRequerente;
    private String requerente;
    private Integer finalidade;

}
